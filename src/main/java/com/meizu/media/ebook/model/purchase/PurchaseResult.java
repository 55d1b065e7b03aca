/*
 * Mutable state passed through a purchase flow: params, a code starting at 200, order details, an
 * order status starting UNKNOWN, and the trade number.
 */
package com.meizu.media.ebook.model.purchase;

import com.meizu.media.ebook.common.enums.OrderStatus;
import com.meizu.media.ebook.model.serverapi.Pay;

class PurchaseResult {
    PurchaseParams params;
    int code = 200;
    Pay.OrderDetail orderDetail;
    OrderStatus orderStatus = OrderStatus.UNKNOWN;
    String outTradeNo;
}
