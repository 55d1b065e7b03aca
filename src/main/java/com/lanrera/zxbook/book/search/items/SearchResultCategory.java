/*
 * Search-result category row built from a home-page item: the constructor copies its id, pid,
 * channel, name, image URL and book list, while mBooks is a separate list the constructor leaves
 * empty.
 */
package com.lanrera.zxbook.book.search.items;

import com.google.gson.annotations.Expose;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.BaseListItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.e.BookItem;

import java.util.ArrayList;
import java.util.List;

@ServiceBean
public class SearchResultCategory extends BaseListItem {
    public int id;
    public int pid;
    public String channel;
    public String name;
    public String imgUrl;
    public List<HomePageBean.ModuleBean.ItemsBean> books;

    @Expose(deserialize = false, serialize = false)
    public List<BookItem> mBooks = new ArrayList<>();

    public SearchResultCategory(HomePageBean.ModuleBean.ItemsBean item) {
        this.id = item.id;
        this.pid = item.pid;
        this.channel = item.channel;
        this.name = item.name;
        this.imgUrl = item.imgUrl;
        this.books = item.books;
    }
}
