package com.lanrera.zxbook.book.choiceness;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * The last row of a list: one closing line of text.
 */
public class FooterItem implements ListItem {
    public final String text;

    public FooterItem(String text) {
        this.text = text;
    }
}
