/*
 * Keeps one state panel, a centred column holding a spinner and a text, as an extra full-size
 * child that covers the content when shown. Every show method goes through showState, which
 * attaches the panel if needed, brings it to the top, applies the light or dark colours and tags
 * it when taps should retry. hideState hides the panel, and hides the whole layout when the panel
 * is its only child; showState makes the layout visible again. The dark flag set by showDarkTheme
 * or showNightEmpty stays for later states until showLightTheme clears it.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

/**
 * Shows its children (the content) or, over them, one state: loading, empty or error. A tap on
 * the error state calls the RetryListener.
 */
public class StateLayout extends FrameLayout implements LoadingDialogTransformer.LoadingView {
    private final LinearLayout stateView;
    private final ProgressBar progressBar;
    private final TextView stateText;
    private RetryListener retryListener;
    private String emptyText;
    private boolean dark;

    public interface RetryListener {
        void onRetry();
    }

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // showEmpty() with no text uses this until setEmptyText replaces it.
        emptyText = context.getString(R.string.zx_state_empty);
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateView.addView(progressBar);
        stateView.addView(stateText);
        stateView.setVisibility(GONE);
        stateView.setOnClickListener(v -> {
            // The tag is RetryListener.class only while an error state shows, so taps on loading
            // or empty states never retry; an error tap with no retry listener set goes to
            // performClick as well.
            if (stateView.getTag() == RetryListener.class && retryListener != null) {
                retryListener.onRetry();
            } else {
                performClick(); // the layout's own listener (the reader's: its menu)
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so the panel sits above them.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A layout built in code is never inflated, so the panel is attached here instead; the
        // parent check stops a second add.
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnRetryClickListener(RetryListener listener) {
        this.retryListener = listener;
    }

    private void showState(boolean loading, String text, boolean retry) {
        if (stateView.getParent() == null) {
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Content added after the panel would otherwise cover it.
        stateView.bringToFront();
        applyColours();
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        stateText.setText(text);
        stateView.setTag(retry ? RetryListener.class : null);
        stateView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void showLoading() {
        showState(true, getContext().getString(R.string.zx_state_loading), false);
    }

    /**
     * Changes only the text; the spinner and the state shown stay as they are.
     */
    public void setProgressText(int textId) {
        stateText.setText(textId);
    }

    public void hideLoading() {
        // Only a loading state is closed here; an empty or error state stays up when loading ends.
        if (progressBar.getVisibility() == VISIBLE) {
            hideState();
        }
    }

    public void showEmpty() {
        showState(false, emptyText, false);
    }

    public void showEmpty(String text) {
        showState(false, text, false);
    }

    public void showEmpty(int iconRes, String text, int colorRes) {
        showState(false, text, false);
        // This colour stays on the text until applyColours runs again at the next state or theme
        // change.
        stateText.setTextColor(getResources().getColor(colorRes));
    }

    public void showNightEmpty() {
        dark = true;
        showEmpty();
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void showError() {
        showState(false, getContext().getString(R.string.zx_state_error), true);
    }

    public void showErrorMessage(String message) {
        showState(false, message, true);
    }

    public void showBookError() {
        showState(false, getContext().getString(R.string.zx_state_book_error), true);
    }

    @Override
    public void showContent() {
        hideState();
    }

    /** An overlay with no content of its own (the reader's) goes with its state, so taps reach what lies below. */
    public void hideState() {
        stateView.setVisibility(GONE);
        if (getChildCount() == 1 && stateView.getParent() == this) {
            setVisibility(GONE);
        }
    }

    public void reset() {
        hideState();
    }

    private void applyColours() {
        stateView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        stateText.setTextColor(dark ? Color.LTGRAY : Color.DKGRAY);
    }

    /** The light look, for the state shown now and the next ones. */
    public void showLightTheme() {
        dark = false;
        applyColours();
    }

    public void showDarkTheme() {
        dark = true;
        applyColours();
    }
}
