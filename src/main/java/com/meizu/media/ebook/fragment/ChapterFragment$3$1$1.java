package com.meizu.media.ebook.fragment;

import android.content.DialogInterface;

/**
 * Cancelling the login dialog cancels the authentication task.
 */
class ChapterFragment$3$1$1 implements DialogInterface.OnCancelListener {
    final ChapterFragment$3$1 task;

    ChapterFragment$3$1$1(ChapterFragment$3$1 task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
