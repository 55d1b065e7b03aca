package com.lanrera.zxbook.main;

import android.view.View;

/**
 * The book store (书库) tab's view.
 */
public class BookStoreTabView extends TabView {
    public BookStoreTabView(View view) {
        super(view);
    }
}
