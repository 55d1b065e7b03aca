/*
 * Binds a PurchasedBookItem into the title, date and amount views of one purchase row, formatting
 * the stored timestamp as a date and time.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class PurchasedBookViewHolder2 extends BaseViewHolder<PurchasedBookItem> {
    private final TextView titleView;
    private final TextView dateView;
    private final TextView amountView;

    public PurchasedBookViewHolder2(View itemView) {
        super(itemView);
        // Views are looked up once per holder; the layout must define tv_title, tv_date and
        // tv_amount.
        titleView = itemView.findViewById(R.id.tv_title);
        dateView = itemView.findViewById(R.id.tv_date);
        amountView = itemView.findViewById(R.id.tv_amount);
    }

    @Override
    public void bind(PurchasedBookItem item, int position) {
        titleView.setText(item.title);
        // The pattern puts Chinese year, month and day markers before a 24-hour time, for example
        // 2020年01月05日 14:30.
        String date = DateUtils.stampToDate(item.time, "yyyy年MM月dd日 HH:mm");
        dateView.setText(date);
        amountView.setText(item.amount);
    }
}
