package com.meizu.media.ebook.fragment;

class SearchFragment$2$1 implements Runnable {
    final SearchFragment$2 listener;

    SearchFragment$2$1(SearchFragment$2 listener) {
        this.listener = listener;
    }

    /**
     * Refocuses and restarts input so the keyboard attaches to the now-empty field. Flag 1 is
     * SHOW_IMPLICIT.
     */
    public void run() {
        this.listener.fragment.searchEditText.requestFocus();
        this.listener.fragment.inputMethodManager.restartInput(this.listener.fragment.searchEditText);
        this.listener
            .fragment
            .inputMethodManager
            .showSoftInput(this.listener.fragment.searchEditText, 1);
    }
}
