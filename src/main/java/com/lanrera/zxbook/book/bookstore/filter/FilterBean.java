package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.network.ServiceBean;

/**
 * A second-level category the filter page offers.
 */
@ServiceBean
public class FilterBean {
    public int id;
    public String name;
}
