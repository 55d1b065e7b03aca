// Stand-in for the Meizu common LoadingTextView (an animated "loading" label): a TextView.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadingTextView extends TextView {
    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
