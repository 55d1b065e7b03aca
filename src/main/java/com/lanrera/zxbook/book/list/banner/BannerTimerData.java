package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a timer banner and the statistics of the banner as a whole.
 */
public class BannerTimerData implements ListItem {
    public ItemStat controller;
    public List<BannerTimerItem> items = new ArrayList<>();
}
