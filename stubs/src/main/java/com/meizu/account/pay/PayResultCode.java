// Stand-in for the Flyme account pay SDK's PayResultCode: result codes of a payment (0 paid).
package com.meizu.account.pay;

public class PayResultCode {
    public static final int SUCCESS = 0;
    public static final int CANCELED = 1;
    public static final int FAILED = 2;
    public static final int SERVICE_EXCEPTION = 100;

    private PayResultCode() {
    }

    /** A service error code as a pay result: 0 would read as paid, so it becomes a failure. */
    public static int fixCode(int code) {
        return code == SUCCESS ? FAILED : code;
    }
}
