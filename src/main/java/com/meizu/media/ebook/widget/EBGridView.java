/*
 * A GridView that, when the first StretchableView attribute is set in XML, measures to the full
 * height of its content instead of the height its parent offers.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.meizu.media.ebook.R;

public class EBGridView extends GridView {

    private boolean stretchable;

    public EBGridView(Context context) {
        this(context, null);
    }

    public EBGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StretchableView);
        // Index 0 is the first attribute of the StretchableView styleable, and it defaults to
        // false when absent.
        stretchable = typedArray.getBoolean(0,false);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stretchable) {
            // The shift keeps the size within the bits a MeasureSpec uses for size, leaving the
            // top two bits for the mode. AT_MOST with this bound lets the grid report the height
            // of all its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
