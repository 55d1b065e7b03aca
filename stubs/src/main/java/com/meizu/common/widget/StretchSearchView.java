// Stand-in for the Meizu common StretchSearchView: the Flyme search box that stretches open and shortens shut.
// Only its two animation listener interfaces are used (the old search screen implements them).
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class StretchSearchView extends LinearLayout {

    public interface StretchAnimationListener {
        void onStetchAnimationStart(View view);

        void onStetchAnimationUpdate(View view, float value);

        void onStetchAnimationEnd(View view);
    }

    public interface ShortenAnimationListener {
        void onShortenAnimationStart(View view);

        void onShortenAnimationUpdate(View view, float value);

        void onShortenAnimationEnd(View view);
    }

    public StretchSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
