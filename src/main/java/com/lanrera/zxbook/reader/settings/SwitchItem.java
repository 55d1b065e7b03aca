/*
 * Holds an on/off setting's title, its checked state and the listener for a tap. The accessors
 * only store and return the fields, so a new item starts unchecked with a null title and listener.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

/**
 * A reader setting that is on or off.
 */
public class SwitchItem {
    private String title;
    private boolean checked;
    private View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
