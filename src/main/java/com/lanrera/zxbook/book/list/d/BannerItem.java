package com.lanrera.zxbook.book.list.d;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

/**
 * A banner of a book list: its image, name, description, the link a tap opens and its statistics.
 */
public class BannerItem implements ListItem {
    public ItemStat stat;
    public String imageUrl;
    public String name;
    public String desc;
    public String link;
}
