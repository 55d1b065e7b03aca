/*
 * Declares the Retrofit endpoints for syncing locally imported books. They list synced books,
 * upload a book file as a multipart request with its key, checksum, name and size, record a
 * reading position, and delete a book by key. getDownloadUrl takes a full request URL through
 * @Url, so the caller supplies the whole endpoint instead of a base-relative path. Each method
 * returns the response wrapped in HttpResultBean.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.google.gson.JsonElement;
import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 同步API
 */
@ApiService
public interface SyncApi {

    /**
     * 删除本地同步的书籍
     */
    @GET("/user/localBooks/del")
    HttpResultBean<JsonElement> delBook(@Query("bookKey") String bookKey);

    /**
     * Book metadata travels in the query string and only the file is a multipart part; filemd5 and
     * size describe that same file.
     */
    @Multipart
    @POST("/user/localBooks/add")
    HttpResultBean<JsonElement> uploadBook(@Query("bookKey") String bookKey,
                                 @Query("filemd5") String filemd5,
                                 @Query("bookName") String bookName,
                                 @Query("size") long size,
                                 @Part MultipartBody.Part file);

    /**
     * Sends a reading position as GET query parameters: a chapter id plus paragraph, word and
     * character offsets within it.
     */
    @GET("/user/localBooks/add-or-update")
    HttpResultBean<JsonElement> uploadReadRecord(@Query("bookKey") String bookKey,
                                       @Query("chapterId") long chapterId,
                                       @Query("paragraphIndex") int paragraphIndex,
                                       @Query("wordIndex") int wordIndex,
                                       @Query("charIndex") int charIndex);

    /**
     * 获取列表
     */
    @GET("/user/localBooks/list")
    HttpResultBean<List<SyncBook>> getSyncBooks();

    /**
     * 获取文件下载链接
     */
    @GET
    HttpResultBean<String> getDownloadUrl(@Url String url);

}
