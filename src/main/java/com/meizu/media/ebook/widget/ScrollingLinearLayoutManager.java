/*
 * Makes smooth scrolling take a time that follows an estimated pixel distance.
 * smoothScrollToPosition estimates that distance from the first visible child and passes it to an
 * inner LinearSmoothScroller. The scroller spreads one total time over that distance. Estimates of
 * 10000 px or more use the fixed time given to the constructor instead.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.LinearSmoothScroller;
import flyme.support.v7.widget.RecyclerView;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    private final int defaultScrollTime;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int defaultScrollTime) {
        super(context, orientation, reverseLayout);
        this.defaultScrollTime = defaultScrollTime;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        View firstItem = recyclerView.getChildAt(0);
        // With no child laid out there is no item height to estimate from, so the request is
        // dropped.
        if(null == firstItem){
            return;
        }

        int itemHeight = firstItem.getHeight();
        int firstItemPosition = recyclerView.getChildPosition(firstItem);
        // Assumes every item has the first child's height: 120 px items, first visible at 3 and
        // target 10 give 840 px.
        int offset = Math.abs(itemHeight * (firstItemPosition - position));

        // When the target is already the first visible item, the distance is how far that item
        // sits from the top, taken from its y offset.
        int scrollAmount = offset == 0 ? (int) Math.abs(firstItem.getY()) : offset;

        SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext(), scrollAmount, defaultScrollTime);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }



    class SmoothScroller extends LinearSmoothScroller {

        private final float distance;
        private final float totalTime;

        public SmoothScroller(Context context,int distance,int defaultScrollTime) {
            super(context);
            this.distance = distance;
            float s = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Below 10000 px the time is the per-pixel speed times the distance, truncated: at 0.5
            // ms per px, 840 px gives 420 ms.
            this.totalTime = distance < 10000? (float) ((int) (s * Math.abs(distance))) : defaultScrollTime;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
        //按 dx 占总距离 distance 的比例分配总时间 totalTime
        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Example: dx 100 of 840 with 420 ms total gives (int)(100 / 840 * 420) = 50 ms.
            return (int) (dx / distance * totalTime);
        }
    }
}
