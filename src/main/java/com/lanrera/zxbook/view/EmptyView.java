package com.lanrera.zxbook.view;

import android.content.Context;

import com.lanrera.zxbook.book.bookstore.filter.LoadMoreFooterView;

/**
 * The load-more footer of a paged list whose empty state shows the list's own text (setEmptyText).
 */
public class EmptyView extends LoadMoreFooterView {
    public EmptyView(Context context) {
        super(context);
    }
}
