/*
 * Wraps a web view with a loading overlay and an empty view for network problems, and switches
 * which of them is visible. startLoading shows the overlay and stopLoading reveals the web view.
 * showNoNetwork and showNetworkError show the empty view with an icon, a title and the click
 * listener stored earlier, so the matching setter must be called first. The fraction getters and
 * setters express position as a share of the view's own size, for use as animated properties.
 */
package com.meizu.open.pay.hybrid.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.open.pay.hybrid.BaseWebView;
import com.meizu.pay_hybrid.R;

public class HybridView extends FrameLayout {

    private BaseWebView webView;
    private View progressWhole;
    private TextView progressText;
    private EmptyView emptyView;

    private View.OnClickListener networkErrorClickListener;
    private View.OnClickListener noNetworkClickListener;

    public HybridView( Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View container = inflate(getContext(), R.layout.open_pay_hybrid_view_layout, this);
        webView = (BaseWebView) container.findViewById(R.id.webview);
        webView.initWebViewSettings();
        // Returning true consumes every long press, so the web view's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick( View arg0) {
                return true;
            }
        });
        progressWhole = container.findViewById(R.id.progress_whole);
        progressText = (TextView) progressWhole.findViewById(R.id.progress_text);
        // The overlay and the empty view start hidden.
        progressWhole.setVisibility(View.GONE);
        emptyView = (EmptyView) container.findViewById(R.id.empty_view);
        emptyView.setTitleColor(Color.GRAY);
        emptyView.setVisibility(GONE);
    }

    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * Detaches the web view before releasing it, then clears the remaining children.
     */
    public void destroy() {
        if (webView != null) {
            removeView(webView);
            webView.release();
        }
        removeAllViews();
    }

    public void startLoading() {
        startLoading(getResources().getString(R.string.msg_loading));
    }

    public void startLoading(String tip) {
        progressText.setText(tip);
        progressWhole.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void stopLoading() {
        progressWhole.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showNoNetwork() {
        progressWhole.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        emptyView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
        emptyView.setTitle(getResources().getString(R.string.mz_wif_setting_dialog_message));
        // The listener is read now; a later setter call affects only the next showNoNetwork.
        emptyView.setOnClickListener(noNetworkClickListener);
        emptyView.setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        progressWhole.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        emptyView.setImageResource(R.drawable.mz_ic_empty_view_refresh);
        emptyView.setTitle(getResources().getString(R.string.network_error_to_refresh));
        emptyView.setOnClickListener(networkErrorClickListener);
        emptyView.setVisibility(VISIBLE);
    }

    public void setNoNetworkClickListener( View.OnClickListener listener) {
        noNetworkClickListener = listener;
    }

    public void setNetworkErrorClickListener( View.OnClickListener listener) {
        networkErrorClickListener = listener;
    }

    public boolean isWebEnable(){
        // False only while the no-network or error view is shown.
        return emptyView.getVisibility() != VISIBLE;
    }

    public float getYFraction() {
        final int height = getHeight();
        // A zero height returns 0 instead of dividing by zero; with a height of 800 and a y of 400
        // the result is 0.5.
        return (height == 0) ? 0 : getY() / height;
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        // setYFraction(1f) with a height of 800 puts the view at y 800, one full height down;
        // before layout the height is 0 and y is reset to 0.
        setY((height > 0) ? (yFraction * getHeight()) : 0);
    }

    public float getXFraction() {
        final int width = getWidth();
        return (width == 0) ? 0 : getX() / width;
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Same rule along x, using the width.
        setX((width > 0) ? (xFraction * getWidth()) : 0);
    }
}
