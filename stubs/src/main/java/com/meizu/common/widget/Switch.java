// Stand-in for the Meizu common Switch: the Android Switch with the Flyme colour setters.
package com.meizu.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
    private int mOffColor = Color.LTGRAY;
    private int mOnColor = 0xFF2E8B57;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyleWhite() {
        mOffColor = Color.WHITE;
        applyTint();
    }

    public void setStyleDefault() {
        mOffColor = Color.LTGRAY;
        applyTint();
    }

    public void setThumbOnColor(int color) {
        mOnColor = color;
        applyTint();
    }

    private void applyTint() {
        setThumbTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{mOnColor, mOffColor}));
    }
}
