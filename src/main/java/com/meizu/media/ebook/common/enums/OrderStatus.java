package com.meizu.media.ebook.common.enums;

public enum OrderStatus {
    UNKNOWN,                // 未定义
    SUCCEED,                // 成功
    FAILED,                 // 失败
    RECHARGE,               // 余额不足需要充值
    CHANGED,                // 价格有改动
    CHECK                   // 订单风控
}
