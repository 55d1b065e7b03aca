package com.meizu.media.ebook.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.ebook.model.ServerApi$SearchResults$Value;

import flyme.support.v7.widget.RecyclerView$Adapter;

import java.util.ArrayList;

/**
 * One flat list: positions below authors.size() are authors, the rest are books. With 2 authors
 * and 3 books, positions 0–1 are authors and 2–4 are books 0–2.
 */
class SearchFragment$Adapter extends RecyclerView$Adapter<SearchFragment$BaseViewHolder> {
    private ServerApi$SearchResults$Value searchResults;
    final SearchFragment fragment;

    public SearchFragment$Adapter(SearchFragment fragment) {
        this.fragment = fragment;
        // Stable ids come from author and book ids in getItemId.
        setHasStableIds(true);
    }

    /**
     * Copies both lists, so later changes to the caller's lists only show after the next setData.
     * Both lists of the argument must be non-null.
     */
    public void setData(ServerApi$SearchResults$Value searchResults) {
        this.searchResults = new ServerApi$SearchResults$Value();
        this.searchResults.authors = new ArrayList<>();
        this.searchResults.books = new ArrayList<>();
        for (int i = 0; i < searchResults.authors.size(); i++) {
            this.searchResults.authors.add(searchResults.authors.get(i));
        }

        for (int i = 0; i < searchResults.books.size(); i++) {
            this.searchResults.books.add(searchResults.books.get(i));
        }

    }

    public long getItemId(int pPosition) {
        // Out-of-range positions fall back to the default id.
        if (this.searchResults != null && this.searchResults.authors.size() + this.searchResults.books.size() > pPosition) {
            if (pPosition < this.searchResults.authors.size()) {
                // Author ids are narrowed to int; book ids are used as they are.
                return this.searchResults.authors.get(pPosition).id.intValue();
            }
            if (this.searchResults != null) {
                return this.searchResults.books.get(pPosition - this.searchResults.authors.size()).id;
            }
        }
        return super.getItemId(pPosition);
    }

    public int getItemViewType(int pPosition) {
        // 0 means author row and 1 means book row; onCreateViewHolder relies on the same values.
        return pPosition < this.searchResults.authors.size() ? 0 : 1;
    }

    public SearchFragment$BaseViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        if (pViewType == 0) {
            View view = LayoutInflater.from(pParent.getContext()).inflate(2130903279, null);
            return new SearchFragment$AuthorViewHolder(this.fragment, view);
        } else {
            View view = LayoutInflater.from(pParent.getContext()).inflate(2130903280, null);
            return new SearchFragment$BookViewHolder(this.fragment, view);
        }
    }

    public void onBindViewHolder(SearchFragment$BaseViewHolder pHolder, int pPosition) {
        if (pPosition < this.searchResults.authors.size()) {
            pHolder.bindData(this.searchResults.authors.get(pPosition));
        } else {
            pHolder.bindData(this.searchResults.books.get(pPosition - this.searchResults.authors.size()));
        }
    }

    public int getItemCount() {
        return this.searchResults.books.size() + this.searchResults.authors.size();
    }
}
