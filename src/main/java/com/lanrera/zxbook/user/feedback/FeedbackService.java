/*
 * Retrofit declarations for the feedback endpoints: submitting a new feedback, uploading an image,
 * posting messages into an existing feedback, fetching its details, listing feedbacks, fetching
 * replies and adding chapter feedback. Only commit and uploadImage return Observables; the other
 * methods return the HttpResultBean directly. The MESSAGE_TYPE constants are the server's
 * message-type codes, which FeedbackMessage.fromMessage maps to its own local numbering.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

@ApiService
public interface FeedbackService {
    int MESSAGE_TYPE_CONTENT = 0;
    int MESSAGE_TYPE_IMAGE = 1;
    int MESSAGE_TYPE_LOG = 2;

    /**
     * The request is form-encoded, and Retrofit sends the imgs list as one repeated imgs field per
     * element.
     */
    @FormUrlEncoded
    @POST("/user/feedback/add")
    Observable<HttpResultBean<String>> commit(@Field("content") String content, @Field("contact") String contact,
                                            @Field("imgs") List<String> imgs);

    @Multipart
    @POST("/system/uploadImg.do")
    Observable<HttpResultBean<String>> uploadImage(@Part MultipartBody.Part body);

    /**
     * Both message senders post to the same multipart path. The file travels as a part, while the
     * feedback id, content and type go in the URL query string.
     */
    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendFileMessage(@Query("userFeedbackId") long feedbackId,
                                                       @Part MultipartBody.Part body,
                                                       @Query("content") String content,
                                                       @Query("type") int type);

    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendTextMessage(@Query("userFeedbackId") long feedbackId,
                                                 @Part MultipartBody.Part body,
                                                 @Query("type") int type);

    @GET("/user/feedback/detail/get")
    HttpResultBean<FeedbackDetail> feedbackDetail(@Query("userFeedbackId") long feedbackId, @Query("maxMsgId") long maxMsgId);

    @GET("/user/feedback/list")
    HttpResultBean<List<FeedbackListBean>> feedbackList(@Query("start") int start, @Query("size") int size);

    @POST("/user/feedback/detail/getReply")
    HttpResultBean<List<List<FeedbackDetail.Msg>>> getReply(@Body RequestBody body);

    @POST("/user/chapter/feedback/add")
    HttpResultBean<Boolean> addChapterFeedback(@Query("bookId") long bookId, @Query("bookName") String bookName,
                                               @Query("type") String type, @Query("chapter") long chapter,
                                               @Query("content") String content, @Query("contact") String contact,
                                               @Query("supplement") String supplement);
}
