package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the home screen, whose hint cycles through hot words: a new hint fades in.
 */
public class HintAnimEditText extends EditText {
    public HintAnimEditText(Context context) {
        super(context);
    }

    public HintAnimEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeHintWithAnim(final String hint) {
        if (hint == null || hint.equals(String.valueOf(getHint()))) {
            return;
        }
        animate().alpha(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                setHint(hint);
                animate().alpha(1f).setDuration(150).start();
            }
        }).start();
    }
}
