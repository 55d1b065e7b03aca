/*
 * Reserves bottomSpacing plus 2 px under every RecyclerView item and draws the divider drawable as
 * a 2 px line at the bottom of that gap, inset by horizontalInset on each side and drawn over the
 * items.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.media.ebook.R;

import flyme.support.v7.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int horizontalInset;
    private int bottomSpacing;
    private Context context;

    public ItemDecoration(Context context) {
        bottomSpacing = context.getResources().getDimensionPixelSize(R.dimen.distance_15);
        horizontalInset = context.getResources().getDimensionPixelSize(R.dimen.distance_12);
        divider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
        this.context = context;
    }

    /**
     * @param resId Drawable资源id
     */
    public void setDivider(int resId) {
        divider = context.getResources().getDrawable(resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds to whatever bottom offset outRect already holds; the extra 2 px matches the divider
        // height drawn in onDrawOver.
        outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + bottomSpacing + 2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no divider nothing is drawn, but the spacing from getItemOffsets still applies.
        if (divider == null) {
            super.onDrawOver(c, parent, state);
        } else {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each line starts below the child's bottom margin and the spacing; a child ending
                // at 300 with margin 0 and bottomSpacing 30 gets a line from 330 to 332.
                int top = child.getBottom() + params.bottomMargin + bottomSpacing;
                int bottom = top + 2;
                divider.setBounds(left + horizontalInset, top, right - horizontalInset, bottom);
                divider.draw(c);
            }
        }
    }
}
