package com.lanrera.zxbook.main.exit;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/**
 * The main screen as ExitManager sees it.
 */
public interface ExitListener {
    void onPageIdChanged(long pageId);

    void switchToWelfare();

    void onRecommendDialogShow(RecommendDialogBean bean);

    void unregisterExitListener();
}
