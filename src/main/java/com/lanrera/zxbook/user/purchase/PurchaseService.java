/*
 * Retrofit endpoint declarations for buying books and chapters, reading purchase texts and welfare
 * offers, and listing purchase records. Reads use GET with query parameters, and every buy method
 * posts a form-encoded body and gets a PurchaseResult inside HttpResultBean.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 购买相关接口
 */
@ApiService
public interface PurchaseService {
    /**
     * String constants for callers; every triggerType parameter below is a free String, so nothing
     * here forces one of these two values.
     */
    String TRIGGER_TYPE_ACTIVE = "active";
    String TRIGGER_TYPE_AUTO = "auto";

    @GET("/system/purchaseText/get")
    HttpResultBean<PurchaseText> getPurchaseText();

    /**
     * bookId is a long query parameter sent as its decimal text, so 42 gives bookId=42.
     */
    @GET("/user/purchase-record/get")
    HttpResultBean<PurchaseInfo> getBookPurchasedInfo(@Query("bookId") long bookId);

    /**
     * 订单优惠
     */
    @GET("/user/purchase/order/get")
    HttpResultBean<OrderWelfare> getOrderWelfare();

    /**
     * 独家优惠
     */
    @GET("/user/purchase/getUserExclusiveWelfare")
    HttpResultBean<ExclusiveWelfare> getExclusiveWelfare();

    /**
     * Posts to the same path as buyChapters; this body carries checkRecharge, sent as true or
     * false, and no chapterIds.
     */
    @FormUrlEncoded
    @POST("/user/purchase")
    HttpResultBean<PurchaseResult> buyBook(@Field("bookId") long bookId,
                                           @Field("price") long price,
                                           @Field("triggerType") String triggerType,
                                           @Field("checkRecharge") boolean checkRecharge);

    /**
     * Retrofit writes one chapterIds field per array element, so {5, 7} becomes
     * chapterIds=5&chapterIds=7, and an empty array sends no chapterIds field at all.
     */
    @FormUrlEncoded
    @POST("/user/purchase")
    HttpResultBean<PurchaseResult> buyChapters(@Field("bookId") long bookId,
                                               @Field("chapterIds") long[] chapterIds,
                                               @Field("price") long price,
                                               @Field("triggerType") String triggerType);

    /**
     * Buys with a coupon; chapterId and couponId are single longs, unlike the chapter array in
     * buyChapters.
     */
    @FormUrlEncoded
    @POST("/user/purchase/coupon")
    HttpResultBean<PurchaseResult> buyConpusWelfare(@Field("bookId") long bookId,
                                                    @Field("chapterId") long chapterId,
                                                    @Field("price") long price,
                                                    @Field("triggerType") String triggerType,
                                                    @Field("couponId") long couponId,
                                                    @Field("checkRecharge") boolean checkRecharge);

    /**
     * Same fields as buyConpusWelfare except the id field: rechargePackageId here, and
     * exclusiveWelfareId on buyExclusiveWelfare, each posted to its own path.
     */
    @FormUrlEncoded
    @POST("/user/redeemPurchase")
    HttpResultBean<PurchaseResult> buyRedeemWelfare(@Field("bookId") long bookId,
                                                    @Field("chapterId") long chapterId,
                                                    @Field("price") long price,
                                                    @Field("triggerType") String triggerType,
                                                    @Field("rechargePackageId") long rechargePackageId,
                                                    @Field("checkRecharge") boolean checkRecharge);

    @FormUrlEncoded
    @POST("/user/favourablePurchase")
    HttpResultBean<PurchaseResult> buyExclusiveWelfare(@Field("bookId") long bookId,
                                                       @Field("chapterId") long chapterId,
                                                       @Field("price") long price,
                                                       @Field("triggerType") String triggerType,
                                                       @Field("exclusiveWelfareId") long exclusiveWelfareId,
                                                       @Field("checkRecharge") boolean checkRecharge);

    /**
     * Paged by start and size. These two calls return Observable wrappers rather than the result bean
     * itself.
     */
    @GET("/user/purchased-book/list")
    Observable<HttpResultBean<List<PurchasedBookBean>>> getPurchasedBook(@Query("start") int start, @Query("size") int size);

    /**
     * bookId is a String here rather than a long, so the caller's text is sent unchanged as the
     * query value.
     */
    @GET("/user/purchaseOrderByBook/list")
    Observable<HttpResultBean<List<PurchasedBookDetailBean>>> getPurchasedBookDetail(@Query("bookId") String bookId);


}
