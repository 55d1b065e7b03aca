package com.lanrera.zxbook.common.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers the share platforms; a tap hands the chosen one to the listener.
 */
public class ShareDialog extends Dialog {
    private ShareListener2 listener;

    public ShareDialog(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (final SharePlatform platform : SharePlatform.values()) {
            TextView item = new TextView(context);
            item.setText(platform.titleRes);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShare(platform);
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setShareListener(ShareListener2 listener) {
        this.listener = listener;
    }
}
