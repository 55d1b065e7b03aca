/*
 * Keeps a tab's red point in step with one RedPointManager key: setRedPointKey reads the current
 * value once, and later changes for that key arrive through onRedPointChanged.
 */
package com.lanrera.zxbook.main;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.RedPointManager;

/**
 * A tab view with a red point (tab_red_point) that follows one RedPointManager key.
 */
public class WelfareTabBase extends TabView implements RedPointManager.RedPointListener {
    private final View redPoint;
    private String redPointKey;

    public WelfareTabBase(View view) {
        super(view);
        redPoint = view.findViewById(R.id.tab_red_point);
    }

    public void setRedPointKey(String key) {
        this.redPointKey = key;
        redPoint.setVisibility(RedPointManager.getInstance().getBoolean(key, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRedPointChanged(String key, boolean newValue) {
        // Calling equals on the incoming key means changes that arrive before setRedPointKey are
        // ignored, since redPointKey is still null.
        if (key.equals(redPointKey)) {
            redPoint.setVisibility(newValue ? View.VISIBLE : View.GONE);
        }
    }
}
