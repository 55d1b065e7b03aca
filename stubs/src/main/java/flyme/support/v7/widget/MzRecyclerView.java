// Stand-in for the Flyme MzRecyclerView: a RecyclerView with item click/long-click listeners and a
// ListView-like multiple choice mode (an action mode started by a long press).
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MzRecyclerView extends RecyclerView {
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    public static final int CHOICE_MODE_MULTIPLE_MODAL = 4;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private MultiChoiceModeListener mChoiceListener;
    private int mChoiceMode = CHOICE_MODE_NONE;
    private final SparseBooleanArray mChecked = new SparseBooleanArray();
    private ActionMode mActionMode;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                if (!child.hasOnClickListeners()) {
                    child.setOnClickListener(mItemClick);
                    child.setOnLongClickListener(mItemLongClick);
                }
                int position = getChildAdapterPosition(child);
                child.setActivated(position != NO_POSITION && mChecked.get(position));
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (position == NO_POSITION || !isEnabledAt(position)) return;
            if (mActionMode != null || mChoiceMode == CHOICE_MODE_MULTIPLE) {
                setItemChecked(position, !mChecked.get(position));
            } else if (mClickListener != null) {
                mClickListener.onItemClick(MzRecyclerView.this, v, position, itemId(position));
            }
        }
    };

    private final OnLongClickListener mItemLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getChildAdapterPosition(v);
            if (position == NO_POSITION || !isEnabledAt(position)) return false;
            if (mChoiceMode == CHOICE_MODE_MULTIPLE_MODAL && mChoiceListener != null) {
                if (mActionMode == null) {
                    mActionMode = startActionMode(new ModeWrapper());
                }
                if (mActionMode != null) {
                    setItemChecked(position, true);
                    return true;
                }
            }
            return mLongClickListener != null
                    && mLongClickListener.onItemLongClick(MzRecyclerView.this, v, position, itemId(position));
        }
    };

    private boolean isEnabledAt(int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        return !(adapter instanceof RecyclerView.Adapter) || ((RecyclerView.Adapter) adapter).isEnabled(position);
    }

    private long itemId(int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        return adapter == null ? NO_ID : adapter.getItemId(position);
    }

    private class ModeWrapper implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mChoiceListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mChoiceListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mChoiceListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mChoiceListener.onDestroyActionMode(mode);
            mActionMode = null;
            unCheckedAll();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mChoiceListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    // Flyme touch effects (drag selection, press highlight, parallax): the support view has none.
    public void setEnableDragSelection(boolean enable) { }
    public void setEnableHoldPress(boolean enable) { }
    public void setEnableParallax(boolean enable) { }

    public boolean isItemChecked(int position) {
        return mChecked.get(position);
    }

    public void setItemChecked(int position, boolean checked) {
        if (mChecked.get(position) == checked) return;
        if (checked) mChecked.put(position, true); else mChecked.delete(position);
        View child = getChildAtExt(position);
        if (child != null) child.setActivated(checked);
        if (mActionMode != null && mChoiceListener != null) {
            mChoiceListener.onItemCheckedStateChanged(mActionMode, position, itemId(position), checked);
        }
    }

    public void checkedAll() {
        android.support.v7.widget.RecyclerView.Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) mChecked.put(i, true);
        refreshActivated();
    }

    public void unCheckedAll() {
        mChecked.clear();
        refreshActivated();
    }

    private void refreshActivated() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            child.setActivated(position != NO_POSITION && mChecked.get(position));
        }
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return mChecked;
    }

    public int getCheckedItemCount() {
        return mChecked.size();
    }

    public long[] getCheckedItemIds() {
        long[] ids = new long[mChecked.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = itemId(mChecked.keyAt(i));
        return ids;
    }

    /** The child view showing the adapter position, or null when it is not laid out. */
    public View getChildAtExt(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
