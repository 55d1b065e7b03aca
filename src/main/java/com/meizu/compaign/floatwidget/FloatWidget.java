/*
 * Shows a web page in a floating window over an Activity, driven by a load-state machine. open and
 * close record the user's wish and, 300 ms later, call innerOpen or innerClose. Opening runs
 * loadData (fetch position and url), loadWebView (attach the window, load the page),
 * refreshContent (call the page's RefreshEvent handler) and realOpen (make the view visible,
 * optionally fading in), and each step rechecks canContinueOpen. FloatManager decides whether an
 * earlier close still hides the widget, the page's doClose records such a close, and a
 * connectivity receiver retries failed steps. onDestroy detaches the window and unregisters the
 * receiver.
 */
package com.meizu.compaign.floatwidget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.meizu.compaign.CompaignConfig;
import com.meizu.compaign.hybrid.AbsHybrid;
import com.meizu.compaign.hybrid.Hybrid;
import com.meizu.compaign.hybrid.HybridFactory;
import com.meizu.compaign.hybrid.HybridWebViewClient;
import com.meizu.compaign.hybrid.event.RefreshEvent;
import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.sdkcommon.net.NetworkRequester;
import com.meizu.compaign.sdkcommon.net.data.FloatWidgetBean;
import com.meizu.compaign.sdkcommon.net.data.ResponseBean;
import com.meizu.compaign.sdkcommon.utils.ResultCallback;
import com.meizu.flyme.media.lib.compaign.R;

public class FloatWidget {

    private static String TAG = "FloatWidget";
    /**
     * States are compared with >=, so DATA_SUCCESS and later mean the data is in hand, and
     * PAGE_SUCCESS and later mean the page has loaded.
     */
    private static final int LOAD_STATE_INIT = 0;
    private static final int LOAD_STATE_DATA_LOADING = 1;
    private static final int LOAD_STATE_DATA_ERROR = 2;
    private static final int LOAD_STATE_DATA_SUCCESS = 3;
    private static final int LOAD_STATE_PAGE_LOADING = 4;
    private static final int LOAD_STATE_PAGE_ERROR = 5;
    private static final int LOAD_STATE_PAGE_SUCCESS = 6;
    private static final int LOAD_STATE_REFRESHING_OR_ERROR = 7;
    private static final int LOAD_STATE_FINISHED = 8;

    private static final int USER_WANT_CLOSE = 0;
    private static final int USER_WANT_OPEN = 1;
    /**
     * userWant holds the latest request from open or close. Each asynchronous step rechecks it, so
     * a late callback stops if the user has since asked to close.
     */
    private int userWant = USER_WANT_CLOSE;
    private int loadState = LOAD_STATE_INIT;

    private Activity activity = null;
    private WindowManager windowManager = null;
    private FloatManager floatManager = null;
    private Animator animator = null;
    private BroadcastReceiver receiver = null;
    private Handler handler = null;

    private View wmView = null;
    private WebView wmWebView = null;
    private WindowManager.LayoutParams wmParams = null;
    private Hybrid wmHybrid = null;
    private String url = null;
    /**
     * Tracks whether wmView is attached to the WindowManager, so addView runs once and removal
     * happens only while the view is attached.
     */
    private boolean wmViewAdded = false;

