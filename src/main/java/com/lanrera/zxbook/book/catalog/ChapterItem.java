/*
 * Holds the state of one catalog row that ChapterHolder renders: the chapter's identity, its
 * display flags and reader theme, its purchase marks, and for a local book its start page and read
 * position. The local mark can be set through markLocal but never cleared.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.user.award.AdAwardBean;

/**
 * A chapter row of the catalog: its name, price and marks (current, free, bought, downloaded);
 * a chapter of a local book knows where it starts instead.
 */
public class ChapterItem implements ListItem {
    /**
     * bookId, inBookIdx, bought and startPage are public fields, while the rest go through
     * accessors. ChapterHolder reads bought and startPage directly.
     */
    public long bookId;
    public int inBookIdx;
    public boolean bought;
    public int startPage;
    private long chapterId;
    private String name;
    private boolean current;
    private boolean showDivider;
    private ReaderTheme theme;
    /**
     * ChapterHolder shows the price as it is. A price of 0 makes the row read free whatever the
     * free flag says.
     */
    private int price;
    private boolean free;
    private boolean downloaded;
    /**
     * Once markLocal sets this, ChapterHolder shows startPage instead of the downloaded, free,
     * bought or price marks.
     */
    private boolean local;
    private AdAwardBean adAward;
    private ReadPosition startPosition;

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public ReaderTheme getTheme() {
        return theme;
    }

    public void setTheme(ReaderTheme theme) {
        this.theme = theme;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isLocal() {
        return local;
    }

    public void markLocal() {
        local = true;
    }

    public AdAwardBean getAdAward() {
        return adAward;
    }

    public void setAdAward(AdAwardBean adAward) {
        this.adAward = adAward;
    }

    public ReadPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.startPosition = startPosition;
    }
}
