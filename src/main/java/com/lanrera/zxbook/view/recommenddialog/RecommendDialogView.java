/*
 * Lets a screen that hosts recommendation dialogs supply its fragment manager and context, and
 * show a given dialog bean.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public interface RecommendDialogView {
    FragmentManager getSupportFragmentManager();

    Context getContext();

    void showDialog(RecommendDialogBean bean);
}
