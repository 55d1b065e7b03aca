package com.meizu.media.ebook.fragment;

import android.view.View;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ContextParam$EntryType;
import com.meizu.media.ebook.model.ServerApi$Book;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatsUtils$SearchItemType;

class SearchFragment$BookViewHolder$1 implements View.OnClickListener {
    final SearchFragment$BookViewHolder holder;
    final ServerApi$Book book;

    SearchFragment$BookViewHolder$1(SearchFragment$BookViewHolder holder, ServerApi$Book book) {
        this.holder = holder;
        this.book = book;
    }

    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment3.getActivity()).startBookDetailFragment(this.book, new ContextParam(ContextParam$EntryType.SEARCH, 0L), false);
        StatsUtils.setClickSearchItem(this.holder.fragment3.searchWords, StatsUtils$SearchItemType.BOOK, this.book.id, this.book.name);
        // Logs the result click only once per search; later taps skip it.
        if (this.holder.fragment3.searchPending) {
            StatsUtils.clickSearchResult(this.holder.fragment3.searchWords);
        }
        this.holder.fragment3.searchPending = false;
    }
}
