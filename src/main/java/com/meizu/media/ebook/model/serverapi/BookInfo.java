/*
 * Declares a Retrofit service with two endpoints, adding books to the shelf and fetching one
 * book's detail. Each emits its parsed HttpResult wrapper through an RxJava Observable.
 */
package com.meizu.media.ebook.model.serverapi;

import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class BookInfo extends BaseServerApi {

    public static class ShelfAddBooks {
        public int result;
    }

    public interface BookInfoService {

        @POST("shelf/book/add")
        public Observable<HttpResult<ShelfAddBooks>> addBooksToShelf(@Query("books") String books);

        @GET("book/detail")
        Observable<HttpResult<ServerApi.BookDetail.Value>> getBookDetailFromServer(@Query("id") String bookId);
    }
}
