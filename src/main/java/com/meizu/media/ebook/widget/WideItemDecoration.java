/*
 * Item decoration that leaves a fixed gap, the size of the distance_12 dimension, below every
 * RecyclerView item and paints a divider drawable into that gap across the list's padded width;
 * setDivider swaps the drawable.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.media.ebook.R;

import flyme.support.v7.widget.RecyclerView;

public class WideItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight;
    private Context context;

    public WideItemDecoration(Context context) {
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.distance_12);
        divider = context.getResources().getDrawable(R.color.text_color_black_4);
        this.context = context;
    }

    public void setDivider(int id) {
        divider = context.getResources().getDrawable(id);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Extends the bottom offset already in outRect by dividerHeight, reserving the space that
        // onDrawOver paints.
        outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no divider, only the base class draws.
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, which matches the gap reserved
            // in getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
