/*
 * Declares the book store's HTTP GET calls for Retrofit. Each call returns an Observable of the
 * server's result wrapper, so no request is sent until something subscribes.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bookstore.filter.FilterBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Book store service: the channel tabs, the category and rank pages of a channel (side bar plus
 * modules), the second-level categories and the condition query of the filter page.
 */
@ApiService
public interface BookStoreApi {

    @GET("/system/bookstore/tabs")
    Observable<HttpResultBean<List<HomePageBean>>> getBookStoreTabs(@Query("pageId") long pageId, @Query("channel") String channel,
                                                                   @Query("seq") int seq);

    /**
     * Uses the same path as getCategoryList but sends no channel query.
     */
    @GET("/system/bookstore/category")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategory(@Query("seq") int seq);

    @GET("/system/bookstore/category")
    Observable<HttpResultBean<BookStoreCategoryBean>> getCategoryList(@Query("channel") String channel, @Query("seq") int seq);

    @GET("/system/bookstore/rank")
    Observable<HttpResultBean<BookStoreCategoryBean>> getRankList(@Query("channel") String channel, @Query("type") String type,
                                                                  @Query("seq") int seq);

    /**
     * The category id is an int here, while getConditionQuery takes a long.
     */
    @GET("/system/bookstore/category/second")
    Observable<HttpResultBean<List<FilterBean>>> getListSecondLevel(@Query("categoryId") int categoryId);

    /**
     * All filter choices are sent as query strings; start and size select one page of matching
     * books.
     */
    @GET("/system/bookstore/condition")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getConditionQuery(@Query("endStatus") String endStatus,
            @Query("payType") String payType, @Query("categoryId") long categoryId, @Query("sortCondition") String sortCondition,
            @Query("wordCondition") String wordCondition, @Query("start") int start, @Query("size") int size);
}
