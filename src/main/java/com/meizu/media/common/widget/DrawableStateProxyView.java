package com.meizu.media.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.media.common.R;

/**
 * DrawableStateProxyView会将自身的pressed/hovered状态同步至指定ID的View中.
 * 可在xml中使用DrawableStateProxyView类的sourceViewId属性指定需要同步状态的View ID.
 */
public class DrawableStateProxyView extends LinearLayout {

    private int sourceViewId;
    private View sourceView;

    public DrawableStateProxyView(Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A missing sourceViewId attribute leaves -1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableStateProxyView, defStyle, 0);
        sourceViewId = a.getResourceId(R.styleable.DrawableStateProxyView_sourceViewId, -1);
        a.recycle();

        // Not focusable, so only the pressed and hovered states are mirrored.
        setFocusable(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The lookup is lazy because siblings may not be attached yet at construction time. The
        // parent should contain a view with sourceViewId, otherwise no state is mirrored.
        if (sourceView == null) {
            sourceView = ((View) getParent()).findViewById(sourceViewId);
        }

        if (sourceView != null) {
            sourceView.setPressed(isPressed());
            sourceView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        //do not consume hover event
        return false;
    }
}
