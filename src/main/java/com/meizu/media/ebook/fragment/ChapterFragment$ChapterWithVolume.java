package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.BookContentManager;

/**
 * One list row: a header when volumeName is set, a chapter when chapter is set.
 * buildChapterWithVolume always sets exactly one of them.
 */
class ChapterFragment$ChapterWithVolume {
    public BookContentManager.Chapter chapter;
    public String volumeName;
    final ChapterFragment fragment;

    public ChapterFragment$ChapterWithVolume(ChapterFragment fragment, String volumeName, BookContentManager.Chapter chapter) {
        this.fragment = fragment;
        this.chapter = chapter;
        this.volumeName = volumeName;
    }
}
