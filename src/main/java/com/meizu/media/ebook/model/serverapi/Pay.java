/*
 * Describes the payment API: the Retrofit OrderService for settling and buying cart books, whole
 * books and chapters, reading the book-coin balance, and creating and checking recharge orders. It
 * also holds the response models and path, parameter-name and HTTP-method constants. The
 * settlement and charge-info responses carry signNonce and sign fields, and the buy calls take
 * parameters with the same names alongside the amounts. CartOrderInfo and OrderStatus build
 * absolute HTTPS OAuth URLs through the inherited builders.
 */
package com.meizu.media.ebook.model.serverapi;

import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.HttpResult;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class Pay extends BaseServerApi {

    /**
     * These status values lie outside the ResultCode ranges, although 999 equals
     * ResultCode.BUY_RESULT_CODE.
     */
    public static final int STATUS_CODE_LACK_OF_BALANCE_RECONFIRM = 888;
    public static final int STATUS_CODE_PAY_SUCCESS_BUT_OFFSHELF = 999;

    // define internal
    public static final String PATH_BUY_GET_INFO  = "/need/pay/amount/get";

    public static class MyBookCoins {
        public int partialCurrency;
        public int totalCurrency;
    }

    public static class WholePurchasedBooks {
        public String signNonce;
        public String sign;
        public Long[] ids;
    }

    /**
     * Returned by getTotalOrderInfo for one book. buyWholeBook takes parameters named like these
     * fields: sign_nonce, sign, need_amount, book_price and pay_price.
     */
    public static class TotalBookPaymentInfo {
        public String signNonce;
        public String sign;
        public int needAmount;      // amount that needs to be paid
        public int bookPrice;       // total book price of current book
        public int leftCurrency;
        public int cutPriceTotal;
        public int fullPriceTotal;
        public int payPrice;
    }

    /**
     * 创建书币充值订单
     */
    public static final String PATH_CREATE_RECHARGE_ORDER = "/recharge/order/create";
    /**
     * 查询书币充值订单状态
     */
    public static final String PATH_CHECK_RECHARGE_ORDER_STATUS = "/recharge/order/check";


    //==========================================================================
    // 购买购物车中整本的接口
    public static class CartOrderInfo {
        /**
         * METHOD and the PARAM_ names describe the same settlement request as
         * OrderService.getCartOrderInfo, and Value has the same fields as CartOrderResult.
         */
        public static final HttpMethod METHOD = HttpMethod.GET;
        public static final String PARAM_BID = "bids";
        public static final String PARAM_SIGN_NO = "sign_nonce";
        public static final String PARAM_SIGN = "sign";

        public static class Value {
            public String signNonce;
            public String sign;
            public int bookPrice;
            public int leftCurrency;
            public int needAmount;
        }

        public static String getUrl() {
            // Yields the HTTPS OAuth base with "/v1/oauth" followed by "/buy/settlement_info", the
            // same path as PATH_CART_ORDER_DETAIL.
            return makeHttpsOauthUrl("/buy/settlement_info");
        }
    }

    public static class CartOrderResult {
        public String signNonce;
        public String sign;
        public int bookPrice;
        public int leftCurrency;
        public int needAmount;
    }

    public static class OrderCheckResult {
        public String signNonce;
        public String sign;
        public int leftCurrency;
        public int result;
        public int errorCode;
        public String orderId;
    }

    /**
     * The endpoint paths have no leading slash, so Retrofit resolves them under the base URL's
     * path rather than at the host root.
     */
    public interface OrderService {
        @GET("buy/settlement_info")
        Observable<HttpResult<CartOrderResult>> getCartOrderInfo(@Query("bids") String ids, @Query("sign_nonce") String signNonce,
                                                         @Query("sign") String sign);

        /**
         * This POST sends the nonce and signature as query parameters like the settlement call,
         * and the payPrice argument goes out under the name need_amount.
         */
        @POST("buy/cart_books")
        Observable<HttpResult<OrderInfo>> buyCartBooks(@Query("bids") String ids, @Query("need_amount") long payPrice, @Query("book_price") long bookPrice,
                                                       @Query("sign_nonce") String signNo, @Query("sign") String sign);


        @GET("buy/charge_info")
        Observable<HttpResult<TotalBookPaymentInfo>> getTotalOrderInfo(@Query("bid") long bookId, @Query("sign_nonce") String signNo,
                                                                       @Query("sign") String sign);

        @POST("buy/whole_book")
        Observable<HttpResult<OrderInfo>> buyWholeBook(@Query("sign") String sign, @Query("bid") long bookId,
                                                       @Query("pay_price") long payPrice, @Query("need_amount") long needAmount,
                                                       @Query("book_price") long bookPrice, @Query("sign_nonce") String signNo);

        /**
         * Form-encoded, so the fields travel in the request body, and is_auto is sent as the text
         * "true" or "false".
         */
        @FormUrlEncoded
        @POST("buy/chapter")
        Observable<HttpResult<OrderInfo>> buyChapters(@Field("sign") String sign, @Field("cids") String cids,
                                                     @Field("bid") long bookId, @Field("is_auto") boolean isAuto,
                                                     @Field("sign_nonce") String signNo);

        @GET("user/purchase/whole_paid/ids")
        Observable<HttpResult<WholePurchasedBooks>> getFullPurchasedBooks(@Query("id") long userId, @Query("sign") String sign);

        /**
         * Returns a Retrofit Call instead of an Observable, so the caller must run it with execute
         * or enqueue.
         */
        @GET("user/book/currency")
        Call<HttpResult<MyBookCoins>> getMyBookCoins();

        @GET("recharge/order/check")
        Observable<HttpResult<OrderCheckResult>> checkOrder(@Query("id") String orderId, @Query("sign_nonce") String signNo, @Query("sign") String sign);

        /**
         * Within OrderService, only this call and getFullPurchasedBooks take the user ID. No sign
         * nonce is sent with it.
         */
        @POST("recharge/order/create")
        Observable<HttpResult<OrderDetail>> genRechargeOrder(@Query("sign") String sign, @Query("id") long userId,
                                                             @Query("price") int price, @Query("recharge_currency_amount") int buyCoins,
                                                             @Query("present_currency_amount") int giftCoins);
    }

    //==========================================================================
    // 查询单本的订单状态
    public static class OrderStatus {
        public static final HttpMethod METHOD = HttpMethod.POST;

        public static String getUrl() {
            // PATH_CHECK_ORDER_STATUS is declared further down. Because it is a compile-time
            // String constant, the declaration order does not matter.
            return makeHttpsOauthUrl(Pay.PATH_CHECK_ORDER_STATUS);
        }

        public static String getRechargeUrl() {
            return makeHttpsOauthUrl(PATH_CHECK_RECHARGE_ORDER_STATUS);
        }

        public static final String PARAM_ID = "id";
        public static final String PARAM_SIGN_NO = "sign_nonce";
        public static final String PARAM_SIGN = "sign";

        /**
         * Value reports a boolean outcome together with the remaining balance and an error code,
         * while Value2 carries a string-to-string map instead.
         */
        public static class Value {
            public int code;
            public boolean value;
            public int leftCurrency;
            public String message;
            public int errorCode;
        }
        public static class Value2 {
            public int code;
            public Map<String, String> value;
            public String message;
        }
    }

    /**
     * The response type of buyCartBooks, buyWholeBook and buyChapters.
     */
    public static class OrderInfo {
        public OrderDetail purchaseInfor;
        public int result;
        public String signNonce;
        public String sign;
        public int leftCurrency;
        public int errorCode;
        public int needAmount;
        public int bookPrice;
        public String orderId;
    }

    /**
     * Returned directly by genRechargeOrder. total_fee is a BigDecimal, so a decimal amount is
     * kept exact rather than rounded to binary floating point.
     */
    public static class OrderDetail {
        public String partner;
        public String sign_type;
        public String pay_accounts;
        public String out_trade_no;
        public String subject;
        public String body;
        public String ext_content;
        public BigDecimal total_fee;
        public String notify_url;
        public int order_status;
        public String sign;
    }

    /**
     * Each path starts with '/' because the inherited URL builders insert no separator.
     * PATH_BUY_CHAPTER and PATH_BUY_WHOLE name the same endpoints as buyChapters and buyWholeBook.
     */
    public static final String PATH_BUY_CHAPTER  = "/buy/chapter";
    public static final String PATH_BUY_WHOLE    = "/buy/whole_book";
    public static final String PATH_CREATE_ORDER = "/order/create";
    public static final String PATH_CART_ORDER_DETAIL = "/buy/settlement_info";
    public static final String PATH_CHECK_ORDER_STATUS = "/order/check";

}
