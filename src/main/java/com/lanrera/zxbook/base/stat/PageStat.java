package com.lanrera.zxbook.base.stat;

import java.io.Serializable;

/**
 * The page a list belongs to, with the search keyword and the item it was opened from.
 */
public class PageStat implements Serializable {
    public final String page;
    public String keyword;
    public SearchItemInfo parentInfo;

    public PageStat(String page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setParentInfo(SearchItemInfo parentInfo) {
        this.parentInfo = parentInfo;
    }
}
