/*
 * Retrofit interface for the server's bookshelf endpoints. It uploads shelf books as a JSON
 * request body, deletes books by id as a form post, and fetches the shelf list as an RxJava
 * `Observable`.
 */
package com.lanrera.zxbook.user.shelf;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 书架相关接口
 */
@ApiService
public interface BookShelfService {
    /**
     * JSON content type available to callers that build the `RequestBody` passed to
     * `addOrUpdateShelfBooks`.
     */
    String MEDIA_TYPE = "application/json; charset=utf-8";

    /**
     * 上传书架书籍
     */
    @Headers("Content-Type: application/json")
    @POST("/user/bookshelf/add-or-update")
    HttpResultBean<Boolean> addOrUpdateShelfBooks(@Body RequestBody params);


    /**
     * Retrofit sends each list element as a separate `bookIds` form field.
     */
    @FormUrlEncoded
    @POST("/user/bookshelf/del")
    HttpResultBean<Boolean> delShelfBooks(@Field("bookIds") List<String> bookIds);


    /**
     * 拉取书架书籍
     *
     * @return books
     */
    @GET("/user/bookshelf/list")
    Observable<HttpResultBean<List<BookShelfBean>>> pullShelfBooks();
}
