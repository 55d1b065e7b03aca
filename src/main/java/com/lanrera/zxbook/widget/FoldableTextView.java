package com.lanrera.zxbook.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text folded to three lines; a tap unfolds it and another folds it again.
 */
public class FoldableTextView extends AppCompatTextView {
    private static final int FOLDED_LINES = 3;
    private boolean folded = true;

    public FoldableTextView(Context context) {
        this(context, null);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(v -> {
            folded = !folded;
            setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
        });
    }
}
