/*
 * Drives a list's multi-choice action mode through a MenuExecutor, which supplies the menu
 * resource and performs item actions. The drag hooks are defaults for subclasses to override, and
 * SimpleItemDragListener calls them. setToList installs this listener and the drag listener on the
 * same list.
 */
package com.meizu.media.common.utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SimpleMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    protected MenuExecutor mMenuExecutor;
    protected MenuInflater mMenuInflater;
    /**
     * Shared with SimpleItemDragListener; INVALID_POSITION means no item is being dragged, and
     * mDragStarted becomes true only after onDragStart.
     */
    protected int mDragPosition = ListView.INVALID_POSITION;
    protected boolean mDragStarted = false;

    private OnItemDragListenerProxy dragListener = new SimpleItemDragListener(this);

    public SimpleMultiChoiceListener(MenuExecutor menuExecutor, MenuInflater menuInflater) {
        mMenuExecutor = menuExecutor;
        mMenuInflater = menuInflater;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Toolbar clicks have no drop target, so INVALID_POSITION and id 0 are passed; drops pass
        // the real position instead.
        return mMenuExecutor.onMenuClicked(item.getItemId(), ListView.INVALID_POSITION, 0);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mMenuInflater.inflate(mMenuExecutor.getMenuResId(), menu);
        // Flags are cleared each time a new action mode is created, after the menu is inflated.
        mMenuExecutor.resetFlags();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return mMenuExecutor.updateMenuOperation(menu);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {
        // The menu is recomputed after every check change, so enabled actions follow the current
        // selection.
        mMenuExecutor.updateMenuOperation(mode.getMenu());
    }

    public ListSelection getListSelection() {
        return mMenuExecutor.getListSelection();
    }

    /**
     * The defaults make every item dragable, accept every drag selection and return 0 for types.
     */
    public int getActionItemType(MenuItem item) {
        return 0;
    }

    public int onActionItemDragStart() {
        return 0;
    }

    public boolean onDragSelection(View v, int position, long id) {
        return true;
    }

    public boolean isItemDragable(View itemView, int position, long id) {
        return true;
    }

    public void prepareForDrag(int dragPosition) {
    }

    public void onDragStart(int dragPosition) {
    }

    public void onDragEnd(int dragPosition) {
    }

    public void onDragDrop(int dragPosition) {
    }

    /**
     * Reads the drag position from the executor's list; SimpleItemDragListener uses it when drag
     * start arrives before isItemDragable recorded a position.
     */
    public int getDragItemPosition() {
        return OnItemDragListenerProxy.getDragPosition(mMenuExecutor.getList());
    }

    public void setToList(AbsListView list, boolean rearrangeMode) {
        list.setMultiChoiceModeListener(this);
        // The drag listener gets the same list, and rearrangeMode is passed on to it.
        dragListener.setToList(list, rearrangeMode);
    }

    public void updateSelectionButton() {
        mMenuExecutor.updateSelectionButton();
    }
}
