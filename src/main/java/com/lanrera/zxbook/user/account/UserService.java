/*
 * Declares the HTTP calls behind the user's account: profile flags, coin balance and detail,
 * recharge plans, pay types and orders, bills, coupon count, and nickname and avatar updates.
 * Methods returning HttpResultBean directly do their request when called, so callers run them on a
 * worker thread, as UserManager does for getUserInfo on an io scheduler; methods returning
 * Observable do nothing until the caller subscribes.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.recharge.BillBean;
import com.lanrera.zxbook.user.recharge.CoinsDetailBean;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's profile, coins, bills and recharge plans.
 */
@ApiService
public interface UserService {
    /**
     * Answers with the flags UserManager.refreshUserInfo caches per user.
     */
    @GET("/user/info")
    HttpResultBean<UserInfo> getUserInfo();

    @GET("/user/credits/get")
    HttpResultBean<CreditsBean> getCredits();

    @GET("/user/credits/detail")
    Observable<HttpResultBean<List<CoinsDetailBean>>> getCreditsDetail();

    /**
     * Both this and getRechargePlanHuawei hit the same path with the same type query; only the
     * method name differs.
     */
    @GET("/user/recharge/plan")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlan(@Query("type") int type);

    @GET("/user/recharge/plan")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlanHuawei(@Query("type") int type);

    /**
     * Blocking variant that sends no type query.
     */
    @GET("/user/recharge/plan")
    HttpResultBean<RechargePlanBean> getRechargePlanSync();

    @GET("/user/recharge/pay-type")
    Observable<HttpResultBean<List<String>>> getPayType();

    /**
     * Every one of the eight fields is always sent, each under the name in its annotation.
     */
    @FormUrlEncoded
    @POST("/user/recharge/order")
    HttpResultBean<OrderBean> getOrder(@Field("paymentType") String paymentType, @Field("rechargePlanId") long rechargePlanId,
                                       @Field("packageId") long packageId, @Field("payAmount") long payAmount,
                                       @Field("credits") long credits, @Field("creditsGift") long creditsGift,
                                       @Field("windowId") long windowId, @Field("couponId") long couponId);

    /**
     * start and size page the consume bill; the expire and recharge bills take no paging and
     * return whole lists.
     */
    @GET("/user/bill/consume")
    Observable<HttpResultBean<List<BillBean>>> getConsumeBill(@Query("start") int start, @Query("size") int size);

    @GET("/user/bill/expire")
    Observable<HttpResultBean<List<BillBean>>> getExpireCreidtsBill();

    @GET("/user/bill/recharge")
    Observable<HttpResultBean<List<BillBean>>> getRechargeBill();

    @GET("/user/coupon/count")
    HttpResultBean<Integer> couponCount();

    /**
     * host is sent as a base_url request header next to the nickname form field; the avatar update
     * does the same.
     */
    @FormUrlEncoded
    @POST("/user/nickname/update")
    HttpResultBean<Boolean> updateNickName(@Header("base_url") String host, @Field("nickname") String nickName);

    @FormUrlEncoded
    @POST("/user/avatar/update")
    HttpResultBean<Boolean> updateAvatar(@Header("base_url") String host, @Field("icon") String iconUrl);
}
