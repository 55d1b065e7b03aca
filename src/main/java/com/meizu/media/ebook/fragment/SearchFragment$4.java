package com.meizu.media.ebook.fragment;

import android.text.TextUtils;
import android.view.View;

import com.meizu.media.ebook.util.StatsUtils;

class SearchFragment$4 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$4(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty text starts nothing. Old results are cleared and pushed to the adapter before the new
     * load, so stale rows vanish at once.
     */
    public void onClick(View pView) {
        this.fragment.searchWords = this.fragment.searchEditText.getText().toString();
        if (!TextUtils.isEmpty(this.fragment.searchWords)) {
            this.fragment.searchPending = true;
            this.fragment.showProgress(true);
            StatsUtils.clickSearch(this.fragment.searchWords);
            if (this.fragment.searchResults.authors != null) {
                this.fragment.searchResults.authors.clear();
            }

            if (this.fragment.searchResults.books != null) {
                this.fragment.searchResults.books.clear();
            }

            this.fragment.adapter.setData(this.fragment.searchResults);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.restartLoader();
            // Dropping focus lets the keyboard go away while results load.
            this.fragment.searchEditText.clearFocus();
        }
    }
}
