// Stand-in for the Meizu common BadgeView: a count badge laid over a target view.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public enum Stage { SHOWNUM, SHOWDOT }

    private Stage mStage = Stage.SHOWNUM;
    private int mBadgeGravity = Gravity.TOP | Gravity.END;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setBackgroundColor(Color.RED);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setState(Stage stage) {
        mStage = stage;
    }

    public void setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
            requestLayout();
        }
    }

    /** Shows the number (hidden at 0 or below). */
    public void setBadgeNum(int num) {
        setText(mStage == Stage.SHOWNUM ? String.valueOf(num) : "");
        setVisibility(num > 0 ? VISIBLE : GONE);
    }

    /** Puts the badge over the target: the target is wrapped in a FrameLayout in its parent. */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        if (target == null || !(target.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, mBadgeGravity);
        if (parent instanceof FrameLayout) {
            parent.addView(this, lp);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetLp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout box = new FrameLayout(getContext());
        box.setId(NO_ID);
        box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(this, lp);
        parent.addView(box, index, targetLp);
    }
}
