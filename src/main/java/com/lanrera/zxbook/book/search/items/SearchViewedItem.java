/*
 * Data for the "viewed together" header row: the keyword, a count, and an optional ItemStat that
 * the holder exposes only when it is non-null.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.list.header.HeaderItem;

public class SearchViewedItem extends HeaderItem {

    public String keyword;
    public int count;
    ItemStat itemInfo;

    public SearchViewedItem() {
    }

    public ItemStat getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemStat itemInfo) {
        this.itemInfo = itemInfo;
    }
}
