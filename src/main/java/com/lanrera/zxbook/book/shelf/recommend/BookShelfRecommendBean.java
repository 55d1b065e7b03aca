package com.lanrera.zxbook.book.shelf.recommend;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * What the shelf header recommends: images (type img) or books (type book).
 */
@ServiceBean
public class BookShelfRecommendBean {
    public List<DataBean> data;

    @ServiceBean
    public static class DataBean {
        public String type;
        public String imgUrl;
        public String linkUrl;
        public long id;
        public long bookId;
        public String bookName;
        public String author;
        public String coverUrl;
        public String customDesc;
        public String introduction;
    }
}
