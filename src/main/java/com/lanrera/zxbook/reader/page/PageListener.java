package com.lanrera.zxbook.reader.page;

/**
 * How often a chapter shows ads: an in-page ad every pageAdInterval pages, a chapter-end ad every
 * chapterAdInterval chapters (0: never).
 */
public class PageListener {
    public int pageAdInterval;
    public int chapterAdInterval;

    public PageListener() {
    }

    public PageListener(int pageAdInterval, int chapterAdInterval) {
        this.pageAdInterval = pageAdInterval;
        this.chapterAdInterval = chapterAdInterval;
    }
}
