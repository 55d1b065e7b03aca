package com.meizu.media.ebook.fragment;

import java.util.TimerTask;

class SearchFragment$1 extends TimerTask {
    final SearchFragment fragment;

    SearchFragment$1(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on the Timer thread 300 ms after scheduling; flag 0 asks for no special show mode.
     */
    public void run() {
        this.fragment.inputMethodManager.showSoftInput(this.fragment.searchEditText, 0);
    }
}
