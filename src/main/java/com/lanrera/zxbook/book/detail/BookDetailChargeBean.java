/*
 * Carries a book's details and pricing as a service bean. It answers three questions: whether
 * reading is free, whether the task limited-free offer applies, and whether the subsidy offer
 * applies to a given user.
 */
package com.lanrera.zxbook.book.detail;

import android.support.annotation.IntDef;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.user.account.UserInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Details and price of a book. payType: free, by_book, by_chapter; discountType: limited_free,
 * limited_discount (discountRate in percent). bookType: 0 normal, 1 free for subsidy users, 2 free.
 */
@ServiceBean
public class BookDetailChargeBean {
    /**
     * Limits bookType to 0, 1 or 2 in source checks only. With source retention nothing is checked
     * at run time.
     */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public long id;
    public String name;
    public String author;
    public String coverUrl;
    public String bookMark;
    public int wordCount;
    public String ranking;
    public String readingCount;
    public String category;
    public String shelfStatus;
    public String customDesc;
    public String introduction;
    public String moreInfo;
    public long lastUpdateTime;
    public String latestChapterTitle;
    public int endStatus;
    public String payType;
    public String discountType;
    public int discountRate;
    public String originPriceString;
    public String discountPriceString;
    public int totalPrice;
    public int lastChapterInBookIdx;
    public boolean buyDisabled;
    public boolean taskLimitFree;
    public String mediaType;
    public String cpId;
    @Type
    public int bookType;

    @Type
    public int getBookType() {
        return bookType;
    }

    /**
     * Either field alone makes the book free. A limited_discount book is not counted, whatever its
     * discountRate.
     */
    public boolean isFreeBook() {
        return "free".equals(payType) || "limited_free".equals(discountType);
    }

    public boolean supportTaskLimitFree() {
        return taskLimitFree;
    }

    /**
     * All three conditions must hold: bookType 1, a non-null user and that user's subsidy flag.
     * For example, bookType 2 gives false even for a subsidy user.
     */
    public boolean supportSubsidy(UserInfo userInfo) {
        return bookType == 1 && userInfo != null && userInfo.subsidy;
    }
}
