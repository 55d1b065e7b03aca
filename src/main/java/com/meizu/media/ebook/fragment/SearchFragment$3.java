package com.meizu.media.ebook.fragment;

import android.view.View;

class SearchFragment$3 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$3(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Intentionally does nothing; the container is hidden in onViewCreated.
     */
    public void onClick(View pView) {
    }
}
