/*
 * Finishes a drag that the shelf starts. After startDrag records the dragged position, the helper
 * takes every touch of the RecyclerView until the finger lifts or the gesture is cancelled. It
 * then reports the start position and the drop position to the listener. It registers itself on
 * the list in its constructor.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a shelf cell (after a long press starts it) and reports where it was let go: the position
 * of the cell under the finger, or -1 off the cells.
 */
public class ShelfDragHelper implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final ShelfDragListener listener;
    private int from = RecyclerView.NO_POSITION;

    public interface ShelfDragListener {
        void onItemMoved(int from, int to);
    }

    public ShelfDragHelper(RecyclerView recyclerView, ShelfDragListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        recyclerView.addOnItemTouchListener(this);
    }

    public void startDrag(int position) {
        from = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true sends the rest of the gesture to onTouchEvent instead of the list's own
        // scrolling and clicks.
        return from != RecyclerView.NO_POSITION;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View under = action == MotionEvent.ACTION_UP ? recyclerView.findChildViewUnder(e.getX(), e.getY()) : null;
            // A cancel, or a lift over empty space, reports -1.
            int to = under == null ? -1 : recyclerView.getChildAdapterPosition(under);
            int dragged = from;
            // The state is reset before the callback, so the listener can start a new drag right
            // away.
            from = RecyclerView.NO_POSITION;
            listener.onItemMoved(dragged, to);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
