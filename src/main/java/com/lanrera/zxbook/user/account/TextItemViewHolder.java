/*
 * Shows a TextItem's text in the row, whose root view must itself be a TextView, and reports a tap
 * as a common item click with the item and its position.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class TextItemViewHolder extends BaseViewHolder<TextItem> {
    public TextItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(TextItem item, int position) {
        ((TextView) itemView).setText(item.text);
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position));
    }
}
