package com.meizu.media.ebook.util;

import android.graphics.Canvas;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import flyme.support.v7.widget.RecyclerView;

/**
 * How a row being dragged is drawn: moved by the drag offset and, while held, lifted above the
 * other rows (the support library's drawing of ItemTouchHelper rows does the work).
 */
public class ItemTouchUIUtilImpl {

    public static class Lollipop {
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY,
                           int actionState, boolean isCurrentlyActive) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
