/*
 * Holds a volume row's name and the reader theme that VolumeHolder reads for the text colour. A
 * null theme leaves that colour unchanged.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

/**
 * A volume title of the catalog.
 */
public class VolumeItem implements ListItem {
    private String name;
    private ReaderTheme theme;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReaderTheme getTheme() {
        return theme;
    }

    public void setTheme(ReaderTheme theme) {
        this.theme = theme;
    }
}
