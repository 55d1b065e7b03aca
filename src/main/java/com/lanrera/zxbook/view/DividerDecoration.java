/*
 * Reserves room under each row in getItemOffsets and draws the divider into that room in onDraw;
 * both ask hasDivider, so the space and the drawing agree. The reserved height is the top margin
 * plus the drawable's intrinsic height plus the bottom margin, while the left and right margins
 * only narrow the drawn line. Without setDrawable no space is reserved and nothing is drawn.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The divider under each row of a vertical list, drawn with a margin (setMargin) from the list's
 * edges; in mode 1 the last row has none under it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int left, top, right, bottom;
    private int mode;

    /** Only the vertical orientation (DividerItemDecoration.VERTICAL) is used. */
    public DividerDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // Any mode other than 1, including the default 0, gives every row a divider; mode 1
        // compares the row's adapter position with the item count minus one.
        return divider != null && !(mode == 1 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? top + divider.getIntrinsicHeight() + bottom : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding the translation keeps the divider with its row while the row is animated,
                // and the top margin pushes it down: a row ending at 300 with top 10 gets its
                // divider from y 310.
                int y = child.getBottom() + Math.round(child.getTranslationY()) + top;
                divider.setBounds(parent.getPaddingLeft() + left, y, parent.getWidth() - parent.getPaddingRight() - right, y + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
