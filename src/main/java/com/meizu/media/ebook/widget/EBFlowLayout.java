/*
 * Lays out children left to right and wraps them into a new row whenever the next child, margins
 * included, would pass the available width. onMeasure adds up row widths and heights to size the
 * view, and onLayout regroups the children into rows and rowHeights, then stacks each row below
 * the one before it. Both passes skip GONE children. Both also trim a left margin equal to
 * distance_20 by distance_4 for the first child and for any child that starts a new row, writing
 * the change back into that child's params.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.ebook.R;

import java.util.ArrayList;
import java.util.List;

public class EBFlowLayout extends ViewGroup {
    /**
     * Rebuilt from scratch on every onLayout, so they hold only the grouping from the last layout
     * pass.
     */
    private List<List<View>> rows=new ArrayList<>();
    private List<Integer> rowHeights=new ArrayList<>();

    public EBFlowLayout(Context context) {
        this(context,null);
    }

    public EBFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EBFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width tracks the widest finished row and height the sum of finished row heights.
        // rowWidth and rowHeight describe the row being filled.
        int width=0;
        int height=0;
        int rowWidth = 0;
        int rowHeight = 0;

        int widthSelf= MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSelf = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // When the last child is GONE, the open row has to be closed here, because
                // continue skips the closing step at the end of the loop.
                if (i == childCount - 1) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight;
                }
                continue;
            }
            // Children must carry MarginLayoutParams. generateLayoutParams and
            // generateDefaultLayoutParams supply them, and the cast fails for any other kind.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The trimmed margin is stored back into the child's params, so later measure and
            // layout passes see the smaller value.
            if(i==0&&(lp.leftMargin==getResources().getDimensionPixelOffset(R.dimen.distance_20))){
                lp.leftMargin = lp.leftMargin
                        - getResources().getDimensionPixelOffset(R.dimen.distance_4);
            }
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            child.setLayoutParams(lp);

            // Example: with widthSelf 300 and children 120, 120 and 100 wide including margins,
            // the third gives 240 + 100 > 300. Row one closes at width 240 and the third child
            // starts row two.
            if (rowWidth + childWidth > widthSelf) {
                // childWidth above was computed with the untrimmed margin, so this pass counts the
                // new row with the old value.
                if((lp.leftMargin==getResources().getDimensionPixelOffset(R.dimen.distance_20))){
                    lp.leftMargin = lp.leftMargin
                            - getResources().getDimensionPixelOffset(R.dimen.distance_4);
                }
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = childWidth;
                rowHeight = childHeight;
            } else {
                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, childHeight);
            }
            child.setLayoutParams(lp);

            if(i == childCount - 1) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
            }

        }
        // With an EXACTLY spec the given size is used. Otherwise the size comes from the rows: in
        // the example above, 240 wide and the two row heights added together.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSelf : width,
                heightMode == MeasureSpec.EXACTLY ? heightSelf : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        // Grouping here repeats onMeasure's rule, but against the width the parent actually
        // assigned.
        int width = getWidth();
        int rowWidth = 0;
        int rowHeight = 0;
        List<View> rowViews = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if(i==0&&(lp.leftMargin==getResources().getDimensionPixelOffset(R.dimen.distance_20))){
                lp.leftMargin = lp.leftMargin
                        - getResources().getDimensionPixelOffset(R.dimen.distance_4);
            }
            if (childWidth + rowWidth + lp.leftMargin + lp.rightMargin > width) {
                if((lp.leftMargin==getResources().getDimensionPixelOffset(R.dimen.distance_20))){
                    lp.leftMargin = lp.leftMargin
                            - getResources().getDimensionPixelOffset(R.dimen.distance_4);
                }
                rowHeights.add(rowHeight);
                rows.add(rowViews);
                rowWidth = 0;
                // The new row starts with rowWidth 0 and this child's height, and the lines below
                // then add the child to it.
                rowHeight = childHeight + lp.topMargin + lp.bottomMargin;
                rowViews = new ArrayList<View>();
            }

            child.setLayoutParams(lp);
            rowWidth += childWidth + lp.leftMargin + lp.rightMargin;
            rowHeight = Math.max(rowHeight, childHeight + lp.topMargin + lp.bottomMargin);
            rowViews.add(child);

        }
        // The last open row is always added, so rows has at least one entry, which is empty when
        // every child is GONE.
        rowHeights.add(rowHeight);
        rows.add(rowViews);

        int count=rows.size();
        int itemTop = 0;
        for (int i = 0; i < count; i++) {
            List<View> views = rows.get(i);
            int viewHeight = rowHeights.get(i);
            int viewLeft = 0;
            int size = views.size();
            for (int j = 0; j < size; j++) {
                View child = views.get(j);
                // GONE children are skipped when placing, as in row grouping above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // In each row x starts at 0, and y is the running sum of earlier row heights; this
                // view's padding is not added.
                int childLeft = viewLeft + lp.leftMargin;
                int childTop = itemTop + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
                        + child.getMeasuredHeight());
                viewLeft += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each row advances by its tallest child's height plus margins, so shorter children
            // sit at the top of their row.
            itemTop += viewHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get MarginLayoutParams filled from their layout_margin
        // attributes.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

}
