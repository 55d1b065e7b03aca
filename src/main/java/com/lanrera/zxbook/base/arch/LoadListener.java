package com.lanrera.zxbook.base.arch;

/**
 * Told by an ArchAdapter when its footer asks for the next page, and when a tap on the footer
 * asks again after its state (LoadMoreView.getState: 2 is an error).
 */
public interface LoadListener {
    void onLoadMore();

    void onLoadStateChanged(int state);
}
