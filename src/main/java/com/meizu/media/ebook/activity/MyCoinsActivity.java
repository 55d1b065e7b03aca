/*
 * Shows the user's book-coin balance next to a charge panel, loading the balance from the server
 * and switching among progress, main and empty views. Startup runs through
 * createWithNetworkPermission, which builds the layout and shows the last cached balance.
 * Depending on the launching intent, it then shows the charge fragment or waits for sign-in.
 * refreshData and loadBalance fetch the balance; on success the callback shows the fragment if
 * needed, animates the number and caches it in shared preferences. Listeners for network changes,
 * sign-in and finished charges set flags or trigger reloads, and onDestroy undoes each
 * registration.
 */
package com.meizu.media.ebook.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBWebSiteActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.event.ChargeSucceedEvent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.app.ActionBar;

public class MyCoinsActivity extends BaseActivity{

    @InjectView(R.id.scrollview)
    NestedScrollView scrollview;
    @InjectView(R.id.my_coins_tips)
    TextView mTvTips;
    @InjectView(R.id.my_coins_balance)
    TextView mTvBalance;
    @InjectView(R.id.my_progress_container)
    LinearLayout mProgressView;
    @InjectView(R.id.my_coins_main_view)
    LinearLayout mMainView;
    @InjectView(R.id.my_coins_empty)
    EBEmptyView mEmptyView;

    /**
     * Holds the last balance under the key coin_balance, so a number can be shown before the
     * server answers.
     */
    SharedPreferences coinPrefs;
    /**
     * Kept so onDestroy can detach its update listener, which writes into mTvBalance.
     */
    ValueAnimator balanceAnimator;

    private ActionBar actionBar;

    private NetworkManager.NetworkType networkType;
    private boolean waitingForNetwork;
    /**
     * -1 means no balance is known yet; animateBalance then sets the text without animating.
     */
    int coinBalance = -1;

