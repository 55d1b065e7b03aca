/*
 * Integer result codes shared across the API layer. 200 means success, small values mark general
 * and locally defined network errors, and six-digit business codes are grouped by prefix: 12xxxx
 * for purchase and cart rules, 19xxxx for signing, rate limiting and server faults.
 */
package com.meizu.media.ebook.model.serverapi;

public class ResultCode {
    // global success
    public static final int NORMAL                = 200;

    // general error
    public static final int BUY_RESULT_CODE       = 999;
    public static final int DEPOSIT_RESULT_CODE   = 1000;
    // internal define
    public static final int NETWORK_ERROR         = 1001;

    // business error
    public static final int PARAMS_ERROR          = 120001;           // 参数非法
    public static final int PARAMS_NULL           = 120002;           // 参数为空
    public static final int ERROR_PURCHASE_TYPE   = 120004;           // 当前购买木有对应的类型
    public static final int BOOK_OFF_SHELF        = 120005;           // 书已下架

    public static final int ALREADY_PAID          = 120038;           // 购买过了，无需购买
    public static final int ALREADY_IN_CART       = 120039;           // 加入购物车，此书已经在购物车里
    public static final int CART_FULL             = 120040;           // 购物车书已满！
    public static final int AUTH_FAIL_COINS_NOT_READY = 120041;         // 购买单本或购物车失败
    public static final int ADD_CART_PAID         = 120045;           // 加入购物车，该图书已在购买成功之列
    public static final int GOT_ORDER_PROCESSED   = 120046;           // 向服务器查询到此图书有正在处理的订单
    public static final int CART_AUTH_FAIL_COINS_READY = 120047;        // 购物车购买授权失败（书贝充足）
    public static final int ERROR_BOOK_FREE       = 120048;           // 书籍免费

    /**
     * These codes are out of ascending order and interleave with those above, so uniqueness is
     * kept by hand. This matters because Cart.getErrorMsg switches on them, and a duplicate case
     * value would stop compilation.
     */
    public static final int LACK_OF_BALANCE       = 120031;
    public static final int COMBO_INVALID         = 120025;
    public static final int COMBO_INVALID2        = 120032;
    public static final int PAY_CHARGE_UNFINISHED = 120026;           // 用户有尚未完成充值订单
    public static final int AUTHORIZATION_FAILURE = 120023;

    // network request frequently
    public static final int SIGN_ERROR            = 198001;           // 签名有误
    public static final int REQUEST_FREQUENT      = 198005;           // 你操作的太快了，欧会儿再试吧～～～

    /**
     * PRICE_CHANGED belongs to the 12xxxx business range even though it sits after the signing
     * codes.
     */
    public static final int PRICE_CHANGED         = 120043;           // 书价有变化，重新向服务器查询阅读价格

    // Server network error
    public static final int SERVER_NETWORK_ERROR  = 194001;

    public static final int BOOK_NONENTITY        = 191001;

}
