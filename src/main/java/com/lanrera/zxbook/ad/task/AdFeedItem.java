/*
 * List item that carries an ad view and whether its ad has loaded.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.ListItem;

public class AdFeedItem implements ListItem {
    public View view;
    public boolean loaded;
}
