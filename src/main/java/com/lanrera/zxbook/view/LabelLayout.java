/*
 * Measures and places the children with the same walk: each child follows the previous one plus a
 * gap of 8 dp and starts a new line when it would pass the width, unless it is the first on its
 * line. onMeasure stops adding height at the first line beyond maxLine, and onLayout gives the
 * children of such lines an empty box at the origin. createLabel builds a padded single-line text,
 * and addLabel appends a view at its wrap-content size.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its labels out left to right, wrapping to new lines, and shows at most maxLine lines.
 */
public class LabelLayout extends ViewGroup {
    private int maxLine = Integer.MAX_VALUE;
    private final int gap;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    public TextView createLabel(String text, int textColor) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(textColor);
        label.setSingleLine(true);
        label.setPadding(gap, gap / 2, gap, gap / 2);
        return label;
    }

    public void addLabel(View label) {
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, lines = 1, lineHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wider than the whole row still goes alone on its own line, since x is zero
            // there.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                if (++lines > maxLine) {
                    break;
                }
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0, y = 0, lines = 1, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                lines++;
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            // Checking after the wrap means the first child of an extra line also gets the empty
            // box.
            if (lines > maxLine) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
