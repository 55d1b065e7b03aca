package com.lanrera.zxbook.main;

import android.view.View;

/**
 * The shelf (书架) tab's view.
 */
public class ShelfTabView extends TabView {
    public ShelfTabView(View view) {
        super(view);
    }
}
