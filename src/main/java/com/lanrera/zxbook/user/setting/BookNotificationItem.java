/*
 * List row holding a book's id, name and checked flag, all set once by the constructor and visible
 * within the package.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ListItem;

public class BookNotificationItem implements ListItem{

    long bookId;
    String bookName;
    boolean checked;

    public BookNotificationItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }
}
