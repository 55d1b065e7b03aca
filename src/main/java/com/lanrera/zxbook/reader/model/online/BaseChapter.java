package com.lanrera.zxbook.reader.model.online;

import com.lanrera.zxbook.reader.model.context.OnlineChapterContext;

/**
 * A chapter of a book of the content server: its place in the catalog, its price, and whether the
 * user bought it. A priced chapter that is not bought stays locked: only its preview is read.
 */
public class BaseChapter extends OnlineChapterContext implements ChapterPageInfo {
    private int index;
    private int price;
    private boolean paid;
    private boolean purchased;

    public BaseChapter() {
        this(0, null, 0);
    }

    public BaseChapter(long id, String name, int index) {
        super(id, name);
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public int getPrice() {
        return price;
    }

    /** A chapter with a price is paid (charged) until the user bought it. */
    public void setPrice(int price) {
        this.price = price;
        this.paid = price > 0;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchaseRequired() {
        return price > 0 && !purchased;
    }

    public boolean isLocked() {
        return paid && !purchased;
    }

    /**
     * Loaded as a preview while locked, and bought since (or no longer charged: the reader clears
     * paid once it bought the chapter): its whole text is loaded again.
     */
    public boolean needsReload() {
        return isPreview() && !isLocked();
    }
}
