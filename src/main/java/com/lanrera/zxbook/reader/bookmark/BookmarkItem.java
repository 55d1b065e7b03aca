/*
 * Display model for one row of the bookmark list. It holds already formatted texts, the catalog
 * theme for the row's icon, and the ReadPosition that a tap reopens and a delete looks the record
 * up by.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.book.catalog.CatalogTheme;
import com.lanrera.zxbook.reader.model.ReadPosition;

public class BookmarkItem implements ListItem {
    public String progress;
    public String time;
    public ReadPosition position;
    public String content;
    public String chapterName;
    public CatalogTheme theme;

    public BookmarkItem(String content, String chapterName, String progress, String time, ReadPosition position, CatalogTheme theme) {
        this.content = content;
        this.progress = progress;
        this.chapterName = chapterName;
        this.time = time;
        this.position = position;
        this.theme = theme;
    }
}
