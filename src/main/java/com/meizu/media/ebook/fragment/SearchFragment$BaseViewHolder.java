package com.meizu.media.ebook.fragment;

import android.view.View;

import flyme.support.v7.widget.RecyclerView$ViewHolder;

/**
 * Each row type casts the item to its own model in bindData, so the item must match the view type.
 */
abstract class SearchFragment$BaseViewHolder extends RecyclerView$ViewHolder {
    final SearchFragment fragment;

    public SearchFragment$BaseViewHolder(SearchFragment fragment, View pItemView) {
        super(pItemView);
        this.fragment = fragment;
    }

    public abstract void bindData(Object obj);
}
