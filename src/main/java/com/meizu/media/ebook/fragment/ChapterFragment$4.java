package com.meizu.media.ebook.fragment;

import java.util.List;

/**
 * Download callback handed to chineseAllDownloadManager.downloadBook. It runs downloadChapterList
 * with the book id and chapters captured when it was built.
 */
class ChapterFragment$4 implements Runnable {
    private final long bookId;
    private final List chapters;
    final ChapterFragment fragment;

    ChapterFragment$4(ChapterFragment fragment, long bookId, List chapters) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.chapters = chapters;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        this.fragment.downloadChapterList(this.bookId, this.chapters);
    }
}
