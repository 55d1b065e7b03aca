/*
 * Result codes passed to IResultListener.onResult; the pay paths in OpenPaySDK use a literal 3 for
 * both parameter and too-fast errors.
 */
package com.meizu.open.pay.sdk;

public class ActionResultCode {

    public static final int RESULT_CODE_SUCCESS = 0;

    public static final int RESULT_CODE_CANCEL = 1;

    public static final int RESULT_CODE_INVOKE_TOO_FAST = 2;

    public static final int RESULT_CODE_INVOKE_PARAM_ERROR = 3;

    public static final int RESULT_CODE_NATIVE_SIGN_CHECK_ERROR = 4;

}
