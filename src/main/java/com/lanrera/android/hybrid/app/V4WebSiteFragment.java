/*
 * Builds the page screen in code and passes the fragment's lifecycle on to one WebSitePresenter.
 * onCreateView nests the WebView in a SwipeRefreshLayout inside a FrameLayout, then creates the
 * presenter and initializes it from the fragment arguments. The later callbacks rely on that
 * presenter existing. Refresh gives the pull to the page's refresh event first and falls back to a
 * plain reload.
 */
package com.lanrera.android.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanrera.android.hybrid.AbsHybrid;
import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.utils.CompletionCallback;

/**
 * A web page screen (support library): a WebView run by a WebSitePresenter, with pull-to-refresh
 * when the arguments allow it. A page that listens to the refresh event refreshes itself and
 * reports the end; any other page is reloaded.
 */
public class V4WebSiteFragment extends Fragment {
    private WebSitePresenter presenter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Keeps args as the fragment arguments so they are restored when the fragment is recreated;
     * onCreateView reads them back from there.
     */
    public static V4WebSiteFragment createMe(Bundle args) {
        V4WebSiteFragment fragment = new V4WebSiteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments every key takes its default: refresh is off here, and the presenter
        // keeps the loading overlay and action bar title on.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        FrameLayout root = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        // The tree must be complete before initialize: the presenter finds the SwipeRefreshLayout
        // above the WebView and adds the loading overlay to root, next to the refresh layout.
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.addView(webView);
        refreshLayout.setEnabled(args.getBoolean(BundleBuilder.REFRESH_ENABLE, false));
        refreshLayout.setOnRefreshListener(this::refresh);
        root.addView(refreshLayout);
        presenter = new WebSitePresenter(getActivity(), webView);
        // The arguments travel as extras of a bare Intent because initialize reads only
        // intent.getExtras().
        presenter.initialize(new Intent().putExtras(args));
        return root;
    }

    private void refresh() {
        AbsHybrid hybrid = presenter.getHybrid();
        // If the activity is finishing when the page reports back, the result is dropped and the
        // spinner is not stopped.
        CompletionCallback<Boolean> done = new CompletionCallback<Boolean>(getActivity()) {
            @Override
            protected void onComplete(Boolean success) {
                refreshLayout.setRefreshing(false);
            }
        };
        // A true from doRefresh means the page took the refresh and will call done. Otherwise (no
        // Hybrid, or false) the page reloads and the spinner stops at once, without waiting for
        // the load.
        if (!(hybrid instanceof Hybrid) || !((Hybrid) hybrid).getRefreshEvent().doRefresh(done)) {
            presenter.reload();
            refreshLayout.setRefreshing(false);
        }
    }

    public AbsHybrid getHybrid() {
        // Null before onCreateView has created the presenter.
        return presenter == null ? null : presenter.getHybrid();
    }

    /** Back within the page's history, else leaves the screen. */
    public void goBack() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment's own onPause, the reverse of onResume's order.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The presenter destroys this WebView with the view; a later onCreateView builds a new
        // WebView and presenter.
        presenter.onDestroy();
        super.onDestroyView();
    }
}
