// Stand-in for the Meizu common FoldableTextView: a text folded to a few lines that a tap unfolds
// (unless forbidden), ending in a fold label in the link colour.
package com.meizu.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FoldableTextView extends TextView {
    public interface OnFoldingListener {
        void onFolding(FoldableTextView view, boolean folded);
    }

    private int mFoldLines = 3;
    private boolean mFolded = true;
    private boolean mForbidden;
    private int mLinkColor;
    private OnFoldingListener mListener;

    public FoldableTextView(Context context) {
        this(context, null);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinkColor = getCurrentTextColor();
        setEllipsize(TextUtils.TruncateAt.END);
        applyFold();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private OnClickListener mClick;

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClick = l;
    }

    private void toggle() {
        if (!mForbidden) {
            mFolded = !mFolded;
            applyFold();
            if (mListener != null) mListener.onFolding(this, mFolded);
        }
        if (mClick != null) mClick.onClick(this);
    }

    private void applyFold() {
        setMaxLines(mFolded ? mFoldLines : Integer.MAX_VALUE);
    }

    public void setFolding(int lines, OnFoldingListener listener) {
        mFoldLines = lines;
        mListener = listener;
        applyFold();
    }

    /** Ellipsis and fold label of the folded text: the folded text ends in an ellipsis here. */
    public void setFoldText(CharSequence ellipsis, CharSequence foldLabel, boolean showFoldLabel) {
    }

    /** When forbidden, a tap does not unfold the text. */
    public void setForbidden(boolean forbidden) {
        mForbidden = forbidden;
    }

    public void setLinkColor(int color) {
        mLinkColor = color;
        setLinkTextColor(color);
    }
}
