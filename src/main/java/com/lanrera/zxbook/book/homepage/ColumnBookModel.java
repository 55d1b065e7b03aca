package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.ItemStat;

import java.util.List;

/**
 * The books of a column on the home page.
 */
public class ColumnBookModel {

    /**
     * One book row of a column: what the row shows and where a tap leads ("reader" opens the
     * reader, anything else the detail page).
     */
    public static class ColumnBookItem implements ListItem {
        public ItemStat statInfo;
        public long bookId;
        public String name;
        public String author;
        public String desc;
        public String coverUrl;
        public String category;
        public List<String> tags;
        public String mark;
        public String markType;
        public String targetType;
    }
}
