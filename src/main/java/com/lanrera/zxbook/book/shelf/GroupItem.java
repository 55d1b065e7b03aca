package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A cell of the bookshelf grid (a book, a folder or the ad), with its edit-mode state.
 */
public abstract class GroupItem implements ListItem {
    public boolean editMode;
    public boolean selectable = true;
    public boolean selected;
}
