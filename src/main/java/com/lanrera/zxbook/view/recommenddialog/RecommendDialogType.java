/*
 * Lists the recommendation dialog kinds, each with the numeric id the server sends as windowType,
 * a string key and an enabled flag.
 */
package com.lanrera.zxbook.view.recommenddialog;

public enum RecommendDialogType {
    //new user gift
    NEW_USES_GIFT(1, "new_user_gift", false),
    //recommend picture services
    PICTURE_SERVICE(2, "recommend_picture", true),
    //recommend books
    RECOMMEND_BOOK(3, "recommend_book", true),
    FREE(4, "free", false),
    SUBSIDY(6, "subsidy", true),
    CHARGE(8, "charge", true),
    LOTTERY(9, "lottery", true),
    FREE_RECEIVE_SUCCESS(12, "free_receive_success", true),
    AD_DIALOG(13, "ad_dialog", true);

    private int id;
    private String key;
    private boolean enabled;

    RecommendDialogType(int id, String key, boolean enabled) {
        this.id = id;
        this.key = key;
        this.enabled = enabled;
    }

    /**
     * Maps ids case by case rather than scanning values(); ids without a case, such as 5 or 7,
     * give null, which the loader logs and skips, so a new constant also needs a case here.
     */
    public static RecommendDialogType fromId(int id) {
        switch (id) {
            case 1:
                return NEW_USES_GIFT;
            case 2:
                return PICTURE_SERVICE;
            case 3:
                return RECOMMEND_BOOK;
            case 4:
                return FREE;
            case 6:
                return SUBSIDY;
            case 8:
                return CHARGE;
            case 9:
                return LOTTERY;
            case 12:
                return FREE_RECEIVE_SUCCESS;
            case 13:
                return AD_DIALOG;
            default:
                return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
