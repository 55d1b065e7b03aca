/*
 * Renders one feedback option as a checkbox and label, keeping the item's checked flag equal to
 * the box and reporting each change as an item-click event. A tap anywhere on the row toggles the
 * box.
 */
package com.lanrera.zxbook.user.feedback;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class ChapterFeedbackViewHolder extends BaseViewHolder<FeedbackOptionItem> {

    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.text)
    TextView text;

    public ChapterFeedbackViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FeedbackOptionItem item, int position) {
        // The old listener is detached before the state is restored, so a recycled view neither
        // writes into the previous item nor dispatches a spurious event.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(item.checked);
        text.setText(item.text);
        itemView.setOnClickListener((v) -> checkbox.setChecked(!item.checked));
        checkbox.setOnCheckedChangeListener((button, isChecked) -> {
            item.checked = isChecked;
            dispatchItemEvent(ItemClickListener.ItemEvent.ACTION_ITEM_CLICK, item, position);
        });
    }
}