    public FloatWidget(Activity activity) {
        floatManager = new FloatManager(activity);
        handler = new Handler(Looper.getMainLooper());
        this.activity = activity;
        windowManager = activity.getWindowManager();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On a connectivity change, this retries only when a network is available, the last step
        // ended in a data error, a page error or the refresh stage, and the user still wants the
        // widget open.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager mgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
                Log.e(TAG, "网络变化");
                if (activeNetInfo != null && activeNetInfo.isAvailable()
                        && (loadState == LOAD_STATE_DATA_ERROR || loadState == LOAD_STATE_PAGE_ERROR || loadState == LOAD_STATE_REFRESHING_OR_ERROR)
                        && userWant == USER_WANT_OPEN) {
                    // Network available now
                    innerOpen(true);
                }
            }
        };
        // Stays registered for the widget's lifetime and is unregistered in onDestroy, so
        // onDestroy must be called exactly once.
        activity.registerReceiver(receiver, intentFilter);
    }

    private int dip2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 33 dp at density 2.75 gives
        // 90.75 + 0.5 = 91.25, which casts to 91.
        return (int) (dpValue * scale + 0.5f);
    }

    private WindowManager.LayoutParams generateWmParams(FloatWidgetBean.PositionBean bean) {
        // Setup LayoutParams
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // NOT_FOCUSABLE leaves key input with the Activity; width, height and x/y are filled in
        // below.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        wmParams.format = PixelFormat.RGBA_8888;

        Point outSize = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getSize(outSize);
        int screenWidth = outSize.x;
        int screenHeight = outSize.y;

        // Preset size
        int width = dip2px(bean.getWidth());
        int height = dip2px(bean.getHeight());

        // Outer margin
        int marginTop = dip2px(bean.getMarginTop());
        int marginBottom = dip2px(bean.getMarginBottom());
        int marginLeft = dip2px(bean.getMarginLeft());
        int marginRight = dip2px(bean.getMarginRight());

        // Position, relative to the screen center
        int x = 0;
        int y = 0;

        switch (bean.getHorizontal()) {
            case 0:
                // Center
                x = marginLeft + (width - screenWidth) / 2;
                break;
            case 1: // fall through
            default:
                // Left
                x = 0;
                break;
            case 2:
                // Right
                x = (screenWidth - width) / 2 - marginRight;
                break;
        }
        // Vertical values other than 0, 1 or 2 keep y at 0, as case 1 does.
        switch (bean.getVertical()) {
            case 0:
                // Center
                y = marginTop + (height - screenHeight) / 2;
                break;
            case 1:
                // Top
                y = 0;
                break;
            case 2:
                // Bottom
                y = (screenHeight - height) / 2 - marginBottom;
                break;
        }

        wmParams.x = x;
        wmParams.y = y;
        wmParams.width = width;
        wmParams.height = height;
        return wmParams;
    }

    private View generateWmView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.web_site_layout, null);
        wmWebView = (WebView) rootView.findViewById(R.id.web_container);
        // A transparent WebView background lets the page's own transparency show the Activity
        // underneath.
        wmWebView.setBackgroundColor(0);

        // Configure web site layout
        AbsHybrid hybrid = HybridFactory.create(activity, wmWebView, null);
        // Falls back to a plain Hybrid when the factory returns another AbsHybrid type, because
        // wmHybrid is typed as Hybrid.
        if (hybrid instanceof Hybrid) {
            wmHybrid = (Hybrid) hybrid;
        } else {
            wmHybrid = new Hybrid(activity, wmWebView);
        }
        wmHybrid.configWebView(0);
        wmHybrid.registerUrlHandler(new FloatUrlHandler());
        // The root starts GONE, so attaching it in loadWebView or refreshContent shows nothing
        // until realOpen runs.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    public void open(final boolean anim) {
        Log.e(TAG, "open");
        if (userWant != USER_WANT_OPEN) {
            userWant = USER_WANT_OPEN;
            // Only a change of wish acts here. removeMessages(0) drops runnables posted earlier
            // through this handler, so rapid open/close toggles leave only the last request, which
            // runs 300 ms later on the main thread.
            handler.removeMessages(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    innerOpen(anim);
                }
            }, 300);
        }
    }

    public void close(final boolean anim) {
        Log.e(TAG, "close");
        if (userWant != USER_WANT_CLOSE) {
            userWant = USER_WANT_CLOSE;
            handler.removeMessages(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    innerClose(false, anim);
                }
            }, 300);
        }
    }

    public void onDestroy() {
        Log.e(TAG, "页面被注销");
        // userWant is set to close first so that canContinueClose allows the destroying close. The
        // window is then removed before the Hybrid and the receiver are released.
        handler.removeMessages(0);
        userWant = USER_WANT_CLOSE;
        innerClose(true, false);
        if (null != wmHybrid) {
            wmHybrid.onDestroy();
        }
        activity.unregisterReceiver(receiver);
    }

    private void innerOpen(final boolean anim) {
        Log.e(TAG, "innerOpen");
        if (CompaignConfig.isFloatWidgetEnabled() && canContinueOpen()) {
            // PAGE_ERROR retries only the page. Every other state goes to refreshContent, which
            // does nothing unless the page has loaded, so an open during DATA_LOADING or
            // PAGE_LOADING is absorbed by the step already running.
            if (loadState == LOAD_STATE_INIT || loadState == LOAD_STATE_DATA_ERROR) {
                loadData(anim);
            } else if (loadState == LOAD_STATE_PAGE_ERROR) {
                loadWebView(anim);
            } else {
                refreshContent(anim);
            }
        }
    }

    private boolean canContinueOpen() {
        // Double check
        boolean res = false;
        if (!activity.isFinishing()) {
            // canShow has a side effect: when it answers yes after an expired close, it also
            // clears the stored close time.
            if (loadState >= LOAD_STATE_DATA_SUCCESS && !floatManager.canShow()) {
                // Data loaded and user closed before, discard operation
                innerClose(true, false);
            } else {
                res = (userWant == USER_WANT_OPEN) ? true : false;
            }
        }
        return res;
    }

    private void loadWebView(final boolean anim) {
        Log.e(TAG, "loadWebView");
        // wmParams stays null when the response had no position, had id 0 or was disabled, so such
        // data stops at DATA_SUCCESS with nothing shown.
        if (canContinueOpen() && null != wmParams) {
            if (!wmViewAdded) {
                wmViewAdded = true;
                windowManager.addView(wmView, wmParams);
            }
            // Entering PAGE_LOADING once stops a second loadUrl while a load is in flight. The
            // callbacks below act only while the state is still PAGE_LOADING, so a late result
            // cannot roll back a later state.
            if (loadState != LOAD_STATE_PAGE_LOADING) {
                loadState = LOAD_STATE_PAGE_LOADING;
                wmWebView.setWebViewClient(new HybridWebViewClient(wmHybrid, 0) {
                    @Override
                    public void onSuccess(WebView view, String url) {
                        // Web page loaded, then update content
                        if (loadState == LOAD_STATE_PAGE_LOADING) {
                            loadState = LOAD_STATE_PAGE_SUCCESS;
                            refreshContent(anim);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if (loadState == LOAD_STATE_PAGE_LOADING) {
                            loadState = LOAD_STATE_PAGE_ERROR;
                        }
                    }
                });
                wmWebView.loadUrl(this.url);
            }
        }
    }

    private void refreshContent(final boolean anim) {
        Log.e(TAG, "refreshContent");
        if (canContinueOpen() && loadState >= LOAD_STATE_PAGE_SUCCESS) {
            // The state is marked before the refresh, so a refresh that never completes leaves it
            // at REFRESHING_OR_ERROR, which the receiver retries.
            loadState = LOAD_STATE_REFRESHING_OR_ERROR;
            if (!wmViewAdded) {
                wmViewAdded = true;
                windowManager.addView(wmView, wmParams);
            }

            RefreshEvent refresh = (RefreshEvent) wmHybrid
                    .getHandler(RefreshEvent.class.getName());
            // Whether doRefresh returns false or its callback fires, the state becomes FINISHED
            // and realOpen runs; the Boolean result is not consulted.
            boolean res = refresh.doRefresh(new ResultCallback<Boolean>(null) {
                @Override
                protected void onResult(Boolean isSuccess) {
                    loadState = LOAD_STATE_FINISHED;
                    realOpen(anim);
                }
            });
            if (!res) {
                loadState = LOAD_STATE_FINISHED;
                realOpen(anim);
            }
        }
    }

    private synchronized void realOpen(boolean anim) {
        Log.e(TAG, "realOpen");
        if (canContinueOpen() && loadState == LOAD_STATE_FINISHED) {
            if (!wmViewAdded) {
                wmViewAdded = true;
                windowManager.addView(wmView, wmParams);
            }
            // Cancelling a running fade-out still fires its onAnimationEnd, so its realClose runs
            // now. It is screened by canContinueClose, which refuses while the user wants the
            // widget open and canShow allows it.
            if (null != animator && animator.isRunning()) {
                // Force finish previous animation
                animator.cancel();
            }
            if (anim) {
                animator = AnimatorInflater.loadAnimator(activity, R.animator.fade_in);
                animator.setTarget(wmWebView);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        wmView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            } else {
                wmView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadData(final boolean anim) {
        Log.e(TAG, "loadData");
        // A second call during DATA_LOADING is skipped, so each instance has at most one request
        // in flight.
        if (canContinueOpen() && loadState != LOAD_STATE_DATA_LOADING) {
            loadState = LOAD_STATE_DATA_LOADING;

            ResultCallback<ResponseBean<FloatWidgetBean>> callback = new ResultCallback<ResponseBean<FloatWidgetBean>>(
                    handler) {
                @Override
                public void onResult(ResponseBean<FloatWidgetBean> bean) {
                    if (bean != null) {
                        Log.e(TAG, "网络请求成功");
                        long compaignId = 0;
                        boolean enabled = false;
                        int switchFloatType = 0;
                        FloatWidgetBean value = bean.getValue();
                        if (value != null) {
                            compaignId = value.getActivityId();
                            enabled = value.isEnabled();
                            switchFloatType = value.getSwitchFloat();
                        }
                        // This is stored even when the response has no value; in that case id 0
                        // clears the saved rules.
                        floatManager.updateFloatState(compaignId, enabled, switchFloatType);
                        if (value != null && value.getPosition() != null && compaignId > 0 && enabled) {
                            wmParams = generateWmParams(value.getPosition());
                            wmView = generateWmView(activity);
                            url = value.getUrl();
                        }
                    }
                    // If data retrieved, continue open
                    loadState = (bean == null) ? LOAD_STATE_DATA_ERROR : LOAD_STATE_DATA_SUCCESS;
                    loadWebView(anim);
                }
            };
            NetworkRequester.getInstance(activity).requestFloatWidget(callback);
        }
    }

    private boolean canContinueClose() {
        boolean res;
        // Closing goes ahead when an earlier close hides the widget or the user asked to close,
        // and only while the window is attached.
        if (!floatManager.canShow() || userWant == USER_WANT_CLOSE) {
            // Close operation is allowed
            // View added, go on close operation
            res = wmViewAdded ? true : false;
        } else {
            res = false;
        }
        return res;
    }

    private synchronized void innerClose(final boolean destroy, final boolean anim) {
        Log.e(TAG, "innerClose");
        if (canContinueClose()) {
            if (null != animator && animator.isRunning()) {
                // Force finish previous animation
                animator.cancel();
            }
            // With animation, realClose waits for the fade-out's end callback, which also fires if
            // the animation is cancelled.
            if (anim) {
                animator = AnimatorInflater.loadAnimator(activity, R.animator.fade_out);
                animator.setTarget(wmWebView);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        realClose(destroy);
                    }
                });
                animator.start();
            } else {
                realClose(destroy);
            }
        }
    }

    private synchronized void realClose(boolean destroy) {
        Log.e(TAG, "realClose");
        // Double check
        if (canContinueClose()) {
            // Without destroy, the window stays attached but GONE, so a later open skips addView
            // and goes back through refreshContent to realOpen.
            if (destroy && wmViewAdded) {
                wmViewAdded = false;
                windowManager.removeViewImmediate(wmView);
            }
            wmView.setVisibility(View.GONE);
        }
    }

    /**
     * A no-op Animator.AnimatorListener, so callers override only the callbacks they need.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public class FloatUrlHandler extends BaseUrlHandler {

        /**
         * Registered with wmHybrid in generateWmView. Recording the close time first makes later
         * canShow checks hide the widget according to the stored switch type.
         */
        @HandlerMethod
        public void doClose() {
            floatManager.updateCloseTime();
            close(true);
        }
    }
}
