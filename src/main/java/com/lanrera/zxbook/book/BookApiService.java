/*
 * Declares the Retrofit HTTP endpoints for book catalogs, chapter content links, book details,
 * list and page modules, search, hot words and shelf recommendations. Some methods return
 * HttpResultBean directly and others an RxJava Observable; how each one is carried out depends on
 * the call adapters of the Retrofit instance that builds this interface. Paged list calls send
 * seq, and search calls send start and size.
 */
package com.lanrera.zxbook.book;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.bean.BookBean;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.beans.SearchBean;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@ApiService
public interface BookApiService {

    /**
     * Full catalog for one book.
     */
    @GET("/system/catalog/list")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId);

    /**
     * Overload that calls the listInc path and adds the current chapter id as a second query
     * parameter.
     */
    @GET("/system/catalog/listInc")
    HttpResultBean<CatalogBean> getBookCatalog(@Query("bookId") long bookId, @Query("curChapterId") long curChapterId);

    /**
     * Catalog from the partialList path, with limit sent as a query parameter.
     */
    @GET("/system/catalog/partialList")
    HttpResultBean<CatalogBean> getBookDetailCatalog(@Query("bookId") long bookId, @Query("limit") long limit);

    /**
     * Form-encoded POST: uid is sent as a request header, not a form field, chapterIds is one
     * string, and the flag is sent under the form key suportSubsidy exactly as written.
     */
    @FormUrlEncoded
    @POST("/user/content-url/list")
    HttpResultBean<List<ContentUrl>> getBookContentUrl(@Header("uid") long uid, @Field("bookId") long bookId, @Field("chapterIds") String chapterIds, @Field("suportSubsidy") boolean supprtSubsidy);

    @GET("/system/book/detail")
    HttpResultBean<BookDetailChargeBean> getBookDetailCharge(@Query("bookId") long bookId);

    /**
     * Each list endpoint here returns the same item type as the home page modules and sends seq as
     * a query parameter.
     */
    @GET("/system/booklist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getBookList(@Query("booklistId") long booklistId,
                                                                             @Query("seq") int seq);

    @GET("/system/taskFreelist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getTaskFreeList(@Query("taskFreelistId") long taskFreelistId,
                                                                                 @Query("seq") int seq);

    @GET("/system/discountlist/list")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getDiscountList(@Query("discountlistId") long discountlistId,
                                                                                 @Query("seq") int seq);

    @GET("/system/books/same-author")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSameAuthor(@Query("bookId") long bookId,
                                                                               @Query("includeSelf") boolean includeSelf,
                                                                               @Query("size") int size,
                                                                               @Query("seq") int seq);

    /**
     * Paths without a leading slash, like this one, are resolved against the base URL's path,
     * while paths that start with / replace that path entirely.
     */
    @GET("system/recommend/recharge/booklist")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getRechargeSuccessRecommend();

    @GET("user/books/guest-you-like")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getGuestYouLike(@Query("bookId") long bookId,
                                                                                 @Query("size") int size,
                                                                                 @Query("seq") int seq);

    @GET("/system/search/keyword")
    Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> getSearch(@Query("keyword") String keyword,
                                                                           @Query("start") int start,
                                                                           @Query("size") int size);

    /**
     * params adds extra query pairs after keyword, start and size; Retrofit rejects a null key or
     * value in the map.
     */
    @GET("/system/search/v2/keyword")
    Observable<HttpResultBean<SearchBean>> search(@Query("keyword") String keyword,
                                           @Query("start") int start,
                                           @Query("size") int size,
                                           @QueryMap Map<String,String> params);

    @GET("system/search/hotword")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchHotword(@Query("size") int size, @Query("seq") int seq);

    /**
     * additional=dateType is fixed in the path, and Retrofit appends word and size after it.
     */
    @GET("system/search/v2/suggest?additional=dateType")
    Observable<HttpResultBean<List<HotwordBean>>> getSearchSuggest(@Query("word") String word, @Query("size") int size);

    /**
     * Home, free and generic page lists all return page modules; the generic one also sends
     * pageType.
     */
    @GET("/system/homepage/list")
    Observable<HttpResultBean<List<HomePageBean>>> getHomePage(@Query("pageId") long pageId, @Query("seq") int seq);

    @GET("/system/freepage/list")
    Observable<HttpResultBean<List<HomePageBean>>> getFreePage(@Query("pageId") long pageId,@Query("seq") int seq);

    @GET("/system/page/list")
    Observable<HttpResultBean<List<HomePageBean>>> getPageList(@Query("pageId") long pageId,@Query("pageType") String pageType,@Query("seq") int seq);

    @GET("/user/bookshelf/feature")
    Observable<HttpResultBean<BookShelfRecommendBean>> getBookShelfRecommend();

    /**
     * Returns HttpResultBean with no Observable wrapper, like the catalog, content and detail
     * calls.
     */
    @GET("system/booklist/recommend/list")
    HttpResultBean<List<BookBean>> getCardRecommend();

}
