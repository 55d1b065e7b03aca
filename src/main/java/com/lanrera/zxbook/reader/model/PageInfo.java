/*
 * Describes one laid-out page. It holds the start and end positions inherited from TextRegion,
 * start and end offsets, the page height, the paragraphs on the page and where an ad sits on it.
 */
package com.lanrera.zxbook.reader.model;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextPage;

import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * 页面数据
 */

public class PageInfo extends TextRegion {

    private int startOffset;
    private int endOffset;
    private int pageHeight;
    /**
     * Each page creates its own list, and getParagraphs returns it directly, so callers fill it in
     * place.
     */
    private List<ParagraphInfo> paragraphs = new ArrayList<>();
    /**
     * Defaults to NONE, so a new page reports hasAd() false until setAdPosition is called.
     */
    private ZLTextPage.AdPosInPage adPosition = ZLTextPage.AdPosInPage.NONE;

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public ZLTextPage.AdPosInPage getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(ZLTextPage.AdPosInPage adPosition) {
        this.adPosition = adPosition;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public List<ParagraphInfo> getParagraphs() {
        return paragraphs;
    }

    /**
     * Returns 0 on a page with no ad. Otherwise it returns startOffset plus the configured top
     * padding; for example, startOffset 120 with padding 24 gives 144.
     */
    public int getStartWithAd() {
        if (hasAd()) {
            return getStartOffset() + ReadingConfig.getInstance().getPaddingTop();
        }
        return 0;
    }

    public boolean hasAd() {
        return !ZLTextPage.AdPosInPage.isNone(adPosition);
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
