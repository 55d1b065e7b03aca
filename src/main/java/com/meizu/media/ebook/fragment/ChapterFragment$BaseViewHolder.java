package com.meizu.media.ebook.fragment;

import android.view.View;

import flyme.support.v7.widget.RecyclerView;

/**
 * Base row holder. bind receives the row's item, or null for a position past the list.
 */
abstract class ChapterFragment$BaseViewHolder extends RecyclerView.ViewHolder {
    final ChapterFragment fragment;

    public abstract void bind(Object obj, boolean needHightLight);

    public ChapterFragment$BaseViewHolder(ChapterFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }
}
