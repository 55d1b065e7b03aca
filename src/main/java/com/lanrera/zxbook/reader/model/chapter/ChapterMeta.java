/*
 * One segment of an EPubOnlineChapter: a string chapter id plus the page index at which the
 * segment starts.
 */
package com.lanrera.zxbook.reader.model.chapter;

public class ChapterMeta {
    public String sourceUrl;
    public String chapterId;
    public String name;
    public String path;
    public int paragraphIndex;
    public boolean loaded;
    public EPubOnlineChapter chapter;
}
