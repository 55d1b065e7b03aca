package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.book.list.Book;

/**
 * A book found by the condition query.
 */
public class BookItem extends Book {
    public SearchItemInfo searchItemInfo;
}
