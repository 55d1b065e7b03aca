/*
 * Spreads the spare width into span − 1 equal gaps between columns, splitting each gap between the
 * two neighbouring items by column so none falls at the outer edges.
 */
package com.lanrera.zxbook.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads the columns of a grid of items itemWidth wide evenly over totalWidth, with
 * verticalSpace under each row.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int itemWidth;
    private final int totalWidth;
    private final int verticalSpace;

    public GridItemDecoration(int itemWidth, int totalWidth, int verticalSpace) {
        this.itemWidth = itemWidth;
        this.totalWidth = totalWidth;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = parent.getChildAdapterPosition(view) % span;
        int gap = span > 1 ? Math.max(0, (totalWidth - span * itemWidth) / (span - 1)) : 0;
        // With 3 columns and a gap of 30, columns 0, 1 and 2 get left/right offsets of 0/20, 10/10
        // and 20/0, so each item gives up 20 and neighbours end up 30 apart.
        outRect.set(column * gap / span, 0, gap - (column + 1) * gap / span, verticalSpace);
    }
}
