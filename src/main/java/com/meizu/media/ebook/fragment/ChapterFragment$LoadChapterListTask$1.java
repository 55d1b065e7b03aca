package com.meizu.media.ebook.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.geometerplus.fbreader.formats.txt.TxtChapter;

/**
 * Captures the type ArrayList<TxtChapter> for Gson, which a plain class literal would lose to
 * erasure.
 */
class ChapterFragment$LoadChapterListTask$1 extends TypeToken<ArrayList<TxtChapter>> {
    final ChapterFragment$LoadChapterListTask task;

    ChapterFragment$LoadChapterListTask$1(ChapterFragment$LoadChapterListTask task) {
        this.task = task;
    }
}
