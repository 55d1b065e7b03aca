package com.meizu.media.ebook.widget.fastscroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A handle beside a long list (the chapter list): it follows the list's scroll position, and
 * dragging it scrolls the list to the same place.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private final ImageView handle;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            float fraction = range <= 0 ? 0 : view.computeVerticalScrollOffset() / (float) range;
            handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new ImageView(context);
        addView(handle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setHandleBackground(Drawable drawable) {
        handle.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            int count = recyclerView.getAdapter().getItemCount();
            recyclerView.scrollToPosition(Math.min(count - 1, (int) (fraction * count)));
            handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
            return true;
        }
        return action == MotionEvent.ACTION_UP;
    }
}
