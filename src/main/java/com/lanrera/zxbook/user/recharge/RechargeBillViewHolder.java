/*
 * Fills one recharge bill row with its title, a red amount with a leading plus sign, and a
 * formatted time.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * 充值账单
 */
public class RechargeBillViewHolder extends BaseViewHolder<RechargeBillItem> {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;

    public RechargeBillViewHolder(View itemView) {
        super(itemView);
        // Views are bound once in the constructor, so bind only sets text and colour as rows are
        // reused.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(RechargeBillItem item, int position) {
        mTvTitle.setText(item.title);
        mTvAmount.setText("+" + item.amount);
        mTvAmount.setTextColor(ResourceUtils.getColor(R.color.zx_text_color_red));
        // The pattern gives year, month and day with Chinese unit characters, then the time on a
        // 24-hour clock.
        mTvTime.setText(DateUtils.stampToDate(item.time, "yyyy年MM月dd日 HH:mm"));
    }
}
