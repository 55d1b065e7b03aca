package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.utils.ResourceUtils;

/**
 * The colours of the reader's catalog and bookmark panels (1 day, 2 night, else the default dark
 * one): the dialog background, the two delete actions and the bookmark icon.
 */
public abstract class CatalogTheme {
    private final int backgroundColorRes;
    private final int deleteColorRes;
    private final int deleteAllColorRes;
    private final int bookmarkIconRes;

    protected CatalogTheme(int backgroundColorRes, int deleteColorRes, int deleteAllColorRes, int bookmarkIconRes) {
        this.backgroundColorRes = backgroundColorRes;
        this.deleteColorRes = deleteColorRes;
        this.deleteAllColorRes = deleteAllColorRes;
        this.bookmarkIconRes = bookmarkIconRes;
    }

    public int getBackgroundColor() {
        return ResourceUtils.getColor(backgroundColorRes);
    }

    public int getDeleteColor() {
        return ResourceUtils.getColor(deleteColorRes);
    }

    public int getDeleteAllColor() {
        return ResourceUtils.getColor(deleteAllColorRes);
    }

    public int getBookmarkIconRes() {
        return bookmarkIconRes;
    }
}
