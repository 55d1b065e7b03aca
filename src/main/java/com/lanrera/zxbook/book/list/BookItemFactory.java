package com.lanrera.zxbook.book.list;

import android.text.TextUtils;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.e.BookItem;
import com.lanrera.zxbook.book.search.items.TitleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of a page from its modules: each module's title, then one row per book.
 */
public class BookItemFactory {
    private static final String BOOK_DETAIL = "lanrera://packageName/bookdetail?bookId=";

    public static List<ListItem> createItems(HomePageBean bean, String page) {
        List<ListItem> items = new ArrayList<>();
        if (bean.modules == null) {
            return items;
        }
        for (HomePageBean.ModuleBean module : bean.modules) {
            if (module.items == null || module.items.isEmpty()) {
                continue;
            }
            if (!TextUtils.isEmpty(module.title)) {
                items.add(new TitleItem(module.title, false));
            }
            items.addAll(createItems(module.items, page, module.type));
        }
        return items;
    }

    public static List<ListItem> createItems(List<HomePageBean.ModuleBean.ItemsBean> books, String page, String type) {
        List<ListItem> items = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean book = books.get(i);
            BookItem item = fill(new BookItem(), book);
            item.stat = new ListStat(book.bookId, item.name, i, page, type);
            items.add(item);
        }
        return items;
    }

    public static com.lanrera.zxbook.book.bookstore.filter.BookItem create(HomePageBean.ModuleBean.ItemsBean book, SearchItemInfo info) {
        com.lanrera.zxbook.book.bookstore.filter.BookItem item = fill(new com.lanrera.zxbook.book.bookstore.filter.BookItem(), book);
        item.searchItemInfo = info;
        return item;
    }

    private static <B extends Book> B fill(B item, HomePageBean.ModuleBean.ItemsBean book) {
        item.bookId = book.bookId;
        item.name = TextUtils.isEmpty(book.name) ? book.title : book.name;
        item.author = book.author;
        item.desc = TextUtils.isEmpty(book.shortDesc) ? book.desc : book.shortDesc;
        item.imageUrl = TextUtils.isEmpty(book.coverUrl) ? book.imgUrl : book.coverUrl;
        item.tag = book.cornerInfo != null ? book.cornerInfo.text : book.mark;
        item.link = TextUtils.isEmpty(book.linkUrl) ? BOOK_DETAIL + book.bookId : book.linkUrl;
        return item;
    }
}
