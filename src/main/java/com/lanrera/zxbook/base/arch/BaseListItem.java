package com.lanrera.zxbook.base.arch;

import com.lanrera.zxbook.base.stat.ItemStat;

/**
 * A list row that carries the stat its holder reports when the row is shown or tapped.
 */
public abstract class BaseListItem implements ListItem {
    public ItemStat itemInfo;

    public ItemStat getItemInfo() {
        return itemInfo;
    }
}
