package com.lanrera.zxbook.reader.page;

/**
 * How often a chapter shows ads: an in-page ad every pageAdInterval pages, a chapter-end ad every
 * (chapterAdInterval + 1)th chapter (0: every chapter), as TextChapterProcessor.isEveryNth counts.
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
