/*
 * Turns list drag callbacks into calls on a SimpleMultiChoiceListener, reading and writing that
 * listener's mDragPosition and mDragStarted fields. A drag is prepared first, started on the next
 * drag-start callback, and ended by a drop or a drag end. Either ending resets both fields.
 */
package com.meizu.media.common.utils;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

class SimpleItemDragListener extends OnItemDragListenerProxy {
    final SimpleMultiChoiceListener listener;

    SimpleItemDragListener(SimpleMultiChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public int onActionItemDragStart() {
        // The first call with no recorded position only finds and prepares the item. The second
        // call fires onDragStart once. For example, position 4 gives prepareForDrag(4) on the
        // first call, onDragStart(4) on the second, and nothing more on later calls.
        if (listener.mDragPosition == ListView.INVALID_POSITION) {
            listener.mDragPosition = listener.getDragItemPosition();
            listener.prepareForDrag(listener.mDragPosition);
        } else if (!listener.mDragStarted) {
            listener.mDragStarted = true;
            listener.onDragStart(listener.mDragPosition);
        }
        return listener.onActionItemDragStart();
    }

    @Override
    public void onActionItemDrop(MenuItem item, int dropPosition, long dropId) {
        // The menu action runs first with the drop position and id, even when no drag position was
        // recorded.
        listener.mMenuExecutor.onMenuClicked(item.getItemId(), dropPosition, dropId);
        if (listener.mDragPosition != ListView.INVALID_POSITION) {
            listener.onDragEnd(listener.mDragPosition);
            listener.onDragDrop(listener.mDragPosition);
            listener.mDragPosition = ListView.INVALID_POSITION;
            listener.mDragStarted = false;
        }
    }

    @Override
    public void onActionItemDragEnd() {
        if (listener.mDragPosition != ListView.INVALID_POSITION) {
            listener.onDragEnd(listener.mDragPosition);
            listener.mDragPosition = ListView.INVALID_POSITION;
            listener.mDragStarted = false;
        }
    }

    @Override
    public int getActionItemType(MenuItem item) {
        return listener.getActionItemType(item);
    }

    @Override
    public boolean onDragSelection(View v, int position, long id) {
        return listener.onDragSelection(v, position, id);
    }

    @Override
    public boolean isItemDragable(View itemView, int position, long id) {
        boolean dragable = listener.isItemDragable(itemView, position, id);
        // A dragable item becomes the drag position only if none is set yet, so the first item
        // reported wins until the drag ends.
        if (dragable && listener.mDragPosition == ListView.INVALID_POSITION) {
            listener.mDragPosition = position;
            listener.prepareForDrag(listener.mDragPosition);
        }
        return dragable;
    }
}
