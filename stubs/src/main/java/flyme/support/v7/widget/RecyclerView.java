// Stand-in for the Flyme RecyclerView fork: the support library's RecyclerView under the Flyme name. Its
// Adapter, ItemDecoration and OnScrollListener hand the RecyclerView to their callbacks under the Flyme type.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The fork takes its own Adapter type here (subclasses such as the program's EBRecyclerView override this one). */
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends android.support.v7.widget.RecyclerView.Adapter<VH> {
        /** Whether the item at the position takes clicks (MzRecyclerView asks this). */
        public boolean isEnabled(int position) {
            return true;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public final void onAttachedToRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
            onAttachedToRecyclerView((RecyclerView) recyclerView);
        }

        @Override
        public final void onDetachedFromRecyclerView(android.support.v7.widget.RecyclerView recyclerView) {
            onDetachedFromRecyclerView((RecyclerView) recyclerView);
        }
    }

    public abstract static class ItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
            super.onDraw(c, parent, state);
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }

        @Override
        public final void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent, State state) {
            onDraw(c, (RecyclerView) parent, state);
        }

        @Override
        public final void onDrawOver(Canvas c, android.support.v7.widget.RecyclerView parent, State state) {
            onDrawOver(c, (RecyclerView) parent, state);
        }
    }

    public abstract static class OnScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public final void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public final void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }
    }
}
