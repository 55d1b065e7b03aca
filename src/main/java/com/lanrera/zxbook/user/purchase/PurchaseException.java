package com.lanrera.zxbook.user.purchase;

/**
 * A purchase that could not be made. code: 1001 no answer, 1002 refused by the server (result holds
 * its answer), 1003 request failed, 1004 too few coins, 1005 welfare request failed.
 */
public class PurchaseException extends RuntimeException {
    public final int code;
    public final PurchaseResult result;

    public PurchaseException(int code) {
        this(code, null);
    }

    public PurchaseException(int code, PurchaseResult result) {
        super("purchase error " + code);
        this.code = code;
        this.result = result;
    }
}
