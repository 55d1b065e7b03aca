package com.lanrera.zxbook.book.list.header;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A header row above a list's books.
 */
public class HeaderItem implements ListItem {
}
