package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * A book of the detail page's rows (same author, also read): cover and name; a tap is handed to
 * the list's listener.
 */
public class ListItemViewHolder extends BaseViewHolder<BookItem> {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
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
