/*
 * Declares a recharge-package subclass of BookItem that adds no fields or behaviour of its own.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.book.list.e.BookItem;

public class BookListItem extends BookItem {
}
