package com.lanrera.zxbook.reader.epub;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 小说API接口
 */
@ApiService
public interface EpubStandardService {

    /**
     * 请求书籍下载信息
     */
    @GET("/user/book/epub/content-url")
    HttpResultBean<EpubStandardDownloadContent> getDownloadInfo(@Query("bookId") String bookId);

    /**
     * 获取预览或者完整epub文件的大小
     */
    @GET
    @Streaming
    Call<ResponseBody> getContentLength(@Url String url, @Header("Range")String range);

    /**
     * 下载epub文件
     */
    @GET
    @Streaming
    Call<ResponseBody> getBookContent(@Url String url);
}
