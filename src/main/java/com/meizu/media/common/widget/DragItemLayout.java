/*
 * Wraps one item view as a draggable cell for SimpleMultiChoiceListener and, while dragging, draws
 * only that item instead of its own content. Its frame can be moved onto the item's on-screen
 * rectangle and put back again, through View.setFrame found by reflection once per class.
 * modifyFrame saves the original bounds and restoreFrame puts them back. The frameModified flag
 * makes a repeated call to either one do nothing.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.meizu.media.common.utils.SimpleMultiChoiceListener;

import java.lang.reflect.Method;

public class DragItemLayout extends LinearLayout implements SimpleMultiChoiceListener.DraggableItem {
    private View itemView;
    private int itemPosition = GridView.INVALID_POSITION;
    private boolean dragging;
    private int originLeft, originTop, originRight, originBottom;
    private boolean frameModified;

    public DragItemLayout(Context context) {
        super(context);
    }

    public DragItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    private static Method setFrameMethod;

    static {
        try {
            // getDeclaredMethod looks up setFrame on View itself, and setAccessible lets it be
            // called although it is not public. If the lookup fails the field stays null, and
            // later invoke calls end in the catch blocks below.
            setFrameMethod = View.class.getDeclaredMethod("setFrame", int.class, int.class, int.class, int.class);
            setFrameMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the frame by the difference between the item's screen position and this view's,
     * keeping the parent's coordinates. For example, with left 100, this view at screen x 100 and
     * the item at screen x 130, deltaLeft is 30 and the new frame runs from 130 to 130 plus the
     * item width. Requires itemView to be set.
     */
    public void modifyFrame() {
        if (!frameModified) {
            frameModified = true;
            originLeft = getLeft();
            originTop = getTop();
            originRight = getRight();
            originBottom = getBottom();
            int[] itemPos = new int[2];
            itemView.getLocationOnScreen(itemPos);
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            int deltaLeft = itemPos[0] - pos[0];
            int deltaTop = itemPos[1] - pos[1];
            int left = originLeft + deltaLeft;
            int top = originTop + deltaTop;
            int right = left + itemView.getWidth();
            int bottom = top + itemView.getHeight();
            try {
                setFrameMethod.invoke(this, left, top, right, bottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only after modifyFrame and restores exactly the bounds saved then.
     */
    public void restoreFrame() {
        if (frameModified) {
            frameModified = false;
            try {
                setFrameMethod.invoke(this, originLeft, originTop, originRight, originBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setItemPosition(int pos) {
        itemPosition = pos;
    }

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    @Override
    public void prepareForDrag() {
        if (itemView != null) {
            modifyFrame();
            dragging = true;
        }
    }

    @Override
    public void onDragStart() {
        if (itemView != null) {
            restoreFrame();
            onDragStart(itemView);
            dragging = true;
        }
    }

    protected void onDragStart(View itemView) {
        // Overridable hook: by default this layout becomes fully opaque and the item itself is
        // made transparent.
        setAlpha(1);
        itemView.setAlpha(0);
    }

    @Override
    public void onDragEnd() {
        if (itemView != null) {
            restoreFrame();
            onDragEnd(itemView);
            dragging = false;
        }
    }

    protected void onDragEnd(View itemView) {
        // Fades the item back in; the caller clears dragging after this returns.
        itemView.animate().alpha(1);
    }

    @Override
    public void draw(Canvas canvas) {
        // While dragging, the item is painted onto this view's canvas and the layout's own drawing
        // is skipped.
        if (dragging && itemView != null) {
            itemView.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }
}
