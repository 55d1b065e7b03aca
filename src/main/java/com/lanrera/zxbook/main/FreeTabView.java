package com.lanrera.zxbook.main;

import android.view.View;

/**
 * The free (免费) tab's view.
 */
public class FreeTabView extends TabView {
    public FreeTabView(View view) {
        super(view);
    }
}
