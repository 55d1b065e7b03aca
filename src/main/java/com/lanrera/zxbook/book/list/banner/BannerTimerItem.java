package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

/**
 * One page of the timer banner: a book, the colour of its countdown and the time (ms) its offer
 * ends; the gradient of its background is kept once sampled.
 */
public class BannerTimerItem implements ListItem {
    public String imageUrl;
    public String name;
    public String desc;
    public String linkUrl;
    public int[] timerColors;
    public long time;
    public int[] gradientColors;
    public ItemStat statistics;
}
