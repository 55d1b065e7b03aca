/*
 * Extends ActiveView so that, with an aspect ratio set, its measured height follows its width.
 * onMeasure lets the base class measure first. Then, if enabled with a positive ratio, it widens
 * an AT_MOST width to the full offer and sets height to width times ratio, resolved against the
 * height spec.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.flyme.activeview.views.ActiveView;

public class ShapedActiveView extends ActiveView {
    private boolean aspectRatioEnabled;
    private float aspectRatio;

    public ShapedActiveView(Context context) {
        super(context);
    }

    public ShapedActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ShapedActiveView(Context context, int classifyId, int receiverId, int rootId) {
        super(context, classifyId, receiverId, rootId);
    }

    private void readAttributes(AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio > 0) {
            int measuredWidth = getMeasuredWidth();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // Only an AT_MOST offer can exceed the measured width. Example: offered 300, measured
            // 200, ratio 1.5 gives 300 wide and a 450 px height request.
            if(widthMode == MeasureSpec.AT_MOST && widthSize > measuredWidth) {
                measuredWidth = widthSize;
            }
            int measuredHeight = (int) (measuredWidth * aspectRatio);
            setMeasuredDimension(measuredWidth, resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
        }
    }
}
