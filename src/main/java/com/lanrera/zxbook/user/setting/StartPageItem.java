/*
 * Row model for one start-page option: its label and whether it is the saved choice.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ListItem;

public class StartPageItem implements ListItem {
    String title;
    boolean selected;

    public StartPageItem(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }
}
