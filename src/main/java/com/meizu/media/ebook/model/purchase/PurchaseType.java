package com.meizu.media.ebook.model.purchase;

/**
 * Only RECHARGE orders are built without books; see PurchaseParams.getRechargeOrder.
 */
public enum PurchaseType {
    //全本购买
    TOTAL,
    //一次购买多本书
    BULK,
    //一次购买1本书的多个章节
    CHAPTERS,
    //一次购买一个章节
    SINGLE_CHAPTER,
    //充值
    RECHARGE
}
