package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.List;

/**
 * A side bar entry of a book store channel; its modules stay null until its page is loaded.
 */
public class BookStoreSideBarItem implements ListItem {
    public String name;
    public String linkUrl;
    public boolean selected;
    public List<BookStoreCategoryBean.ModulesBean> modules;

    public BookStoreSideBarItem(String name, String linkUrl) {
        this.name = name;
        this.linkUrl = linkUrl;
    }
}
