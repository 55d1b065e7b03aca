package com.meizu.nowpay_sdk;

public final class R {
}
