/*
 * Common contract for a ready ad: show it in an activity, or cancel it.
 */
package com.lanrera.zxbook.reader.ad.presenter;

import android.support.v4.app.FragmentActivity;

public interface AdPresenter {
    void show(FragmentActivity context);
    void cancel();
}
