package com.lanrera.zxbook.book.bean;

import com.lanrera.network.ServiceBean;

/**
 * A recommended book, as shown on the assistant card.
 */
@ServiceBean
public class BookBean {
    public long bookId;
    public String name;
    public String author;
    public String coverUrl;
    public String shortDesc;
}
