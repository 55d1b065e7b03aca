/*
 * Support-library fragment that hosts the web page. createMe stores the page parameters in the
 * arguments bundle, and onCreateView inflates the layout and finds the WebView. onActivityCreated
 * then builds a WebSitePresenter and initializes it with those arguments, which loads the URL.
 * Every later lifecycle callback is forwarded to the presenter, so each one depends on
 * onActivityCreated having run.
 */
package com.meizu.compaign.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meizu.compaign.hybrid.HybridWebViewClient;
import com.meizu.flyme.media.lib.compaign.R;

public class V4WebSiteFragment extends Fragment {
    protected WebSitePresenter mPresenter;
    protected WebView mWebView;

    /**
     * Keys written here must match those read in onActivityCreated; setActionBar decides whether
     * the hybrid configures the action bar.
     */
    public static Fragment createMe(String url, boolean setActionBar, String actionBar, String
            title, String subTitle, String color, int supportFlag, String hybridClassName) {
        Fragment fragment = new V4WebSiteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("setActionBar", setActionBar);
        bundle.putString("actionBar", actionBar);
        bundle.putString("title", title);
        bundle.putString("subTitle", subTitle);
        bundle.putString("color", color);
        bundle.putInt("supportFlag", supportFlag);
        bundle.putString("hybridClassName", hybridClassName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment createMe(String url, boolean setActionBar, String actionBar, String
            title, String subTitle, String color, String hybridClassName) {
        // Defaults the support flags to SUPPORT_FLAG_ALL.
        return createMe(url, setActionBar, actionBar, title, subTitle, color, HybridWebViewClient.SUPPORT_FLAG_ALL, hybridClassName);
    }

    public static Fragment createMe(String url, boolean setActionBar, String actionBar, String
            title, String subTitle, String color) {
        // Also passes a null hybridClassName.
        return createMe(url, setActionBar, actionBar, title, subTitle, color, HybridWebViewClient.SUPPORT_FLAG_ALL, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_site_layout, container, false);
        // Kept in a field because the presenter is built later, in onActivityCreated, once the
        // activity exists.
        mWebView = (WebView) view.findViewById(R.id.web_container);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // A fragment made with new instead of createMe has no arguments and fails here.
        if (bundle == null) {
            throw new IllegalArgumentException("argument must not null");
        }
        mPresenter = new WebSitePresenter(getActivity(), mWebView);
        boolean setActionBar = bundle.getBoolean("setActionBar", false);
        String actionBar = bundle.getString("actionBar");
        String title = bundle.getString("title");
        String subTitle = bundle.getString("subTitle");
        String color = bundle.getString("color");
        String url = bundle.getString("url");
        String hybridClassName = bundle.getString("hybridClassName");
        // Falls back to SUPPORT_FLAG_ALL only when the key is absent; createMe always writes it.
        int supportFlag = bundle.getInt("supportFlag", HybridWebViewClient.SUPPORT_FLAG_ALL);
        mPresenter.initialize(setActionBar, actionBar, title, subTitle, color, url, supportFlag, hybridClassName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like back by going through the hybrid.
        if (item.getItemId() == android.R.id.home) {
            mPresenter.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does not call super, so only the presenter sees the result.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment's own pause handling; resume runs in the
        // opposite order.
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Tied to the view's lifetime, which matches where the WebView was obtained.
        mPresenter.onDestroy();
        super.onDestroyView();
    }
}
