/*
 * A ViewPager whose paging can be switched off. While scrollEnabled is false, touch events are
 * consumed without scrolling and scrollTo calls are dropped. Paging is enabled after construction.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import flyme.support.v4.view.ViewPager;

public class EBGuideViewPager extends ViewPager {
	boolean scrollEnabled = true;

	public EBGuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollEnabled = true;
	}

	public EBGuideViewPager(Context context) {
		super(context);
		scrollEnabled = true;
	}

	// if set false, touch scrolling and scrollTo are ignored
	public void setCanScrollAble(boolean flag) {
		scrollEnabled = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true claims the touch, so the pager neither scrolls nor lets views behind it
		// handle the event.
		if (!scrollEnabled) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// Ignore scrolling while disabled
	@Override
	public void scrollTo(int x, int y) {
		if (scrollEnabled) {
			super.scrollTo(x, y);
		}
	}
}
