package com.lanrera.zxbook.base.arch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An ItemAdapter's rows followed by a load-more footer: when the footer comes into view in its
 * loading state with rows it has not asked after yet, it asks its LoadListener for the next
 * page; a tap on it hands its state to the listener.
 */
public class ArchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private final ItemAdapter itemAdapter;
    private LoadMoreView footer;
    private LoadListener loadListener;
    private int requestedAt = -1;
    private boolean footerHidden;

    public ArchAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public ItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public void setFooter(LoadMoreView footer) {
        this.footer = footer;
        footer.getView().setOnClickListener(v -> {
            if (loadListener != null) {
                loadListener.onLoadStateChanged(footer.getState());
            }
        });
    }

    public void addFooter(LoadMoreView footer) {
        setFooter(footer);
    }

    /** A footer whose empty state shows the list's empty text. */
    public void setEmptyView(LoadMoreView emptyView) {
        setFooter(emptyView);
    }

    public ItemAdapter getItems() {
        return itemAdapter;
    }

    public void clearItems() {
        itemAdapter.clear();
    }

    /** Takes the footer row out of the list until the next reset. */
    public void hideFooter() {
        footerHidden = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        hideFooter();
    }

    /** This adapter holds no header row: nothing to hide. */
    public void hideHeader() {
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Back to loading, asking for a page again even with the same rows. A hidden footer comes back
     * into the list and asks once the rows change: its callers load that page themselves.
     */
    public void reset() {
        requestedAt = -1;
        if (footerHidden) {
            footerHidden = false;
            requestedAt = itemAdapter.getItemCount();
            notifyItemInserted(requestedAt);
        }
        footer.showLoading();
    }

    public void resetLoadState() {
        reset();
    }

    public void resetLoading() {
        reset();
    }

    public void showEnd() {
        footer.showEnd();
    }

    public void setNoMore() {
        showEnd();
    }

    public void showNoMore() {
        showEnd();
    }

    public void showEmpty() {
        footer.showEmpty();
    }

    public void showError() {
        footer.showError();
    }

    public void showLoadError() {
        showError();
    }

    @Override
    public int getItemCount() {
        return itemAdapter.getItemCount() + (footer == null || footerHidden ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < itemAdapter.getItemCount() ? itemAdapter.getItemViewType(position) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (footer.getView().getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getView().getParent()).removeView(footer.getView());
            }
            return new RecyclerView.ViewHolder(footer.getView()) {
            };
        }
        return itemAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            itemAdapter.onBindViewHolder((BaseViewHolder) holder, position);
            return;
        }
        int rows = itemAdapter.getItemCount();
        if (footer.getState() == LoadMoreView.STATE_LOADING && rows != requestedAt && loadListener != null) {
            requestedAt = rows;
            loadListener.onLoadMore();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            itemAdapter.onViewRecycled((BaseViewHolder) holder);
        }
    }
}
