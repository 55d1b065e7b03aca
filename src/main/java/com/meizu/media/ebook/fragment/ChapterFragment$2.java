package com.meizu.media.ebook.fragment;

import android.view.View;

/**
 * Buy/download button. It acts only with network and inside the reader; every other case goes to
 * networkNotAvailable, even standalone with network.
 */
class ChapterFragment$2 implements View.OnClickListener {
    final ChapterFragment fragment;

    ChapterFragment$2(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.isNetworkAvailable() && this.fragment.followNightMode) {
            this.fragment.requestAutheticatedAction(new ChapterFragment$2$1(this));
        } else {
            this.fragment.networkNotAvailable();
        }
    }
}
