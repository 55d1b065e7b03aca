/*
 * Extends GradientLayout with a flag that, while set, swallows every touch event before it reaches
 * this layout or its children. The flag starts false and is changed through setDoClickAnim.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meizu.common.widget.GradientLayout;

public class EBGradientLayout extends GradientLayout {

    private boolean doClickAnim;

    public EBGradientLayout(Context context) {
        super(context);
    }

    public EBGradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EBGradientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true reports the event as handled without dispatching it, so neither this
        // layout nor its children react.
        return doClickAnim ? true : super.dispatchTouchEvent(event);
    }

    public void setDoClickAnim(boolean doClickAnim) {
        this.doClickAnim = doClickAnim;
    }


}
