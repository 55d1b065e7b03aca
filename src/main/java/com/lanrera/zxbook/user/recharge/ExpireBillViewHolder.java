/*
 * Renders one expired coin row the same way as a consumption row: title, minus-prefixed amount and
 * formatted time. The difference is that the amount is drawn in the gray black_20 color.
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

public class ExpireBillViewHolder extends BaseViewHolder<ExpireBillItem> {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;

    public ExpireBillViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ExpireBillItem data, int position) {
        mTvTitle.setText(data.title);
        // Example: an expired amount of 50 is displayed as "-50". The sign is added here.
        mTvAmount.setText("-" + data.amount);
        mTvAmount.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_20));
        // The pattern puts year, month and day before a 24-hour HH:mm time.
        String time = DateUtils.stampToDate(data.time, "yyyy年MM月dd日 HH:mm");
        mTvTime.setText(time);
    }
}
