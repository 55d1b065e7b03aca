package com.lanrera.zxbook.book.list.f;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A gap of spacing pixels between the books of a sliding row.
 */
public class SpacingItem implements ListItem {
    public int spacing;
    public int selectedIndex;
}
