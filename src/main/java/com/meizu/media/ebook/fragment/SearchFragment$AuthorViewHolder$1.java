package com.meizu.media.ebook.fragment;

import android.view.View;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ContextParam$EntryType;
import com.meizu.media.ebook.model.ServerApi$SearchResults$Author;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatsUtils$SearchItemType;

class SearchFragment$AuthorViewHolder$1 implements View.OnClickListener {
    final SearchFragment$AuthorViewHolder holder;
    final ServerApi$SearchResults$Author author;

    SearchFragment$AuthorViewHolder$1(SearchFragment$AuthorViewHolder holder, ServerApi$SearchResults$Author author) {
        this.holder = holder;
        this.author = author;
    }

    /**
     * Entry type SEARCH marks the detail screen as opened from search.
     */
    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment2.getActivity()).startAuthorDetailFragment(this.author.id.intValue(), this.author.name, new ContextParam(ContextParam$EntryType.SEARCH, 0L), false);
        StatsUtils.setClickSearchItem(this.holder.fragment2.searchWords, StatsUtils$SearchItemType.AUTHOR, this.author.id.intValue(), this.author.name);
        // Result click is logged only for the first tap after a search; the flag is then cleared.
        if (this.holder.fragment2.searchPending) {
            StatsUtils.clickSearchResult(this.holder.fragment2.searchWords);
        }
        this.holder.fragment2.searchPending = false;
    }
}
