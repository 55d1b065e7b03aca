package com.lanrera.zxbook.book.bookstore;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * A book store page: the side bar of the channel (category page and ranks, one picked) and the
 * modules of the picked entry ("entry", "category" or "ranklist").
 */
@ServiceBean
public class BookStoreCategoryBean {
    public List<SidebarsBean> sidebars;
    public List<ModulesBean> modules;

    @ServiceBean
    public static class SidebarsBean {
        public String name;
        public String linkUrl;
        public boolean picked;
    }

    @ServiceBean
    public static class ModulesBean {
        public String type;
        public List<ItemsBean> items;

        @ServiceBean
        public static class ItemsBean {
            public long id;
            public long pid;
            public long bookId;
            public String channel;
            public String name;
            public String title;
            public String author;
            public String shortDesc;
            public String coverUrl;
            public String imgUrl;
            public String linkUrl;
        }
    }
}
