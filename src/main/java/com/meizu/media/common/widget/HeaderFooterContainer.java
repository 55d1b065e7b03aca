/*
 * A LinearLayout whose children still handle touches but which reports every event as unhandled.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 分发触摸事件后总是返回false,使事件继续传递给下层视图
 */
public class HeaderFooterContainer extends LinearLayout {

    public HeaderFooterContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderFooterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result from the children is discarded; returning false on ACTION_DOWN also means the
        // parent stops routing the rest of that gesture here.
        super.dispatchTouchEvent(ev);
        return false;
    }

}
