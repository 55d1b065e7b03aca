/*
 * Row model for a titled switch; title starts null, checked false.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ListItem;

public class SwitchItem implements ListItem {
    String title;
    boolean checked;
}
