package com.lanrera.zxbook.reader.purchase;

/**
 * What the purchase bar and its dialogs ask of the reader: buy, recharge, use a coupon or welfare,
 * the batch discount, go on reading.
 */
public interface PurchaseListener {
    void onBuyChapter();

    void onBuyChapterDiscount();

    void onBuyWelfare();

    void onRechargeWelfare();

    void onBuyCouponClick();

    void onRechargeClick();

    void onWelfareShow();

    void buyRecommend(int price);

    void onRechargeAndBuy();

    void onRechargeAndRead();

    void onContinue();

    void onJumpToChapter();

    void onJumpAppTextClick();

    void refreshAll();

    void refreshCredits();

    void showRecommendDiscount(RecommendDiscount discount);

    RecommendDiscount buildBatchDiscount();

    void buyRecommendDiscount(RecommendDiscount discount);
}
