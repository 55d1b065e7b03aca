/*
 * Footer for a paged list that shows one of four states from its inflated layout: loading,
 * failure, end of data or empty. Each show method makes its own child visible, hides the other
 * three and records a code in state: 1 loading, 2 error, 3 end, 4 empty. initViews hides
 * everything, so nothing is visible until the first show call. getView returns this view for use
 * as a footer, and setEmptyText changes the message inside the empty view.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.LoadMoreView;

public class LoadMoreFooterView extends FrameLayout implements LoadMoreView {

    private View loadingView;
    private View endView;
    private View failView, emptyView;
    /**
     * Read through getState; it is 1 before any show call, even though nothing is visible then.
     */
    private int state = 1;

    public LoadMoreFooterView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        // Inflates into this FrameLayout, so the four views below become its children; the layout
        // must contain every id looked up here.
        inflate(getContext(), R.layout.zx_layout_filter_recyclerview_footer, this);
        loadingView = findViewById(R.id.loading_view);
        endView = findViewById(R.id.end_view);
        failView = findViewById(R.id.fail_view);
        emptyView = findViewById(R.id.empty_view);
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        state = 1;
    }

    @Override
    public void showError() {
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        failView.setVisibility(VISIBLE);
        state = 2;
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        state = 4;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void showEnd() {
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
        state = 3;
    }

    @Override
    public View getView() {
        return this;
    }

    public void setEmptyText(String emptyText) {
        // Needs a tv_msg TextView inside the empty view; the text appears once showEmpty makes
        // that view visible.
        TextView tvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(emptyText);
    }
}
