/*
 * Shows one book the filter found: cover image and tag on a BookView, plus name, author and
 * description. A tap reports COMMON_ITEM_CLICK with the item and its position.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

/**
 * A book the filter found: cover, name, author and description; a tap opens it.
 */
public class ConditionQueryViewHolder extends BaseViewHolder<BookItem> {
    private final BookView cover;
    private final TextView name;
    private final TextView author;
    private final TextView desc;

    public ConditionQueryViewHolder(View itemView) {
        super(itemView);
        cover = findView(R.id.book_view);
        name = findView(R.id.tv_name);
        author = findView(R.id.tv_author);
        desc = findView(R.id.tv_desc);
    }

    @Override
    public void bind(BookItem item, int position) {
        cover.setImageUrl(item.imageUrl);
        cover.setTag(item.tag);
        name.setText(item.name);
        author.setText(item.author);
        desc.setText(item.desc);
        // Set again on every bind, so a recycled row opens the book it currently shows.
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position));
    }

    @Override
    public void recycle() {
        // The cover is released on recycle, and bind sets its image and tag again for the next
        // item.
        cover.release();
    }
}
