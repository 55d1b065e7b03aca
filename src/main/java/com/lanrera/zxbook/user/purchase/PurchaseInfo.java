/*
 * Holds a user's purchases for one book, either the whole book or a list of chapter ids. Chapters
 * are checked and added one at a time.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user has bought of one book: the whole book, or the listed chapters.
 */
@ServiceBean
public class PurchaseInfo {
    public long bookId;
    public boolean wholeBuy;
    public List<Long> chapterIds = new ArrayList<>();

    public boolean isWholeBuy() {
        return wholeBuy;
    }

    public boolean hasBuyChapter(long chapterId) {
        // A whole-book purchase covers every chapter. Otherwise a null chapter list counts as no
        // chapter bought.
        return wholeBuy || chapterIds != null && chapterIds.contains(chapterId);
    }

    public void markBuyChapter(long chapterId) {
        if (chapterIds == null) {
            chapterIds = new ArrayList<>();
        }
        // Skips ids already present, so marking the same chapter twice keeps one entry.
        if (!chapterIds.contains(chapterId)) {
            chapterIds.add(chapterId);
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo{bookId=" + bookId + ", wholeBuy=" + wholeBuy + ", chapterIds=" + chapterIds + '}';
    }
}
