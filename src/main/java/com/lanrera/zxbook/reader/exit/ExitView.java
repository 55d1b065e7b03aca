package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.reader.model.BookModel;

/**
 * The reader's exit offer: on back it may show a retention dialog (redeem, new-user or book offers,
 * recharge) once per reading; a purchase or recharge started meanwhile is remembered.
 */
public interface ExitView {
    void loadDialogData();

    void onRechargeTriggered();

    void setBalanceEnough(boolean balanceEnough);

    void reload();

    /** True when the dialog was shown (the back press is used up). */
    boolean tryShowDialog();

    void dismissDialog();

    void onWindowClick(ExitWindowItem item);

    void onRechargeClick(ExitWindowItem item, PayType payType);

    void chargeFinished(boolean success);

    void onExitReader(boolean redeemShown);

    void onBookLoaded(BookModel bookModel);
}
