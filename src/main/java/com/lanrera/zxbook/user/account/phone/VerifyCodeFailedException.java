package com.lanrera.zxbook.user.account.phone;

/**
 * The server did not send the SMS code.
 */
public class VerifyCodeFailedException extends Exception {
}
