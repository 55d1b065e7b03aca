/*
 * Holds one choice's title, whether it is the selected one, and the listener for a tap on it. The
 * accessors only store and return the fields, so a new item has a null title and listener and is
 * unselected.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

/**
 * A choice of a reader setting, marked when it is the stored value.
 */
public class SelectItem {
    private String title;
    private boolean selected;
    private View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
