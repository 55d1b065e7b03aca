package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A settings row that opens a next page: its type (which page), title and whether it is enabled.
 */
public class NextItem implements ListItem {
    public final int type;
    public final String title;
    public final boolean enabled;

    public NextItem(int type, String title, boolean enabled) {
        this.type = type;
        this.title = title;
        this.enabled = enabled;
    }
}
