/*
 * Holds rows as plain objects and defers to ViewHolderRegistry for each row's view type, the
 * layout for that type and the holder class, which is built by reflection. The add, set, remove
 * and clear methods only change the list and send no notify calls. The caller must notify
 * afterwards, as BaseListFragment.setData does with notifyDataSetChanged.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over ListItem rows; the holder of each row comes from ViewHolderRegistry.
 */
public class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * List order is display order; the registry decides each object's row type.
     */
    private final List<Object> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderRegistry registry = ViewHolderRegistry.getInstance();
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(registry.getLayout(viewType), parent, false);
        try {
            // getConstructor finds only a public constructor taking exactly one View. A non-static
            // inner holder class, for example, fails and is rethrown as IllegalStateException.
            return registry.getHolder(viewType).getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + registry.getHolder(viewType), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Set on every bind, so a recycled holder always carries the listener that is current now,
        // even one set after the holder was created.
        holder.setItemClickListener(itemClickListener);
        holder.bind(items.get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        holder.recycle();
    }

    @Override
    public int getItemViewType(int position) {
        // Computed per position from the object itself, so a list may mix any registered row
        // kinds.
        return ViewHolderRegistry.getInstance().getViewType(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public List<Object> getItems() {
        // The live list, not a copy: changes through it also bypass notify.
        return items;
    }

    public List<Object> getData() {
        return items;
    }

    public void add(Object item) {
        items.add(item);
    }

    public void add(int position, Object item) {
        items.add(position, item);
    }

    public void addItem(Object item) {
        add(item);
    }

    public void addAll(Collection<?> list) {
        items.addAll(list);
    }

    public void addItems(Collection<?> list) {
        addAll(list);
    }

    public void setItems(Collection<?> list) {
        items.clear();
        items.addAll(list);
    }

    public void setData(Collection<?> list) {
        setItems(list);
    }

    /**
     * Removes by index: remove(3) drops the fourth row, even when the rows are Integers.
     */
    public Object remove(int position) {
        return items.remove(position);
    }

    /**
     * Removes the first row equal to item, by equals; returns false when there is none.
     */
    public boolean remove(Object item) {
        return items.remove(item);
    }

    public void removeItem(Object item) {
        remove(item);
    }

    /**
     * Sends no notify; ArchAdapter.clearItems relies on its own caller to refresh.
     */
    public void clear() {
        items.clear();
    }

    public void clearItems() {
        clear();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    public void setClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }
}
