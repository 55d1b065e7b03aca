package com.lanrera.zxbook.main;

import android.view.View;

/**
 * The featured (精选) tab's view.
 */
public class ChoicenessTabView extends TabView {
    public ChoicenessTabView(View view) {
        super(view);
    }
}
