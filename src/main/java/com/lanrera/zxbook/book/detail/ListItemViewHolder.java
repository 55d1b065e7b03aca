package com.lanrera.zxbook.book.detail;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

import butterknife.ButterKnife;

/**
 * A book of the detail page's rows (same author, also read): cover and name; a tap is handed to
 * the list's listener.
 */
public class ListItemViewHolder extends BaseViewHolder<BookItem> {
    BookView cover;
    TextView tvName;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(BookItem item, int position) {
        if (item.stat != null) {
            item.stat.expose();
        }
        cover.setImageUrl(item.coverUrl);
        tvName.setText(item.name);
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position));
    }
}
