/*
 * Screen shown after a successful coin charge. onCreate injects dependencies, inflates the layout,
 * binds views and hides any action bar. It then sends one request for the user's coin balance and
 * writes the returned total into tvCoinRemain; a failed request leaves the text untouched. Leaving
 * by the finish button, the close button or Back all post a ChargeSucceedEvent on the default
 * EventBus before the activity goes away.
 */
package com.meizu.media.ebook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.event.ChargeSucceedEvent;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.InjectUtils;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class ChargeSuccessActivity extends Activity {

    @Inject HttpClientManager httpClientManager;
    private HttpRequestHelper<HttpResult<ServerApi.BookCoins.Value>> httpRequestHelper;

    @InjectView(R.id.btn_finish)
    Button btnFinish;

    @InjectView(R.id.tts_btn_close)
    ImageButton btnClose;

    @InjectView(R.id.tv_coin_remain)
    TextView tvCoinRemain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first: getAsyncHttpClient below reads httpClientManager, which is
        // null until this call fills it.
        InjectUtils.injects(this, this);
        setContentView(R.layout.activity_charge_success);
        // View binding must follow setContentView, since findRequiredView needs the inflated
        // layout to find the ids.
        ButterKnife.inject(this);

        if(getActionBar() != null) {
            getActionBar().hide();
        }

        httpRequestHelper = new HttpRequestHelper<HttpResult<ServerApi.BookCoins.Value>>(ServerApi.BookCoins.METHOD, false) {
            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.BookCoins.Value> errorResponse, Throwable e) {
                handleRequestFailure(statusCode, errorResponse, e);
            }

            @Override
            public void onSuccess(int statusCode, final HttpResult<ServerApi.BookCoins.Value> result) {
                showCoinBalance(statusCode, result);
            }

            void showCoinBalance(int statusCode, HttpResult<ServerApi.BookCoins.Value> result) {
                // When the result or its value is null, the text is left at whatever the layout
                // set, and nothing is shown in its place.
                if(result != null && result.value != null) {
                    ChargeSuccessActivity.this.tvCoinRemain.setText(ChargeSuccessActivity.this.getString(R.string.book_coin_left, result.value.total_currency));
                }
            }

            void handleRequestFailure(int statusCode, HttpResult<ServerApi.BookCoins.Value> errorResponse, Throwable e) {
                // do nothing
            }

            @Override
            public String getUrl() {
                return ServerApi.BookCoins.getUrl();
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return httpClientManager.getUserAsyncClient();
            }
        };

        // The request is issued once per onCreate, so a recreated activity fetches the balance
        // again.
        httpRequestHelper.doRequest();
    }

    @OnClick({R.id.btn_finish, R.id.tts_btn_close})
    void finishBtnClick() {
        // The event is posted before finish so listeners hear about the charge while this activity
        // still exists.
        EventBus.getDefault().post(new ChargeSucceedEvent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back posts the same event as the buttons, so every way out of the screen except system
        // dismissal notifies listeners.
        EventBus.getDefault().post(new ChargeSucceedEvent());
        super.onBackPressed();
    }
}
