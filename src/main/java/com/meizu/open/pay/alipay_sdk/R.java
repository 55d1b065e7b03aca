package com.meizu.open.pay.alipay_sdk;

public final class R {
}
