// Stand-in for the Meizu Alipay channel wrapper: the Alipay SDK is not here, so no Alipay channel is
// registered with the pay channels.
package com.meizu.alipay_sdk_wrapper;

public class AlipayFactory {
    private AlipayFactory() {
    }

    public static void init() {
    }
}
