/*
 * Keeps a LinearLayout's touch area and ripple hotspot in step with its laid-out size. A
 * layout-change listener, added on attach and removed on detach, widens the parent's touch
 * delegate for narrow views. When padding is uneven, it also recentres the background's hotspot
 * bounds.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {
    public RippleLinearLayout(Context context) {
        super(context);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View parent = (View) v.getParent();
            // 56 dp in pixels, which is 168 px at density 3.
            int touchTargetSize = (int)(56 * getResources().getDisplayMetrics().density);
            if (right-left < touchTargetSize) {
                // Half the shortfall goes to each side: a 100 px wide view at density 3 gains 34
                // px left and right, reaching 168. Only the width grows; top and bottom stay as
                // laid out.
                int minExpansion = (touchTargetSize-(right-left))/2;
                Rect bounds = new Rect(left-minExpansion, top, right+minExpansion, bottom);
                // A view holds a single touch delegate, so this replaces whatever the parent had.
                parent.setTouchDelegate(new TouchDelegate(bounds, v));
            }
            Drawable background = v.getBackground();
            final int width = right-left;
            final int height = bottom-top;
            int hpaddingDiff = v.getPaddingLeft()-v.getPaddingRight();
            int vpaddingDiff = v.getPaddingTop()-v.getPaddingBottom();
            if (background != null && (hpaddingDiff != 0 || vpaddingDiff != 0)) {
                // The centre shifts by half the padding difference. Width 200 with left padding 20
                // and right 0 gives hcenter 110, so the hotspot runs from 10 to 210.
                int hcenter = (hpaddingDiff+width)/2;
                int vcenter = (vpaddingDiff+height)/2;
                DrawableCompat.setHotspotBounds(background, hcenter-width/2,
                        vcenter-height/2, hcenter+width/2, vcenter+height/2);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow keeps one registration per
        // attachment, so listeners do not pile up across reattaches.
        addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(layoutChangeListener);
    }
}
