package com.meizu.media.ebook.fragment;

import android.view.View;

class SearchFragment$2 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$2(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View pView) {
        // Clearing fires the text watcher, which also empties the results.
        this.fragment.searchEditText.setText("");
        // Delayed 300 ms on the fragment's handler before showing the keyboard again.
        this.fragment.getHandler().postDelayed(new SearchFragment$2$1(this), 300);
    }
}
