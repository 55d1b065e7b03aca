/*
 * Callback interface through which a purchase reports success, a required confirmation, auto-buy
 * outcomes, a coded failure, or an exception message; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.meizu.media.ebook.model.purchase;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface PurchaseListener {
    void onSuccess(PurchaseType type, List<Long> ids, boolean hasPaidPart, String orderNo);

    void needConfirm(int type, int price, int bookPrice);

    //自动购买失败
    void onAutoBuyFailed(long userID, long bookID, int errorCode);

    //自动购买成功
    void onAutoBuySuccess(long userID, long bookID, String orderID);

    void onFailed(int errorCode, String errorMessage);

    void onException(String errorMessage);
}
