// Stand-in for the Flyme ItemTouchHelper: the support library's one, whose Callback takes the Flyme RecyclerView.
package flyme.support.v7.widget.helper;

import android.graphics.Canvas;

import flyme.support.v7.widget.RecyclerView;

public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }

    /** The support Callback, with the RecyclerView handed over under its Flyme type. */
    public abstract static class Callback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public final int getMovementFlags(android.support.v7.widget.RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return getMovementFlags((RecyclerView) recyclerView, viewHolder);
        }

        @Override
        public final boolean onMove(android.support.v7.widget.RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            return onMove((RecyclerView) recyclerView, source, target);
        }

        @Override
        public final void onChildDraw(Canvas c, android.support.v7.widget.RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            onChildDraw(c, (RecyclerView) recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
