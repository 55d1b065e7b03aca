/*
 * Adapts a RecommendDialogHelper to FloatWidget.RecommendDialogListener, so each recommend-dialog
 * action from the widget goes straight to showRecommendDialog with the same bean. Instances come
 * only from create, because the constructor is private.
 */
package com.lanrera.zxbook;

import com.lanrera.zxbook.view.FloatWidget;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;

final class RecommendDialogForwarder implements FloatWidget.RecommendDialogListener {
    private final RecommendDialogHelper helper;

    private RecommendDialogForwarder(RecommendDialogHelper helper) {
        this.helper = helper;
    }

    static FloatWidget.RecommendDialogListener create(RecommendDialogHelper helper) {
        return new RecommendDialogForwarder(helper);
    }

    @Override
    public void onRecommendDialogAction(RecommendDialogBean bean) {
        helper.showRecommendDialog(bean);
    }
}
