package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of an ItemAdapter list: bind(item, position) fills it, recycle() releases it, and
 * dispatchItemEvent sends a click or action to the adapter's ItemClickListener.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private ItemClickListener itemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);

    public void recycle() {
    }

    /** bind as a holder that drives another holder's views calls it. */
    public void onBind(T item, int position) {
        bind(item, position);
    }

    public void onViewRecycled() {
        recycle();
    }

    public <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void dispatchItemEvent(ItemClickListener.ItemEvent event, Object item, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(event, item, position);
        }
    }
}
