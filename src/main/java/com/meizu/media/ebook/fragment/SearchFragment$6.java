package com.meizu.media.ebook.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.meizu.media.ebook.util.StatsUtils;

class SearchFragment$6 implements View.OnKeyListener {
    final SearchFragment fragment;

    SearchFragment$6(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onKey(View pView, int pKeyCode, KeyEvent pEvent) {
        // 66 is KEYCODE_ENTER and 1 is ACTION_UP, so one press searches once rather than on both
        // down and up.
        if (pKeyCode == 66 && pEvent.getAction() == 1) {
            this.fragment.searchWords = this.fragment.searchEditText.getText().toString();
            // Unlike the search button, old rows stay until the load finishes, and focus is kept.
            if (!TextUtils.isEmpty(this.fragment.searchWords)) {
                this.fragment.searchPending = true;
                this.fragment.showProgress(true);
                this.fragment.restartLoader();
                StatsUtils.clickSearch(this.fragment.searchWords);
            }
        }
        // Returns false so the EditText still gets the key.
        return false;
    }
}
