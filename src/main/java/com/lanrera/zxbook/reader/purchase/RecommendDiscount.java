/*
 * Holds one batch-discount offer. Its values are filled through chaining setters, each of which
 * returns the same object, and are read back by getters. The purchase confirmation dialog reads it
 * for display, and the dialog's listener receives it on confirm.
 */
package com.lanrera.zxbook.reader.purchase;

/**
 * A batch of the next chapters offered together at a discount: their ids, the whole price and the
 * discounted one, the first and last chapter's names.
 */
public class RecommendDiscount {
    private int chapterCount;
    /**
     * Kept in tenths: the confirmation dialog divides it by ten, so 85 is shown as 8.5.
     */
    private int discountRate;
    /**
     * Whole and discounted prices are integer coin counts. The dialog compares the user's balance
     * against discountPrice.
     */
    private int totalPrice;
    private int discountPrice;
    /**
     * The array passed to setChapterIds is stored as it is, not copied, so later changes to that
     * array show here.
     */
    private long[] chapterIds;
    private String startChapter;
    private String endChapter;
    private boolean autoBuy;

    /**
     * Every setter returns this, so an offer can be built in one chained expression.
     */
    public RecommendDiscount setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public RecommendDiscount setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
        return this;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public RecommendDiscount setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public RecommendDiscount setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
        return this;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this offer.
     */
    public long[] getChapterIds() {
        return chapterIds;
    }

    public RecommendDiscount setChapterIds(long[] chapterIds) {
        this.chapterIds = chapterIds;
        return this;
    }

    public RecommendDiscount setStartChapter(String startChapter) {
        this.startChapter = startChapter;
        return this;
    }

    public RecommendDiscount setEndChapter(String endChapter) {
        this.endChapter = endChapter;
        return this;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public String getStartChapter() {
        return startChapter;
    }

    public String getEndChapter() {
        return endChapter;
    }
}
