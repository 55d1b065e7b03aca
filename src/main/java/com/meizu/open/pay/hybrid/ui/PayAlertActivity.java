/*
 * Runs the payment page as a translucent alert without an action bar, showing a cancelable wait
 * dialog while hybrid resources download and initialize. initHybridFragment starts the download,
 * then initHybridSourceAndStart initializes the sources. Back on the main thread, it either opens
 * the page through initFromIntent or reports a result code through PayControllerBuilder and
 * finishes. Cancelling the wait dialog sets cancelled and stops the download, and each later step
 * checks that flag and reports code 2. The container appears when show slides it in, and
 * updateHeight grows it with an animation.
 */
package com.meizu.open.pay.hybrid.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.meizu.open.pay.hybrid.BaseHybridManager;
import com.meizu.open.pay.hybrid.PayHybridManager;
import com.meizu.open.pay.hybrid.service.HybridDownloadService;
import com.meizu.open.pay.sdk.PayControllerBuilder;
import com.meizu.open.pay.sdk.charge.ChargeLoger;
import com.meizu.open.pay.sdk.util.NetworkUtil;
import com.meizu.pay_hybrid.R;

public class PayAlertActivity extends HybridBaseActivity implements IShowableActivity {

    /**
     * Set by the wait dialog's cancel callback and read after each asynchronous step.
     */
    private boolean cancelled;
    private View containerView;
    private HybridDownloadService downloadService;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = findViewById(getBusinessContainerId());
        showWaitProgressDialog();
    }

    @Override
    protected void initWaitProgressDialog() {
        // Reset here so a new dialog starts uncancelled.
        cancelled = false;
        setWaitProgressDialogCancelable(true);
        setWaitProgressDialogCallback(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog) {
                cancelled = true;
                if(downloadService != null) {
                    // Stops the download only if one has already been started.
                    downloadService.cancel();
                }
            }
        });
    }

    @Override
    protected boolean hideActionBar() {
        return true;
    }
    @Override
    protected int getFitActionBarFlag() {
        return 5;
    }
    @Override
    protected boolean isTranslucent() {
        return true;
    }
    @Override
    protected int getBusinessContainerLayout() {
        return R.layout.activity_open_pay_alert;
    }

    public static Intent generatePayMainIntent(Context context, String pkgName, String user,
                                               String orderInfo) {
        Intent intent = new Intent(context, PayAlertActivity.class);
        intent.putExtras(HybridBaseActivity.getArgs(pkgName, user, null, orderInfo));
        return intent;
    }

    @Override
    protected HybridBaseFragment getFragment() {
        // Pages in this activity are PayFragment instances, created through the hook that
        // showFragmentWithRequestCode uses.
        return new PayFragment();
    }

    @Override
    protected void initHybridFragment() {
        downloadService = new HybridDownloadService(this);
        downloadService.checkAndDownload(new HybridDownloadService.DownloadResult() {
            @Override
            public void onFinish() {
                // The user may cancel during the download, so the flag is checked before any
                // initialization.
                if(cancelled) {
                    returnResultAndFinish(2, "用户取消");
                } else {
                    initHybridSourceAndStart(PayAlertActivity.this);
                }
            }
        });
    }

    protected void initHybridSourceAndStart( final Activity activity) {
        PayHybridManager.getInstance(activity).initHybridSource(activity, new BaseHybridManager.HybridSourceObserver() {
            @Override
            public void onInited( final boolean sucess) {
                // 必须保证在MainThread中执行
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: cancellation wins over a missing network, which wins over
                        // the init outcome, giving codes 2, 1 and, on failure, 101.
                        if (cancelled) {
                            returnResultAndFinish(2, "用户取消");
                        } else if (!NetworkUtil.isNetworkAvailable( activity)) {
                            returnResultAndFinish(1, "无网络连接");
                        } else if (sucess) {
                            initFromIntent();
                        } else {
                            Toast.makeText( activity, "界面初始化失败", Toast.LENGTH_LONG).show();
                            // Failure shows a long toast, then reports 101 and finishes directly
                            // rather than through returnResultAndFinish.
                            PayControllerBuilder.getInstance(mPkgName).returnResult(101, "Hybrid界面初始化失败");
                            finishEndAll();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports the code and message to the PayControllerBuilder instance for mPkgName, then calls
     * finishEndAll.
     */
    private void returnResultAndFinish(int code, String msg) {
        PayControllerBuilder.getInstance(mPkgName).returnResult(code, msg);
        finishEndAll();
    }

    @Override
    protected int getInitPageLayerType() {
        return View.LAYER_TYPE_SOFTWARE;
    }

    @Override
    protected int getStartPageLayerType() {
        return View.LAYER_TYPE_SOFTWARE;
    }

    @Override
    public void show() {
        // Keeps the slide-in from replaying when the container is already visible.
        if(containerView.getVisibility() != View.VISIBLE) {
            ChargeLoger.w("show container view");
            containerView.setVisibility(View.VISIBLE);
            containerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.open_slide_in_bottom));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the activity no longer holds the download service.
        downloadService = null;
    }

    /**
     * Animates the container from its current height to that height plus appendHeight: with 600
     * and 200, params.height moves from 600 to 800 over the short activity duration.
     */
    public void updateHeight(int appendHeight) {
        // The starting height is read once, so each frame adds the animated value to it instead of
        // compounding the growth.
        final int oHeight = containerView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(0, appendHeight)
                .setDuration(getResources().getInteger(R.integer.config_activityShortDur));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if(containerView != null) {
                    containerView.getHeight();

                    ViewGroup.LayoutParams params = containerView.getLayoutParams();
                    params.height = ((Integer) valueAnimator.getAnimatedValue()) + oHeight;
                    containerView.setLayoutParams(params);
                }
            }
        });
        animator.start();
    }
}
