package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.List;

/**
 * The home pages of the 精选 tab, each with the rows built from its modules.
 */
public class HomePageData {
    public List<HomePageItem> items;

    public static class HomePageItem {
        public HomePageBean bean;
        public List<ListItem> books;
    }
}
