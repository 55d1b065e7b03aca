package com.meizu.nowpay_sdk_wrapper;

public final class R {
    public static final class string {

        public static final int pay_base_channel_access_server_error = 2131362563;
        public static final int pay_base_channel_pay_fail = 2131362564;
        public static final int pay_base_channel_pay_success = 2131362565;
        public static final int pay_base_channel_pay_unknown_error = 2131362566;
    }
}
