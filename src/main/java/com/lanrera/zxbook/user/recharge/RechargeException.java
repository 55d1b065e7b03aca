/*
 * Checked recharge error whose toString yields only its message.
 */
package com.lanrera.zxbook.user.recharge;

public class RechargeException extends Exception {
    public RechargeException(String msg) {
        super(msg);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
