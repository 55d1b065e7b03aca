/*
 * List item for a continue-reading entry; exposed records that its exposure has been tracked.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.ListItem;

public class ContinueReadItem implements ListItem {
    public boolean exposed;
}
