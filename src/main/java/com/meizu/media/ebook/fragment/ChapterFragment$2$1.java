package com.meizu.media.ebook.fragment;

import android.content.Intent;

import com.meizu.media.ebook.DownloadChapterActivity;
import com.meizu.media.ebook.util.StatsUtils;

/**
 * Opens DownloadChapterActivity for this book with request code 1101. It is started from the
 * activity, so the result reaches the activity's onActivityResult. The context param is added only
 * when present.
 */
class ChapterFragment$2$1 implements Runnable {
    final ChapterFragment$2 clickListener;

    ChapterFragment$2$1(ChapterFragment$2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("open_category_bookid", this.clickListener.fragment.bookId);
        intent.putExtra("bookname", this.clickListener.fragment.chapterName);
        if (this.clickListener.fragment.contextParam != null) {
            intent.putExtra("argument_context_param", this.clickListener.fragment.contextParam);
        }
        intent.setAction("com.meizu.media.ebook.download");
        intent.setClass(this.clickListener.fragment.getContext(), DownloadChapterActivity.class);
        this.clickListener.fragment.getActivity().startActivityForResult(intent, 1101);
        StatsUtils.enterChaptersPurchase(3);
    }
}
