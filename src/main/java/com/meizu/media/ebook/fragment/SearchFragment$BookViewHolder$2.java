package com.meizu.media.ebook.fragment;

import android.view.View;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ContextParam$EntryType;
import com.meizu.media.ebook.model.ServerApi$Book;

class SearchFragment$BookViewHolder$2 implements View.OnClickListener {
    final SearchFragment$BookViewHolder holder;
    final ServerApi$Book book;

    SearchFragment$BookViewHolder$2(SearchFragment$BookViewHolder holder, ServerApi$Book book) {
        this.holder = holder;
        this.book = book;
    }

    /**
     * The row's action button opens reading directly instead of the detail screen.
     */
    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment3.getActivity()).startBookReadingActivity(this.book.id, null, false, new ContextParam(ContextParam$EntryType.SEARCH, 0L));
    }
}
