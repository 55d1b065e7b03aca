package com.lanrera.zxbook.main;

import android.view.View;

/**
 * The welfare (福利) tab's view.
 */
public class WelfareTabView extends WelfareTabBase {
    public WelfareTabView(View view) {
        super(view);
    }
}
