/*
 * Holds the app's shared int codes for pay types, join sources, sale state, book kinds, chapter
 * charging, free types, entry points, providers, serial state, payment kinds, auto-buy failures
 * and coupons. Several groups reuse the same numbers (for example ON_SALE, SHELF_JOIN and
 * CHAPTER_CHARGE are all 1), so a value means something only together with the field it came from.
 * The one mutable member is the static PAGING_READY flag. getPayTypeFromPurchaseType maps a
 * PurchaseType onto the PAY_TYPE codes.
 */
package com.meizu.media.ebook.util;

import com.meizu.media.ebook.model.purchase.PurchaseType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EBookStatus {
    /**
     * Kept only in source and dropped at compile time. It declares no elements, so it labels
     * PAY_TYPE values without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PAY_TYPE {
    }

    /**
     * The values that getPayTypeFromPurchaseType can return: 0 for a single chapter, 1 for a whole
     * book, 2 for several chapters.
     */
    public static final int PAY_TYPE_CHAPTER = 0;
    public static final int PAY_TYPE_TOTAL = 1;
    public static final int PAY_TYPE_MULTI_CHAPTER = 2;

    public static final String SHOWED_FREELIMIT_DOWNLOAD_TIP = "showed_free_limit_download_tip";
    public final static int AUTO_JOIN = 0;//自动加入
    public final static int SHELF_JOIN = 1;//主动加入
    public final static int ON_SALE = 1;//销售中
    public final static int OFF_THE_SHELF = 0;//已下架
    public final static int MAGAZINE = 2;
    public final static int LOCALBOOK = 3;
    public final static int AUTO_BUY = 4;
    public final static int GIRL_TYPE = 2;
    public static final int BOY_TYPE = 1;
    public final static int PUBLISH_TYPE = 3;
    public final static int CHAPTER_FREE = 0;//章节免费
    public final static int CHAPTER_CHARGE = 1;//付费
    public final static int FREE_TYPE_NOT_FREE = 0;
    public final static int FREE_TYPE_FREE = 1;
    public final static int FREE_TYPE_VIP_FREE = 2;
    public final static int FREE_TYPE_FREE_LIMIT = 3;
    public static final int CATALOG_BUTTON = 3;//目录按钮
    public static final int READING_PAGE = 1;//阅读页面
    public static final int DOWNLOAD_BUTTON = 2;//下载按钮
    public static final int PROVIDER_CHINESE_ALL = 1;
    public static final int PROVIDER_MEIZU = 100;
    /**
     * A static, non-final flag. Any code can change it, and every reader shares the one value for
     * the life of the process.
     */
    public static boolean PAGING_READY = false;
    public static final int CP_CHINESE_ALL = 1;
    public static final int CP_CHINA_READING = 2;
    public static final int CP_DANG_DANG = 3;
    public static final int SERIALIZED = 1; //已完结
    public static final int SERIALIZING = 0;//连载中
    public static final int CASH_PAY = 1;
    public static final int FREE_READ = 2;
    public static final int LOGIN_SEVEN = 3; //登陆用户满七天
    /**
     * Server failure codes for automatic buying fall in 120010 to 120015. No constant here is
     * defined for 120011.
     */
    public static final int AUTO_BUY_FAILED_AGREEN_NOT_EXIST = 120010;//未签用签约 需要走签约流程
    public static final int AUTO_BUY_FAILED_AGREEMT_INVALID = 120012;//签约失效 需要走解约流程，再签约
    public static final int AUTO_BUY_FAILED_DUT_CLOSED = 120013;//到期了
    public static final int AUTO_BUY_FAILED_DUT_EXTEED = 120014;//欠费
    public static final int AUTO_BUY_FAILED_INSUFFICIENT_BALANCE = 120015;//余额不足

    public static final int COUPON_STATUS_AVAILABLE = 2;//可使用状态，在可领取（未领取）时也为该状态
    public static final int COUPON_STATUS_LOCK = 3;//锁定状态（添加到购物车，但未提交）
    public static final int COUPON_STATUS_USED = 4;//已使用状态
    public static final int COUPON_STATUS_EXPIRDE = 5;//过期状态

    public static final int COUPON_FEE_TYPE_REDUCE = 1;//减免金额
    public static final int COUPON_FEE_TYPE_DISCOUNT = 2;//折扣

    /**
     * SINGLE_CHAPTER maps to 0 and CHAPTERS maps to 2. Every other PurchaseType falls to the
     * default and gives 1. A null argument throws NullPointerException, because a switch on a null
     * enum does.
     */
    public static int getPayTypeFromPurchaseType(PurchaseType purchaseType){
        switch (purchaseType){
            case SINGLE_CHAPTER:
                return PAY_TYPE_CHAPTER;
            case CHAPTERS:
                return PAY_TYPE_MULTI_CHAPTER;
            default:
                return PAY_TYPE_TOTAL;
        }
    }
}
