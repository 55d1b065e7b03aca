/*
 * Builds its content in code as a horizontal row holding a spinner and a text, and turns off
 * cancelling, so the dialog stays open until the code dismisses it. As a LoadingView it shows on
 * showLoading and dismisses on showContent. show(int) and showTip(int) set the text and the
 * spinner's visibility before showing, so each of them sets the whole look afresh.
 */
package com.lanrera.zxbook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small non-cancelable dialog with a spinner and a text, shown while a request runs.
 */
public class LoadingDialog extends Dialog implements LoadingDialogTransformer.LoadingView {
    private final TextView text;
    private final ProgressBar progress;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels, used for the outer padding and the gap before the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        root.addView(progress);
        root.addView(text);
        setContentView(root);
    }

    public void setMessage(int messageRes) {
        text.setText(messageRes);
    }

    public void show(int messageRes) {
        text.setText(messageRes);
        progress.setVisibility(ProgressBar.VISIBLE);
        show();
    }

    /**
     * The text alone, without the spinner: a result the user should read.
     */
    public void showTip(int messageRes) {
        text.setText(messageRes);
        progress.setVisibility(ProgressBar.GONE);
        show();
    }

    @Override
    public void showLoading() {
        // Keeps the current text and spinner visibility, so after showTip the spinner stays
        // hidden.
        show();
    }

    @Override
    public void showContent() {
        dismiss();
    }
}
