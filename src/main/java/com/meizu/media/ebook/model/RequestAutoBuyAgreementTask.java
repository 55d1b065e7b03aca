/*
 * Asks the server on a background thread whether the user has agreed to automatic purchases, then
 * acts on the answer on the main thread. An existing agreement is recorded and reported, and a
 * missing one with a key opens the pay platform's permission request. Results reach the caller
 * through AgreementStateListener. A granted agreement is stored per user id in the private
 * "auto_buy" preferences, and a refusal removes that entry.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.open.pay.sdk.IResultListener;
import com.meizu.open.pay.sdk.MzOpenPayPlatform;

import java.util.Map;

import javax.inject.Inject;

public class RequestAutoBuyAgreementTask extends AsyncTask<Void, Void, ServerApi.GetAutoBuyAgreementKey.Value> {
    /**
     * Filled by InjectUtils.injects in the constructor, and again by field injection when the task
     * is created through its factory.
     */
    @Inject HttpClientManager httpClientManager;
    @Inject AuthorityManager authorityManager;

    private AgreementStateListener agreementListener;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private boolean agreementGranted;

    /**
     * onSuccess means an agreement exists or was just granted, onFailed that the permission
     * request returned a non-zero code, and onError that the server gave no usable answer.
     * hideProgress is called only on the permission-request path.
     */
    public interface AgreementStateListener {
        void onSuccess();

        void onError();

        void onFailed();

        void hideProgress();
    }

    @Inject
    public RequestAutoBuyAgreementTask(AgreementStateListener listener, Activity activity) {
        this.agreementListener = listener;
        this.activity = activity;
        // The statistics click is recorded at construction, before any request is made.
        StatsUtils.clickInAutoBuyPage();
        InjectUtils.injects(activity, this);
    }

    @Override
    protected ServerApi.GetAutoBuyAgreementKey.Value doInBackground(Void... params) {
        // doRequest returns the parsed result on this worker thread using the synchronous user
        // client.
        HttpResult<ServerApi.GetAutoBuyAgreementKey.Value> req = new HttpRequestHelper<HttpResult<ServerApi.GetAutoBuyAgreementKey.Value>>(ServerApi.GetAutoBuyAgreementKey.METHOD, true) {
            @Override
            public String getUrl() {
                return ServerApi.GetAutoBuyAgreementKey.getUrl();
            }

            @Override
            public Map<String, String> getParams() {
                return super.getParams();
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserSyncClient();
            }
        }.doRequest();

        // Null when there is no response, and onPostExecute treats that like an unusable answer.
        return req != null ? req.value : null;
    }

    @Override
    protected void onPostExecute(ServerApi.GetAutoBuyAgreementKey.Value value) {
        super.onPostExecute(value);
        // Three outcomes: no agreement with a key asks the pay platform, an agreement saves true
        // and reports success, and anything else, including a null value, reports onError.
        if (value != null) {
            if (!value.hasAgreement && !TextUtils.isEmpty(value.key)) {
                // The key and the access token go to the pay platform, whose listener receives 0
                // when permission is granted and any other code on failure.
                MzOpenPayPlatform.requestAutoPayPermission(activity, value.key, authorityManager.getAssessToken(), new IResultListener() {
                    @Override
                    public void onResult(int resultCode, String errorStr) {
                        switch (resultCode) {
                            case 0: {
                                StatsUtils.authorizeAutoBuySuccess();
                                // The state is saved before the listener runs, so a caller reading
                                // the preferences in onSuccess sees the new value.
                                saveAgreementState(true);
                                agreementGranted = true;
                                if (agreementListener != null) {
                                    agreementListener.onSuccess();
                                }
                            }
                            break;
                            default:
                                LogUtils.e("自动购买授权失败:" + "errorCode:" + resultCode + "   errorStr:" + errorStr);
                                saveAgreementState(false);
                                StatsUtils.authorizeAutoBuyFail();
                                agreementGranted = false;
                                if (agreementListener != null) {
                                    agreementListener.onFailed();
                                }
                        }
                    }
                });
                // The Handler is created on the main thread because onPostExecute runs there, and
                // it hides the progress 100 ms after the permission request starts, not after its
                // result arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (agreementListener != null) {
                            agreementListener.hideProgress();
                        }
                    }
                }, 100L);//延时100毫秒后隐藏进度
            } else if (value.hasAgreement) {
                saveAgreementState(true);
                agreementGranted = true;
                if (agreementListener != null) {
                    agreementListener.onSuccess();
                }
            } else {
                if (agreementListener != null) {
                    agreementListener.onError();
                }
            }
        } else {
            if (agreementListener != null) {
                agreementListener.onError();
            }
        }
    }

    private void saveAgreementState(boolean savestate) {
        // Nothing is stored when no user is authenticated, because the key is built from the user
        // id; uid 42 gives "argument:42".
        if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
            String key = "argument:" + authorityManager.getUid();
            if (sharedPreferences == null) {
                sharedPreferences = activity.getSharedPreferences("auto_buy", Activity.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (savestate) {
                editor.putBoolean(key, true);
            } else {
                // A refusal removes the key rather than writing false, so readers see the entry as
                // absent.
                editor.remove(key);
            }
            // commit writes synchronously on the calling thread, which here is the main thread.
            editor.commit();
        }
    }


}
