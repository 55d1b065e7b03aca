/*
 * Shows a confirm/cancel dialog from R.layout.zx_dislike_dialog and passes each button tap to a
 * DislikeListener. The listener field is read at tap time, so setListener works before or after
 * the dialog is shown; with no listener set, taps do nothing. Neither handler dismisses the
 * dialog, so the listener has to do that if it is wanted.
 */
package com.lanrera.android.ad.base.banner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.ad.base.R;

/**
 * 公共的不喜欢dialog
 * depend on： R.layout.zx_dislike_dialog
 */
public class DislikeDialog extends Dialog {
    private DislikeListener listener;

    public DislikeDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not applied; the
        // findViewById calls below only work after setContentView has run.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.zx_dislike_dialog, null);
        setContentView(root);
        TextView btnConfirm = findViewById(R.id.btn_confirm);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onConfirm();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onCancel();
            }
        });
    }

    public interface DislikeListener {
        void onConfirm();

        void onCancel();
    }

}
