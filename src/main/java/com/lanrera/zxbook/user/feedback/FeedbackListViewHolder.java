/*
 * Shows one feedback reply with its content, a formatted time and an unread dot. Tapping the row
 * marks the item read, hides the dot at once and dispatches a TO_FEEDBACK_CHAT event with the item
 * and its position.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class FeedbackListViewHolder extends BaseViewHolder<FeedbackReply> {

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.red_point)
    View redPoint;

    public FeedbackListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FeedbackReply item, final int position) {
        tvContent.setText(item.content);
        // The timestamp is handed to DateUtils as text and shown with a 24-hour clock.
        tvTime.setText(DateUtils.stampToDate(String.valueOf(item.time), "yyyy年MM月dd日 HH:mm"));
        redPoint.setVisibility(item.read ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时隐藏红点，同时更新已读状态
                redPoint.setVisibility(View.GONE);
                item.read = true;
                dispatchItemEvent(ItemClickListener.ItemEvent.TO_FEEDBACK_CHAT, item, position);
            }
        });
    }
}
