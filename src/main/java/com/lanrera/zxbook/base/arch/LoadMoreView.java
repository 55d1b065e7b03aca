package com.lanrera.zxbook.base.arch;

import android.view.View;

/**
 * The footer of a paged list: loading (1), error (2), end (3) or empty (4).
 */
public interface LoadMoreView {
    int STATE_LOADING = 1;
    int STATE_ERROR = 2;

    void showLoading();

    void showError();

    void showEmpty();

    void showEnd();

    int getState();

    View getView();
}
