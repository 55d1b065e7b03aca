/*
 * Plain holder pairing a chapter paragraph number with a page index.
 */
package com.meizu.media.ebook.data;

public class LocalChapterPageIndex {
    public int chapterParagraph;
    public int pageIndex;
}
