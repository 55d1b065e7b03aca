/*
 * Row model for one book on the update notification screen: checked is the per-book toggle,
 * enabled follows the master switch.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * 更新提醒书架
 */
public class NotificationItem implements ListItem{
    public long bookId;
    public String bookName;
    public boolean checked;
    /**
     * Not set by the constructor, so false until the caller assigns it.
     */
    public boolean enabled; //通知开启状态

    public NotificationItem(long bookId, String bookName, boolean checked) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Debug text only; it labels enabled as "enable".
        return "NotificationItem{" +
                "bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", checked=" + checked +
                ", enable=" + enabled +
                '}';
    }
}
