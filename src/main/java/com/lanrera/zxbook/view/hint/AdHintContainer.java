package com.lanrera.zxbook.view.hint;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The hint views of ad slots; clear takes them off the screen.
 */
public class AdHintContainer {
    private final List<View> hints = new ArrayList<>();

    public void addHint(View hint) {
        hints.add(hint);
    }

    public void clear() {
        for (View hint : hints) {
            if (hint.getParent() instanceof ViewGroup) {
                ((ViewGroup) hint.getParent()).removeView(hint);
            }
        }
        hints.clear();
    }
}
