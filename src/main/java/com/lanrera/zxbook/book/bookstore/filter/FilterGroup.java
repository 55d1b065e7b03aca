/*
 * Groups FilterItem entries under one list item so a list can show them together. Each item
 * carries a display name, id, key/value pair and selected flag set at construction. Its fields are
 * package-private.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选项
 */
public class FilterGroup implements ListItem {

    /**
     * Starts empty and is public, so callers fill it directly.
     */
    public List<FilterItem> items = new ArrayList<>();

    public static class FilterItem implements ListItem {
        int id;
        String name, key, value;
        boolean selected;

        public FilterItem(String name, int id, String key, String value, boolean selected) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }
    }
}
