package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A line of plain text at the foot of the user centre.
 */
public class TextItem implements ListItem {
    public final String text;

    public TextItem(String text) {
        this.text = text;
    }
}
