/*
 * A ViewPager whose paging can be switched off with setEnabled(false); while disabled it never
 * intercepts touches and consumes those that reach it, so they do not pass to views behind it.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EBookViewPager extends ViewPager {

    public EBookViewPager(Context context) {
        super(context);
    }

    public EBookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isEnabled() || super.onTouchEvent(ev);
    }
}
