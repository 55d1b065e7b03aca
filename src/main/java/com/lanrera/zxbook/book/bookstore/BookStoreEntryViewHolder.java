/*
 * Shows the title of one entry link of a category page. A tap reports the entry and its position
 * as CHARGE_TO_BOOK_STORE_ENTRY_ITEM.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

/**
 * An entry link of a category page; a tap reports CHARGE_TO_BOOK_STORE_ENTRY_ITEM.
 */
public class BookStoreEntryViewHolder extends BaseViewHolder<EntryItem> {
    private final TextView tvTitle;

    public BookStoreEntryViewHolder(View itemView) {
        super(itemView);
        tvTitle = findView(R.id.tv_title);
    }

    @Override
    public void bind(EntryItem item, int position) {
        tvTitle.setText(item.title);
        // Set again on every bind, so a recycled row reports its current entry.
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_STORE_ENTRY_ITEM, item, position));
    }
}
