package com.meizu.media.ebook.fragment;

import android.view.ViewGroup;

import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdater;

import flyme.support.v7.widget.RecyclerView;

/**
 * Serves whichever list matches bookType. Any other type gives no rows and no view holder.
 */
class ChapterFragment$Adapter extends HeaderRecyclerViewAdater {
    final ChapterFragment fragment;

    ChapterFragment$Adapter(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getBasicItemCount() {
        if (this.fragment.bookType == 1) {
            return this.fragment.chaptersWithVolume.size();
        }
        if (this.fragment.bookType == 2) {
            return this.fragment.tocTrees.size();
        }
        if (this.fragment.bookType == 3) {
            return this.fragment.txtChapters.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ChapterFragment$BaseViewHolder) holder, position);
    }

    public ChapterFragment$BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (this.fragment.bookType == 1) {
            return this.fragment.createChapterViewHolder(parent);
        }
        if (this.fragment.bookType == 2) {
            return this.fragment.createLocalChapterViewHolder(parent);
        }
        if (this.fragment.bookType == 3) {
            return this.fragment.createTxtChapterViewHolder(parent);
        }
        return null;
    }

    public void bindItemViewHolder(ChapterFragment$BaseViewHolder holder, int position) {
        if (!this.fragment.isDetached()) {
            // For EPUB and TXT, the row position itself is compared with chapterIndex; -1 means
            // nothing is highlighted.
            boolean needHightLight = this.fragment.chapterIndex != -1 && this.fragment.chapterIndex == position;
            if (this.fragment.bookType == 1) {
                if (this.fragment.chaptersWithVolume != null && this.fragment.chaptersWithVolume.size() > position) {
                    ChapterFragment$ChapterWithVolume chapterWithVolume = this.fragment.chaptersWithVolume.get(position);
                    // Catalog rows compare the chapter's own index instead, because volume headers
                    // shift positions. Header rows are never highlighted.
                    if (chapterWithVolume.chapter == null || chapterWithVolume.chapter.getIndex() != this.fragment.chapterIndex || this.fragment.chapterIndex == -1) {
                        needHightLight = false;
                    } else {
                        needHightLight = true;
                    }
                    holder.bind(this.fragment.chaptersWithVolume.get(position), needHightLight);
                } else {
                    // A position past the list binds as an empty row instead of throwing.
                    holder.bind(null, false);
                }
            } else if (this.fragment.bookType == 2) {
                if (this.fragment.tocTrees == null || this.fragment.tocTrees.size() <= position) {
                    holder.bind(null, false);
                } else {
                    holder.bind(this.fragment.tocTrees.get(position), needHightLight);
                }
            } else if (this.fragment.bookType == 3) {
                if (this.fragment.txtChapters == null || this.fragment.txtChapters.size() <= position) {
                    holder.bind(null, false);
                } else {
                    holder.bind(this.fragment.txtChapters.get(position), needHightLight);
                }
            }
        }
    }
}
