/*
 * Sends comment, reply, report and delete requests to the server, building a new HttpRequestHelper
 * subclass for each call. Every request uses the user client from the injected HttpClientManager,
 * and the comment, reply and report bodies are JSON made with the Gson from
 * EBookUtils.getUnderscoreGson. Results come back in two ways: the ChangeCommentListener and
 * ReportListener fields hear about new comments and reports, while deletes and replies are
 * announced on the default EventBus. Server errors on adding a comment or reply are shown in an
 * AlertDialog on the passed Activity while it is alive. Successful operations also record
 * statistics through StatsUtils with the uid from AuthorityManager, under the conditions noted at
 * each call.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.StatusCode;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.data.ReportDetail;
import com.meizu.media.ebook.event.AddReplyEvent;
import com.meizu.media.ebook.event.CommentChangeEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.ReplyChangeEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CommentManager {

    /**
     * Supplies getUserAsyncClient, the client every request here is sent with; each
     * getAsyncHttpClient override reads it without a null check.
     */
    @Inject
    HttpClientManager httpClientManager;

    /**
     * Used only for the uid in statistics and for a new reply's userId; every use is guarded by a
     * null check, so requests still go out without it and only record nothing.
     */
    @Inject
    AuthorityManager authorityManager;

    /**
     * Receives the outcome of addComment: doAddCommentFinish gets the server's new comment id when
     * the result field is 1, and onAddCommentFail gets -1 after a transport failure.
     */
    public static interface ChangeCommentListener {
        void doAddCommentFinish(long id);
        void onAddCommentFail(long id);
    }

    /**
     * Request body of addReply, serialized whole into the reply param and later used to fill the
     * locally built Reply. Its TYPE_THOUGHT is 2 while the outer TYPE_THOUGHT is 3, so the two
     * sets of constants are not interchangeable.
     */
    public static class ReplyParams {
        public static final int TYPE_COMMENT = 1;
        public static final int TYPE_THOUGHT = 2;
        // type --> 1:评论回复2:体会回复
        public int type;
        // 回复内容
        public String content;
        public long refId;
        public long refRouterUserId;
        public long refRouterId;
        public long refReplyId;
        public long refUserId;
        public String userName;
        public String userTitle;
        public String userIcon;

        /**
         * Serialized with the rest of the object; on success they fill the posted Reply, and
         * refUserTitle is copied only when refUserName is non-null.
         */
        public String refUserName;
        public String refUserTitle;
    }

    /**
     * Item kinds used by deleteComment and by ReportDetail.commentType: kinds 1 and 3 take the
     * comment statistics path, and kinds 2 and 4 take the reply path.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_COMMNET_REPLY = 2;
    public static final int TYPE_THOUGHT = 3;
    public static final int TYPE_THOUGHT_REPLY = 4;

    /**
     * Single slots shared by every caller of this singleton; null is allowed and makes the
     * matching callbacks silent.
     */
    private ChangeCommentListener changeCommentListener;
    private ReportListener reportListener;

    /**
     * Empty so the object can be built by the injector; httpClientManager and authorityManager are
     * set afterwards by field injection, so they are still null inside the constructor.
     */
    @Inject
    public CommentManager(){}

    /**
     * Replaces any listener set before; passing null stops the callbacks.
     */
    public void setChangeCommentListener(ChangeCommentListener listener){
        this.changeCommentListener = listener;
    }

    /**
     * Replaces any listener set before; passing null stops report callbacks.
     */
    public void setReportListener(ReportListener listener){
        this.reportListener = listener;
    }

    /**
     * Called once per addReport response or failure, with true only when the server's result field
     * equals 1.
     */
    public static interface ReportListener {
        void onReportFinish(boolean success);
    }

    /**
     * Serializes the whole ReportDetail into the report param and sends it asynchronously; the
     * method returns before any callback runs.
     */
    public void addReport(final ReportDetail report){

        new HttpRequestHelper<HttpResult<ServerApi.AddReport.Value>>(ServerApi.AddReport.METHOD, false) {
            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();
            }

            @Override
            public String getUrl() {
                return ServerApi.AddReport.getUrl();
            }

            @Override
            public void getParams(RequestParams params) {
                // Keeps whatever parameters the base helper adds before the report JSON is
                // appended.
                super.getParams(params);
                params.put("report", EBookUtils.getUnderscoreGson().toJson(report));
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.AddReport.Value> result) {

                // With no listener the response is dropped entirely, so the statistics below are
                // skipped too.
                if(reportListener == null) {
                    return;
                }

                // Success needs a non-null result and value and a result of 1; any other value,
                // such as 0, reports false.
                if (result != null && result.value != null && result.value.result == 1) {
                    reportListener.onReportFinish(true);
                    //打点
                    if((report.commentType == TYPE_COMMENT || report.commentType == TYPE_THOUGHT) && authorityManager != null)
                        StatsUtils.reportComment(report.commentType, authorityManager.getUid(), report.bookId, report.refId);
                    // Kinds 2 and 4 take the reply path, which also sends refRouterId; a
                    // commentType outside 1 to 4 reports true but records nothing.
                    if((report.commentType == TYPE_COMMNET_REPLY || report.commentType == TYPE_THOUGHT_REPLY) &&authorityManager != null)
                        StatsUtils.reportReply(report.commentType, authorityManager.getUid(), report.bookId, report.refRouterId, report.refId);
                } else {
                    reportListener.onReportFinish(false);
                }
            }

            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.AddReport.Value> result, Throwable throwable) {
                // A transport failure reports false, again only when a listener is set.
                if(reportListener != null) {
                    reportListener.onReportFinish(false);
                }
            }
        }.doRequest();

    }

    /**
     * Sends a new comment for bookId with the given star value; content must not be null, because
     * buildCommentJson trims it before the request is created.
     */
    public void addComment(final long bookId,
                           final String bookTitle,
                           final int star,
                           final String content,
                           final android.app.Activity context){

        // Built once before the helper, so getParams always sends the same JSON.
        final String json = buildCommentJson(bookId, bookTitle, star, content);


        HttpRequestHelper<HttpResult<ServerApi.AddComment.Value>> helper =
                new HttpRequestHelper<HttpResult<ServerApi.AddComment.Value>>(ServerApi.AddComment.METHOD, false) {

                    @Override
                    public String getUrl() {
                        return ServerApi.AddComment.getUrl();
                    }

                    @Override
                    public void getParams(com.loopj.android.http.RequestParams params) {
                        params.put("comment", json);
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<ServerApi.AddComment.Value> addCommentResult) {

                        // The listener hears the new id only when the result field is 1; with no
                        // listener, neither the callback nor the statistics that follow happen.
                        if(changeCommentListener != null
                                && addCommentResult != null
                                && addCommentResult.value != null
                                && addCommentResult.value.result == 1){
                            // The statistics that follow use the untrimmed content length, so "
                            // hi " counts as 5 while the server received "hi".
                            changeCommentListener.doAddCommentFinish(addCommentResult.value.commentId);
                            //统计
                            if(authorityManager != null && content != null)
                                StatsUtils.writeCommentSuccess(authorityManager.getUid(), bookId, addCommentResult.value.commentId, content.length(), star);
                        }

                        // Any code other than STATUS_NORMAL leads to an error dialog; this test
                        // does not depend on the result field checked above.
                        if (addCommentResult != null
                                && addCommentResult.code != StatusCode.STATUS_NORMAL
                                && addCommentResult != null) {
                            if (addCommentResult.code == StatusCode.STATUS_NORMAL) {

                            } else {
                                // Falls back to the server_exception string when the server gave
                                // no message; without a context, the message stays null.
                                if (addCommentResult.message == null && context != null) {
                                    addCommentResult.message = context.getResources().getString(R.string.server_exception);
                                }

                                // The dialog is built only while the Activity is neither destroyed
                                // nor finishing, so nothing is attached to a dead window.
                                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                                    new AlertDialog.Builder(context)
                                            .setMessage(addCommentResult.message)
                                            .setPositiveButton(R.string.mc_pm_dlg_ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, HttpResult<ServerApi.AddComment.Value> addCommentHttpResult, Throwable throwable) {
                        // No id exists after a transport failure, so -1 is passed; no dialog is
                        // shown in this case.
                        if(changeCommentListener != null){
                            changeCommentListener.onAddCommentFail(-1);
                        }
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserAsyncClient();
                    }
                };

        if(helper != null){
            helper.doRequest();
        }

    }

    /**
     * Deletes one item of the given kind; all four values are sent as decimal strings, for example
     * bookId 42 is sent as "42", with routerId as router_id and commentId as id.
     */
    public void deleteComment(final int type, final long bookId, final long routerId, final long commentId){

        HttpRequestHelper<HttpResult<ServerApi.DeleteComment.Value>> helper =
                new HttpRequestHelper<HttpResult<ServerApi.DeleteComment.Value>>(
                        ServerApi.DeleteComment.METHOD, false) {
                    @Override
                    public String getUrl() {
                        return ServerApi.DeleteComment.getUrl();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        params.put("type", String.valueOf(type));
                        params.put("book_id", String.valueOf(bookId));
                        params.put("router_id", String.valueOf(routerId));
                        params.put("id", String.valueOf(commentId));
                    }

                    @Override
                    public void onSuccess(int i,
                                          HttpResult<ServerApi.DeleteComment.Value> result) {
                        // A null body or value ends the call silently, so subscribers get no
                        // event, just as after a transport failure.
                        if (result == null || result.value == null) {
                            return;
                        }
                        if (result.value.result == 1) {

                            // Posted for every kind when the result field is 1; the change events
                            // below are added only for kinds 1 and 2.
                            EventBus.getDefault().post(new DeleteCommentThoughtEvent(type, commentId, routerId));

                            // Kind 1 sends CommentChangeEvent with op 2 and no routerId, kind 2
                            // sends op 4 with routerId, and kinds 3 and 4 get only the delete
                            // event above.
                            if(type == TYPE_COMMENT) {
                                EventBus.getDefault().post(new CommentChangeEvent(commentId, 2));
                            }

                            if(type == TYPE_COMMNET_REPLY) {
                                EventBus.getDefault().post(new CommentChangeEvent(commentId, routerId, 4));
                            }
                            //统计
                            if((type == TYPE_COMMENT || type == TYPE_THOUGHT) && authorityManager != null)
                                StatsUtils.deleteComment(type, authorityManager.getUid(), bookId, commentId);
                            // The same 1/3 versus 2/4 split as in addReport; the reply path also
                            // records routerId.
                            if((type == TYPE_COMMNET_REPLY || type == TYPE_THOUGHT_REPLY) && authorityManager != null)
                                StatsUtils.deleteReply(type, authorityManager.getUid(), bookId, routerId, commentId);
                        }
                    }

                    // Failures are ignored: no event, no callback and no dialog.
                    @Override
                    public void onFailure(int i,
                                          HttpResult<ServerApi.DeleteComment.Value> result,
                                          Throwable throwable) {
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserAsyncClient();
                    }
                };

        if(helper != null){
            helper.doRequest();
        }
    }

    /**
     * Builds the JSON body of the add-comment request.
     */
    private String buildCommentJson(final long bookId,
                                    final String bookTitle,
                                    final int star,
                                    final String content){
        ServerApi.AddComment.CommentParam commentParam = new ServerApi.AddComment.CommentParam();
        commentParam.bookId = bookId;
        commentParam.bookTitle = bookTitle;
        commentParam.star = star;
        // trim removes leading and trailing whitespace, so "  nice book \n" is sent as "nice
        // book".
        commentParam.content = content.trim();
        // The Gson from EBookUtils.getUnderscoreGson decides how the CommentParam field names
        // appear in the JSON.
        return EBookUtils.getUnderscoreGson().toJson(commentParam);
    }

    /**
     * Posts a reply built from replyParams; callers learn the result only through AddReplyEvent
     * and ReplyChangeEvent on the default EventBus, plus an error dialog.
     */
    public void addReply(final ReplyParams replyParams, final android.app.Activity context) {

        new HttpRequestHelper<HttpResult<ServerApi.AddReply.Value>>(ServerApi.AddReply.METHOD, false) {
                    @Override
                    public String getUrl() {
                        return ServerApi.AddReply.getUrl();
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserAsyncClient();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        super.getParams(params);
                        // Trims in place on the caller's ReplyParams, so both the server and the
                        // posted Reply get the trimmed text; isEmpty skips null and empty content.
                        if (!TextUtils.isEmpty(replyParams.content)) {
                            replyParams.content = replyParams.content.trim();
                        }
                        params.add("reply", EBookUtils.getUnderscoreGson().toJson(replyParams));
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          HttpResult<ServerApi.AddReply.Value> addReplyHttpResult) {
                        // Lets the base helper handle the response before the checks below.
                        super.onSuccess(statusCode, addReplyHttpResult);
                        // A null response posts nothing, so subscribers get no reply event.
                        if (addReplyHttpResult == null)
                            return;
                        // Success needs code STATUS_NORMAL and a value; the Reply is then
                        // assembled locally from the request data.
                        if (addReplyHttpResult.code == StatusCode.STATUS_NORMAL && addReplyHttpResult.value != null) {

                            //更新replies，triggle onEvent
                            Reply reply = new Reply();
                            // Only the id comes from the server; the other fields come from
                            // replyParams and the current user, and isAuthor is fixed at 1.
                            reply.id = addReplyHttpResult.value.id;
                            reply.isAuthor = 1;
                            reply.content = replyParams.content;
                            if (replyParams.refUserName != null) {
                                reply.refUserName = replyParams.refUserName;
                                if (replyParams.refUserTitle != null) {
                                    reply.refUserTitle = replyParams.refUserTitle;
                                }
                            }
                            reply.userName = replyParams.userName;
                            reply.icon = replyParams.userIcon;
                            // userId keeps its default when there is no AuthorityManager or no
                            // uid.
                            if(authorityManager != null && authorityManager.getUid() != null)
                                reply.userId = Long.valueOf(authorityManager.getUid());
                            // replyTime is in whole seconds, so 12_345_678 ms becomes 12_345.
                            reply.replyTime = (int) (System.currentTimeMillis() / 1000);

                            if (replyParams.userTitle != null) {
                                reply.userTitle = replyParams.userTitle;
                            }
                            if (replyParams.refUserName != null) {
                                reply.refUserName = replyParams.refUserName;
                                if (reply.refUserTitle != null) {
                                    reply.refUserTitle = replyParams.refUserTitle;
                                }
                            }
                            //统计
                            if (authorityManager != null) {
                                StatsUtils.replyComment(replyParams.type, authorityManager.getUid(), replyParams.refRouterId, replyParams.refId, replyParams.refRouterUserId, replyParams.refUserId);
                            }
                            // AddReplyEvent is posted before ReplyChangeEvent, and both carry
                            // replyParams.refId; the op value 1 is the same one the error branch
                            // uses.
                            EventBus.getDefault().post(new AddReplyEvent(reply,replyParams.refId));
                            EventBus.getDefault().post(new ReplyChangeEvent(reply, replyParams.refId, 1));

                        } else {

                            // The same fallback to server_exception as in addComment.
                            if (addReplyHttpResult.message == null && context != null) {
                                addReplyHttpResult.message = context.getResources().getString(R.string.server_exception);
                            }

                            // As in addComment, the dialog is shown only while the Activity is
                            // alive.
                            if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(addReplyHttpResult.message)
                                        .setPositiveButton(R.string.mc_pm_dlg_ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            }

                            //触发
                            EventBus.getDefault().post(new ReplyChangeEvent(null, replyParams.refId, 1));
                            // On a server error both events are still posted, in the opposite
                            // order, with null in place of a built reply.
                            EventBus.getDefault().post(new AddReplyEvent(null, replyParams.refId));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          HttpResult<ServerApi.AddReply.Value> addReplyHttpResult,
                                          Throwable throwable) {
                        // Only the base handling runs on a transport failure; no event is posted,
                        // unlike the server-error branch.
                        super.onFailure(statusCode, addReplyHttpResult, throwable);
                    }
                }.doRequest();
    }


}