    /**
     * Kept so onDestroy can cancel a request that has not finished.
     */
    private HttpRequestHelper<HttpResult<ServerApi.BookCoins.Value>> balanceRequest;

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType type) {
        // Reacts only to an actual change of type. Moving to any type other than NONE or UNKNOWN
        // arms waitingForNetwork, which refreshData consumes once to retry sign-in and loading.
        // Losing the network never clears the flag here.
        if (networkType != type) {
            networkType = type;
            if (networkType != NetworkManager.NetworkType.NONE && networkType != NetworkManager.NetworkType.UNKNOWN) {
                waitingForNetwork = true;
            }
        }
    }

    // whether authListener has been registered
    private boolean waitingForAuth = false;

    /**
     * Lets the success callback skip adding the charge fragment again once it has been shown.
     */
    private boolean fragmentShown = false;//充值界面是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshData();
        // The listeners are started here rather than in onResume. A charge that finishes while
        // another screen is on top is still recorded and then picked up in onResume.
        networkListener.startListening();
        chargeListener.startListening();
    }

    /**
     * The content view must be set before ButterKnife.inject, which needs the views to exist. A
     * stored balance is shown immediately; -1 means nothing was stored.
     */
    private void startInternal() {
        setContentView(R.layout.activity_my_coins);
        ButterKnife.inject(this);
        setupActionBar();
        coinPrefs = getSharedPreferences("sp_book_coin", Context.MODE_APPEND);
        coinBalance = coinPrefs.getInt("coin_balance", -1);
        if (coinBalance != -1) {
            mTvBalance.setText(String.valueOf(coinBalance));
        }
    }

    /**
     * Shows the coin charge fragment in my_coins_content and records that it is shown. The numeric
     * arguments are passed through as they stand.
     */
    private void stopInternal() {
        fragmentShown = true;
        CoinComboChargeFragment.showFragment(getSupportFragmentManager(), R.id.my_coins_content,
            2, 0, true);
    }

    /**
     * Does nothing for null or already visible views. The running animation is cancelled before
     * the view is made visible, because a fade-out's cancel callback sets GONE. setListener(null)
     * then removes that hide listener, so the end of the fade-in does not hide the view.
     */
    protected void showView(final View v, boolean isAnim, long delay) {
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.animate().cancel();
            v.setVisibility(View.VISIBLE);
            if (isAnim) {
                v.setAlpha(0f);
                v.animate().alpha(1f).setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime)).setStartDelay(delay).setListener(null).start();
            } else {
                // A fade-out leaves alpha at 0, so alpha is reset even when there is no animation.
                v.setAlpha(1f);
            }
        }
    }

    protected void hideView(final View v, boolean isAnim, int delay) {
        if (v != null && v.getVisibility() != View.GONE) {
            v.animate().cancel();
            // Fades to transparent and only then sets GONE, on both end and cancel, so a cancelled
            // fade still ends hidden. Alpha stays at 0 afterwards, which showView resets.
            if (isAnim) {
                v.animate().alpha(0f).setDuration(getResources().getInteger(
                    android.R.integer.config_shortAnimTime)).setStartDelay(delay).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The picture and message depend on whether the network is NONE. onEmptyViewOnClick branches
     * on the same check, so the message matches what a tap does.
     */
    private void showEmptyView() {
        hideView(mProgressView, false, 0);
        hideView(mMainView, false, 0);
        if (mEmptyView != null) {
            mEmptyView.showEBookStyle();
            if (getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE){
                mEmptyView.setInfoPic(getResources().getDrawable(R.drawable.no_network));
                mEmptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                mEmptyView.setMessage(
                    getString(R.string.click_to_set_net),
                    getResources().getColor(R.color.text_color_black_40));
            } else{
                mEmptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                mEmptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                mEmptyView.setMessage(
                    getString(R.string.network_exception),
                    getResources().getColor(R.color.text_color_black_40));
            }
            showView(mEmptyView, true, 0);
        }
    }

    /**
     * The delay applies only to the progress fade-in. With 500 ms, a result that arrives sooner
     * calls hideView, which cancels the pending fade and sets GONE, so the spinner never appears.
     */
    private void showProgress(int delay) {
        hideView(mEmptyView, false, 0);
        hideView(mMainView, false, 0);
        showView(mProgressView, true, delay);
    }

    private void showMainView() {
        hideView(mProgressView, false, 0);
        hideView(mEmptyView, false, 0);
        showView(mMainView, true, 0);
    }

    private boolean isAuthenticated() {
        return getAuthorityManager().isFlymeAuthenticated();
    }

    @OnClick(R.id.my_coins_empty)
    public void onEmptyViewOnClick() {
        // With no network, a tap opens system settings in a new task; otherwise it shows progress
        // and retries loadBalance.
        final NetworkManager.NetworkType state = getNetworkManager().getNetworkType();
        if (state == NetworkManager.NetworkType.NONE){
            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else{
            showProgress(0);
            loadBalance();
        }
    }

    @OnClick(R.id.my_coins_detail)
    public void onClick() {
        startActivity(new Intent(this, CoinsDetailActivity.class));
    }

    private void animateBalance(int from, int to) {
        // The null check guards the whole body, since the else belongs to the inner if. The text
        // is set at once when no earlier balance is known (-1) or the balance did not grow. Only a
        // rise counts up, for example from 30 to 50 over 1000 ms, with each frame writing the
        // current integer.
        if (mTvBalance != null)
        if (from == -1 || from >= to) {
            mTvBalance.setText(String.valueOf(to));
        } else {
            balanceAnimator = ValueAnimator.ofInt(from, to);
            balanceAnimator.setDuration(1000);
            balanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mTvBalance != null) {
                        mTvBalance.setText(animation.getAnimatedValue().toString());
                    }
                }
            });
            balanceAnimator.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean reval;
        // The detail item opens a web page on currency rules, the list item opens the bills
        // screen, and any other item goes to the base class.
        if (item.getItemId() == R.id.action_detail) {
            EBWebSiteActivity.actionMe(this,
                "https://coins.example/h5/ebk/html/currency-description.html",
                "true", getString(R.string.title_currency_description), "", "");
            reval = true;
        } else if (item.getItemId() == R.id.action_list) {
            startActivity(new Intent(this, CoinsBillsActivity.class));
            reval = true;
        } else {
            reval = super.onOptionsItemSelected(item);
        }
        return reval;
    }

    ///////////////////////////////////////
    ////////////ActionBar//////////////////
    ///////////////////////////////////////

    public void setupActionBar() {
        // Enables the up arrow and gives the bar a white background fitted to the status bar.
        // Without a support action bar, nothing is configured.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setActionBarFitStatusBar(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    // life cycle
    @Override
    protected void onResume() {
        super.onResume();
        // chargeListener sets this flag when a charge completes while the screen is hidden. The
        // balance is reloaded once here and the flag is cleared, so later resumes do not reload
        // again.
        if (chargeSucceeded) {
            refreshData();
            chargeSucceeded = false;
        }
    }

    /**
     * Written by chargeListener, then read and reset by onResume.
     */
    private boolean chargeSucceeded;

    ///////////////////////////////////////
    ////////////Data Layer/////////////////
    ///////////////////////////////////////

    private void refreshData() {
        // When signed in and online, reloads directly. If an earlier load failed, it first swaps
        // the empty view for a progress view delayed by 500 ms. Otherwise it acts only once after
        // the network has come back: it hides the empty view, clears the flag, and asks for
        // sign-in before showing the charge fragment and loading.
        if (isAuthenticated() && getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE) {
            if (mEmptyView.getVisibility() == View.VISIBLE) {
                showProgress(500);
            }
            loadBalance();
        } else {
            if (waitingForNetwork) {
                if (mEmptyView.getVisibility() == View.VISIBLE) {
                    hideView(mEmptyView, false, 0);
                }
                waitingForNetwork = false;
                requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        stopInternal();
                        loadBalance();
                    }
                });
            }
        }
    }

    private void loadBalance() {
        // Without sign-in, no request is made and the views stay as they are.
        if (!getAuthorityManager().isFlymeAuthenticated()) {
            return;
        }
        // Each call replaces the field with a new request object, so onDestroy cancels only the
        // latest one.
        balanceRequest = new HttpRequestHelper<HttpResult<ServerApi.BookCoins.Value>>(
            ServerApi.BookCoins.METHOD, false) {
            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.BookCoins.Value> value, Throwable error) {
                onFailureResult(statusCode, value, error);
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.BookCoins.Value> value) {
                onSuccessResult(statusCode, value);
            }

            @Override
            public String getUrl() {
                return ServerApi.BookCoins.getUrl();
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                // Uses the client meant for calls made on behalf of the signed-in user.
                return MyCoinsActivity.this.getHttpClientManager().getUserAsyncClient();
            }

            public void onFailureResult(int statusCode, HttpResult<ServerApi.BookCoins.Value> value, Throwable error) {
                // Any failure, whatever the status code, ends in the empty view.
                showEmptyView();
            }

            public void onSuccessResult(int statusCode, final HttpResult<ServerApi.BookCoins.Value> value) {
                // onDestroy nulls mHandler, so a response arriving after that is dropped instead
                // of touching released views.
                if (MyCoinsActivity.this.mHandler == null) {
                    return;
                }
                MyCoinsActivity.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without a value body is handled like a failure.
                        if (value == null || value.value == null) {
                            showEmptyView();
                        } else {
                            if (!fragmentShown) {
                                MyCoinsActivity.this.stopInternal();
                            }
                            showMainView();
                            // Arguments are evaluated left to right, so the first is the old
                            // cached balance and the second stores and passes the new total. For
                            // example, a cached 30 and a total of 50 animates from 30 to 50.
                            animateBalance(coinBalance, coinBalance = value.value.total_currency);
                            // apply writes the balance in the background, so the next start shows
                            // it from startInternal.
                            coinPrefs.edit().putInt("coin_balance", coinBalance).apply();
                            // INVISIBLE rather than GONE keeps the tip's space in the layout when
                            // there is no partial currency. The text is set either way.
                            if (value.value.partial_currency == 0) {
                                mTvTips.setVisibility(View.INVISIBLE);
                            } else {
                                mTvTips.setVisibility(View.VISIBLE);
                            }
                            mTvTips.setText(MyCoinsActivity.this.getString(R.string.my_coins_partial_currency, value.value.partial_currency));
                        }
                    }
                });
            }
        };
        balanceRequest.doRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_coins, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled and handler messages are removed before mHandler is nulled.
        // Then the listeners detach and ButterKnife.reset nulls the view fields, which is why
        // callbacks check them for null.
        if (balanceRequest != null) {
            balanceRequest.cancel(true);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (balanceAnimator != null) {
            balanceAnimator.removeAllUpdateListeners();
        }

        // authListener is started only on the direct-link path, and waitingForAuth records that.
        if (waitingForAuth) {
            authListener.stopListening();
        }
        if (chargeListener != null) {
            chargeListener.stopListening();
        }
        networkListener.stopListening();
        ButterKnife.reset(this);
    }

    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean isOpenNetwork) {
        // startInternal runs first on every path, so the views exist before any show or hide call
        // below.
        startInternal();
        Intent mIntent = getIntent();
        Uri mUri = mIntent.getData();
        // An intent with no data, or with another scheme, goes straight to the charge fragment.
        if (mUri == null || !TextUtils.equals("flyme", mUri.getScheme())) {
            stopInternal();
        } else {
            StatsUtils.recordSrcStart(this, mIntent, "ebook_activity");
            String mPath = mUri.getPath();
            // Paths other than this one, with the same scheme, only record the start.
            if (TextUtils.equals("/direct/my_book_coins", mPath)) {//自动跳转进来的查询余额
                // Progress fades in after 500 ms, so a quick outcome replaces it before it shows.
                showProgress(500);
                // Missing sign-in or network registers authListener, so a later sign-in reloads
                // the balance. With no network the empty view is shown at once; otherwise sign-in
                // is requested, and its action shows the fragment and loads.
                if (!isAuthenticated() || getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                    waitingForAuth = true;
                    authListener.startListening();
                    if (getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                        showEmptyView();
                    } else {
                        requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {
                                stopInternal();
                                loadBalance();
                            }
                        });
                    }
                } else {
                    // Already signed in and online: only the fragment is shown here.
                    stopInternal();
                }
            }
        }
    }

    @Override
    protected void startWithNetworkPermission() {
    }

    @Override
    protected void stopWithNetworkPermission() {
    }

    private MainThreadEventListener<AuthorityManager.FlymeAuthentication> authListener =
        new MainThreadEventListener<AuthorityManager.FlymeAuthentication>() {
        @Override
        public void onEventMainThread(AuthorityManager.FlymeAuthentication event) {
            // Reloads the balance when a sign-in event reports success; other events are ignored.
            if (event.isAuthenticated()) {
                loadBalance();
            }
        }
    };

    private MainThreadEventListener<ChargeSucceedEvent> chargeListener =
        new MainThreadEventListener<ChargeSucceedEvent>() {
        @Override
        public void onEventMainThread(ChargeSucceedEvent event) {
            chargeSucceeded = true;
        }
    };

    private MainThreadEventListener<NetworkEvent> networkListener =
        new MainThreadEventListener<NetworkEvent>() {
        @Override
        public void onEventMainThread(NetworkEvent event) {
            // Forwards every network event; onNetworkChanged filters out repeats of the same type.
            onNetworkChanged(event.getNetworkType());
        }
    };

    @Override
    protected void onStart() {
        // Paired with pageStopMyCoin in onStop, so each visible period is recorded.
        StatsUtils.pageStartMyCoin();
        super.onStart();
    }

    @Override
    protected void onStop(){
        StatsUtils.pageStopMyCoin();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // REQUEST_CODE_FLYME is the login screen. Leaving it without RESULT_OK closes this screen.
            case REQUEST_CODE_FLYME:
                if(resultCode!= Activity.RESULT_OK){
                    finish();
                }else{
                    getAuthToken();
                }
                break;
        }
    }
}
