/*
 * Draws one recharge plan tile showing price, credits, optional bonus credits and a corner tip,
 * with colors and backgrounds switched by the plan's selected and special flags. bind runs again
 * on every notifyDataSetChanged, which is how a new selection gets redrawn. Each bind reattaches a
 * click that dispatches ITEM_RECHARGE_PLAN with the item and its position to the adapter's
 * listener.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.Locale;

public class RechargePlanViewHolder extends BaseViewHolder<RechargePlanItem> {

    @BindView(R.id.recharge_item_container)
    View mRechargeItemContainer;
    @BindView(R.id.recharge_amount)
    TextView mRechargeAmount;
    @BindView(R.id.credit_amount)
    TextView mCreditAmount;
    @BindView(R.id.credit_gift_amount)
    TextView mCreditGiftAmount;
    @BindView(R.id.tv_recharge_tip)
    TextView mTvRechargeTip;
    private final View itemView;

    /**
     * Views are bound here, so they are ready before bind is called.
     */
    public RechargePlanViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
    }

    @Override
    public void bind(RechargePlanItem data, int position) {
        mRechargeItemContainer.setBackgroundResource(data.special ? R.drawable.zx_bg_recharge_item_first : R.drawable.zx_bg_recharge_item_normal);
        // money is divided by 100 with integer division, so 1999 shows as 19元.
        mRechargeAmount.setText(String.format(Locale.CHINA,"%d元", data.money / 100));
        mRechargeAmount.setTextColor(ResourceUtils.getColor(
                data.selected ? R.color.zx_color_white_100 : R.color.zx_color_red_100));

        mCreditAmount.setText(String.format(Locale.CHINA,"%d书币", data.credits));
        mCreditAmount.setTextColor(ResourceUtils.getColor(data.selected ? R.color.zx_color_white_100 : R.color.zx_color_black_40));
        // The bonus line appears only when creditsGift is above zero. Non-special plans get the
        // background cleared to null, which matters when this view was last bound to a special
        // plan.
        if (data.creditsGift > 0) {
            mCreditGiftAmount.setVisibility(View.VISIBLE);
            mCreditGiftAmount.setText(String.format(Locale.CHINA,"赠%d书币", data.creditsGift));
            mCreditGiftAmount.setTextColor(ResourceUtils.getColor(data.selected ? R.color.zx_color_white_100 : R.color.zx_color_black_40));
            mCreditGiftAmount.setBackground(data.special ?
                    mCreditGiftAmount.getContext().getResources().getDrawable(R.drawable.zx_bg_first_recharge_credit_gift) : null);
            mCreditGiftAmount.setSelected(data.selected);
        } else {
            mCreditGiftAmount.setVisibility(View.GONE);
        }
        // A null or empty tip hides the corner label.
        if (TextUtils.isEmpty(data.giftTip)) {
            mTvRechargeTip.setVisibility(View.GONE);
        } else {
            mTvRechargeTip.setVisibility(View.VISIBLE);
            mTvRechargeTip.setText(data.giftTip);
        }
        mRechargeItemContainer.setSelected(data.selected);
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.ITEM_RECHARGE_PLAN, data, position));
    }

}
