/*
 * List item holding a chapter title and its text, shown by ChapterContentViewHolder.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.ListItem;

public class ChapterContentItem implements ListItem {
    public String title;
    public String content;


    public ChapterContentItem(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
