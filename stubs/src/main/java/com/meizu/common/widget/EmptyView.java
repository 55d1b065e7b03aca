// Stand-in for the Meizu common EmptyView: an image over a title, shown where a list or page is empty.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends LinearLayout {
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mSummary;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSummary = new TextView(context);
        mSummary.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mSummary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }
}
