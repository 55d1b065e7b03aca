// Stand-in for the Meizu common ContentToastLayout: a notice's text with an optional action button.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentToastLayout extends LinearLayout {
    private final TextView mText;
    private final TextView mAction;
    private int mType;

    public ContentToastLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xEE333333);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mAction = new TextView(context);
        mAction.setTextColor(0xFF4FC3F7);
        mAction.setVisibility(GONE);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** 0 text only, other values a text with an icon in the original; the text shows either way. */
    public void setToastType(int type) {
        mType = type;
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setActionText(CharSequence text) {
        mAction.setText(text);
        mAction.setVisibility(VISIBLE);
    }

    public void setActionClickListener(View.OnClickListener listener) {
        mAction.setOnClickListener(listener);
    }
}
