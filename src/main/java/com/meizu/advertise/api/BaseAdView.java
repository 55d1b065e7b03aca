/*
 * An abstract frame that gets its proxy from a subclass hook during construction, then forwards
 * attach, detach, release, clicks and type queries to it. It registers itself as its own click
 * listener and keeps any outside listener in a separate field.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.advertise.proxy.BaseAdViewProxy;

abstract class BaseAdView<T extends BaseAdViewProxy> extends FrameLayout
        implements View.OnClickListener {

    protected T mAdView;

    public BaseAdView(Context context, String adUnitId) {
        // -1 is passed when no timeout is given, and null when no listener is given.
        this(context, adUnitId, -1, null);
    }

    public BaseAdView(Context context, String adUnitId, long timeout) {
        this(context, adUnitId, timeout, null);
    }

    public BaseAdView(Context context, String adUnitId, AdListener listener) {
        this(context, adUnitId, -1, listener);
    }

    public BaseAdView(Context context, String adUnitId, long timeout, AdListener listener) {
        super(context);
        // Calls super so that the overriding setOnClickListener below does not store this frame as
        // the outside listener.
        super.setOnClickListener(this); // Rewrite onClick
        mAdView = instanceBaseAdView(context, adUnitId, timeout, listener);
    }

    protected abstract T instanceBaseAdView(Context context, String adUnitId, long timeout, AdListener listener);

    public BaseAdView(Context context, AdData data) {
        this(context, data, null);
    }

    public BaseAdView(Context context, AdData data, AdListener listener) {
        super(context);
        super.setOnClickListener(this); // Rewrite onClick
        mAdView = instanceBaseAdView(context, data, listener);
    }

    protected abstract T instanceBaseAdView(Context context, AdData data, AdListener listener);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAdView.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAdView.onDetachedFromWindow();
    }

    public void release() {
        mAdView.release();
    }

    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only records the outside listener; the view's real listener stays this frame, so onClick
        // always runs.
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        mAdView.onClick();
        if (clickListener != null) { // 先通知广告，再回调外部监听
            clickListener.onClick(v);
        }
    }

    public int getStyleType() {
        return mAdView.getStyleType();
    }

    public int getInteractionType() {
        return mAdView.getInteractionType();
    }
}
