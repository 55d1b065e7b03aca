/*
 * Integer codes for the display state of a chapter, plus download markers, grouped under the
 * source-only annotation CHAPTER_STATE.
 */
package com.meizu.media.ebook.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 章节显示状态
 *
 */
public final class ChapterStatus {

    /**
     * Uses 6 and -1 so the download markers stay apart from the status codes 0 to 5.
     */
    public static final int CHAPTER_STATE_DOWNLOADING = 6;

    public static final int DOWNLOAD_STATE_NONE = -1;

    public static final int CHAPTER_STATUS_UNPURCHASED = 0;

    public static final int CHAPTER_STATUS_FREE = 1;

    public static final int CHAPTER_STATUS_DOWNLOADED = 2;

    public static final int CHAPTER_STATUS_PURCHASED = 3;

    public static final int CHAPTER_STATUS_PARTIALLY_PURCHASED = 4;

    public static final int CHAPTER_STATUS_OFF_SHELF = 5;

    /**
     * SOURCE retention drops the annotation at compile time; it only marks int values for tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CHAPTER_STATE {}
}
