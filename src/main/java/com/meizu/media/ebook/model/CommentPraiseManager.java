/*
 * Sends a praise status change for a comment or thought to the server and reports the outcome on
 * the default EventBus as a PraiseChangeEvent. praiseStatusChange builds a request helper per call
 * and serializes the four praise fields with buildPraiseJson. It sends them with the user client
 * from the injected HttpClientManager. A normal status code posts op 1 and records statistics,
 * while any other code posts op 0 and, if the Activity is alive, shows the server's message;
 * transport failures post nothing.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.StatusCode;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CommentPraiseManager {

    /**
     * Values for the type argument, copied into the praise JSON and statistics as they are; this
     * class performs no check on them.
     */
    public static final int BOOK_COMMENT_TYPE = 1;
    public static final int BOOK_THOUGHT_TYPE = 2;

    /**
     * Its getUserAsyncClient is read without a null check when the request is sent.
     */
    @Inject
    HttpClientManager httpClientManager;

    /**
     * Needed on success: when it is null the request still goes out, but a successful change posts
     * no event and records no statistics.
     */
    @Inject
    AuthorityManager authorityManager;
    
    @Inject
    public CommentPraiseManager() {
    }

    /**
     * Copies the four arguments into a PraiseParam and serializes it with the Gson from
     * EBookUtils.getUnderscoreGson; it runs inside getParams, when the request is sent.
     */
    private String buildPraiseJson(final int type,
                                   final long refRouterId,
                                   final long refId,
                                   final int operateType) {
        ServerApi.PraiseChange.PraiseParam praiseParam = new ServerApi.PraiseChange.PraiseParam();
        praiseParam.type = type;
        praiseParam.refRouterId = refRouterId;
        praiseParam.refId = refId;
        praiseParam.operateType = operateType;
        return EBookUtils.getUnderscoreGson().toJson(praiseParam);
    }

    /**
     * operateType goes only into the JSON, refUserId only into statistics, and context only into
     * the error message and dialog; the method returns before the server answers.
     */
    public void praiseStatusChange(final int type,
                                   final long refRouterId,
                                   final long refId,
                                   final int operateType,
                                   final long refUserId,
                                   final android.app.Activity context) {

        HttpRequestHelper<HttpResult<ServerApi.PraiseChange.Value>> helper =
                new HttpRequestHelper<HttpResult<ServerApi.PraiseChange.Value>>(ServerApi.PraiseChange.METHOD, false) {
                    @Override
                    public String getUrl() {
                        return ServerApi.PraiseChange.getUrl();
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserAsyncClient();
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        params.put("praise", buildPraiseJson(type, refRouterId, refId, operateType));
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<ServerApi.PraiseChange.Value> praiseChangeHttpResult) {

                        // A null response ends the call with no event and no dialog.
                        if (praiseChangeHttpResult == null)
                            return;

                        if (praiseChangeHttpResult.code == StatusCode.STATUS_NORMAL) {
                            if(authorityManager != null){
                                EventBus.getDefault().post(new PraiseChangeEvent(refId, 1));
                                //打点
                                StatsUtils.praiseComment(type, authorityManager.getUid(), refRouterId, refId, refUserId);
                            }
                        } else {

                            // Falls back to the server_exception string; without a context, the
                            // message stays null. The op 0 event that follows is posted whether or
                            // not the dialog can be shown.
                            if (praiseChangeHttpResult.message == null && context != null) {
                                praiseChangeHttpResult.message = context.getResources().getString(R.string.server_exception);
                            }

                            //触发已经发生的值的重新设定
                            EventBus.getDefault().post(new PraiseChangeEvent(refId, 0));

                            // The dialog is shown only while the activity is alive.
                            if (context != null && !context.isDestroyed() && !context.isFinishing()) {

                                new AlertDialog.Builder(context)
                                        .setMessage(praiseChangeHttpResult.message)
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

                    // Transport failures are ignored: no event, no dialog and no statistics.
                    @Override
                    public void onFailure(int statusCode, HttpResult<ServerApi.PraiseChange.Value> praiseChangeHttpResult, Throwable throwable) {

                    }
                };

        if (helper != null) {
            helper.doRequest();
        }
    }
}
