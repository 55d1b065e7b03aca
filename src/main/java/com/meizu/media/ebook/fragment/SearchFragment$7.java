package com.meizu.media.ebook.fragment;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class SearchFragment$7 extends TimerTask {
    final SearchFragment fragment;

    SearchFragment$7(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // Looks up the input service through the application context, unlike the fragment's cached
        // manager.
        InputMethodManager inputMethodManager = (InputMethodManager)this.fragment.getApplicationContext().getSystemService("input_method");
        inputMethodManager.showSoftInput(this.fragment.searchEditText, 0);
    }
}
