/*
 * Binds one coin detail row: the amount as a count of 书币, the source and tip texts, and a tip
 * colour chosen by the item's style.
 */
package com.lanrera.zxbook.user.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.Locale;

public class UserCoinItemDetailViewHolder extends BaseViewHolder<CoinDetailItem> {
    @BindView(R.id.tv_coin_amount)
    TextView tvCoinAmount;

    @BindView(R.id.tv_coin_source)
    TextView tvCoinSource;

    @BindView(R.id.tv_tip)
    TextView tvTip;

    public UserCoinItemDetailViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(CoinDetailItem item, int position) {
        // Locale.CHINA fixes the number formatting; e.g. amount 120 shows as 120书币.
        tvCoinAmount.setText(String.format(Locale.CHINA,"%d书币", item.amount));
        // A null source or tip clears the view's text.
        if (item.source != null) {
            tvCoinSource.setText(item.source);
        } else {
            tvCoinSource.setText("");
        }
        if(item.tip!=null){
            tvTip.setText(item.tip);
        } else {
            tvTip.setText("");
        }

        // Only the exact style "red" turns the tip red; null or any other value gets the black_40
        // colour. Both branches set a colour, so a recycled row never keeps the previous item's
        // red.
        if (TextUtils.equals("red", item.style)) {
            tvTip.setTextColor(ResourceUtils.getColor(R.color.zx_text_color_red));
        } else {
            tvTip.setTextColor(ResourceUtils.getColor(R.color.zx_text_color_black_40));
        }
    }
}
