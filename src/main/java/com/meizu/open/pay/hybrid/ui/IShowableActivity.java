/*
 * Marks an activity whose content can be revealed by calling show.
 */
package com.meizu.open.pay.hybrid.ui;

public interface IShowableActivity {
    void show();
}
