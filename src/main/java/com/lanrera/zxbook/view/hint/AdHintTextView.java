package com.lanrera.zxbook.view.hint;

import android.content.Context;
import android.widget.TextView;

/**
 * The text an ad slot shows while it holds no ad (the reader's bottom banner).
 */
public class AdHintTextView extends TextView {
    public AdHintTextView(Context context) {
        super(context);
    }
}
