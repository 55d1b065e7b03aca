/*
 * Shows one chat timestamp row: bind formats the item's time with DateUtils into a year/month/day
 * plus hour:minute string and writes it into the row.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

/**
 * 聊天时间
 **/
public class TimeViewHolder extends BaseViewHolder<ChatItem> {
    TextView timeView;

    public TimeViewHolder(View itemView) {
        super(itemView);
        // The row's root view is itself the TextView, so the layout must be a bare TextView or
        // this cast throws.
        this.timeView = (TextView) itemView;
    }

    @Override
    public void bind(ChatItem item, int position) {
        String time = DateUtils.stampToDate(item.time, "yyyy年MM月dd日 HH:mm");
        timeView.setText(time);

    }
}
