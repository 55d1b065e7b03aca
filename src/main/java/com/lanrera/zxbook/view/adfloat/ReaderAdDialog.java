/*
 * Shows a full-screen splash ad over the reader for a caller-given position code, page name and
 * rule config. The owner calls setAdParams, and optionally setSplashListener and
 * setCloseClickListener, before showing the dialog. onViewCreated then either reattaches child
 * views, dismisses if a request already exists, or calls loadAd. The splash listener toggles the
 * loading tip against the close button, closes the dialog on skip, time-over, dismissal or error
 * while active, forwards those events to the owner's listener, and reports exposures to the
 * AdStrategyHelper for the stage. onDestroy releases the request and clears active.
 */
package com.lanrera.zxbook.view.adfloat;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyHelper;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel;

import java.util.Map;

/**
 * 阅读器弹层广告
 */
public class ReaderAdDialog extends DialogFragment {

    /**
     * Current request from AdLoader.load; onViewCreated also reads it to tell that a load was
     * already started for this instance.
     */
    private AdRequest adRequest;
    private FrameLayout adContainer;
    /**
     * Fallback holder for ad views, used by loadAd only when adContainer is null. When it holds
     * children, onViewCreated reattaches it into adContainer.
     */
    private ViewGroup childContainer;
    private TextView loadingTipView;
    private ImageView closeButton;
    /**
     * Set once the views are found in onCreateView. updateLoadingState checks it because ad
     * callbacks may otherwise reach views that are still null.
     */
    private boolean viewReady = false;
    private BookModel readerModel;
    /**
     * Strategy stage whose ids go into the EventBean and which is handed back to stageCallback on
     * exposure. When it is null, those EventBean fields are not set here.
     */
    private AdStrategyBean.Strategy.Stage stage;
    private AdStrategyHelper stageCallback;
    /**
     * True from onCreate until onDestroy. Callbacks check it so a late skip, error or exposure
     * neither dismisses nor counts for a destroyed dialog.
     */
    private boolean active;
    private View.OnClickListener closeClickListener;
    private ZXSplashAdListener splashListener;
    private PositionCode positionCode;
    private String pageName;
    private AdRuleConfig adRuleConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Zx_recommendDialog);
        // A non-null state means the system recreated the fragment. The values from setAdParams
        // are plain fields that are not restored, so the recreated copy closes itself at once.
        if (savedInstanceState != null) {
            AdLogger.error("AdReaderPopDialog onCreate savedInstanceState != null");
            dismiss();
        }
        active = true;
    }

    /**
     * Must run before the dialog is shown, since loadAd reads every value here when the view is
     * created. The values are stored as given, without validation.
     */
    public void setAdParams(BookModel model, AdStrategyBean.Strategy.Stage stage, AdStrategyHelper stageCallback,
                            PositionCode positionCode, String pageName, AdRuleConfig adRuleConfig) {
        this.readerModel = model;
        this.stage = stage;
        this.stageCallback = stageCallback;
        this.positionCode = positionCode;
        this.pageName = pageName;
        this.adRuleConfig = adRuleConfig;
    }

    private boolean hasAd() {
        return adRequest != null;
    }

    private boolean hasChildViews() {
        // False when there is no container or it is empty, so onViewCreated falls through to the
        // request checks.
        return childContainer != null && childContainer.getChildCount() > 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zx_layout_ad_float_dialog, container, false);
        loadingTipView = view.findViewById(R.id.tv_loading_tip);
        closeButton = view.findViewById(R.id.iv_to_user_close);
        adContainer = view.findViewById(R.id.ad_container);
        viewReady = true;
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set close listener replaces the default behaviour, so the dialog is not
                // dismissed here and the owner has to close it.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                } else {
                    ReaderAdDialog.this.dismiss();
                }
            }
        });
        return view;
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            lp.dimAmount = 0.4f;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }

        //  点击外部无效
        getDialog().setCanceledOnTouchOutside(false);
        // Existing child views are reattached without a new request. Otherwise, an existing
        // request means a load already started for this instance, so the dialog closes instead of
        // loading twice. If neither holds, a fresh load starts.
        if (hasChildViews()) {
            adContainer.addView(childContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (hasAd()) {
            dismiss();
        } else {
            loadAd(getActivity());
        }
        Logger.d("ZxAdLogger", "AdReaderPopDialog onViewCreated");
    }

    public void setSplashListener(ZXSplashAdListener listener) {
        this.splashListener = listener;
    }

    private void loadAd(Activity activity) {
        releaseAd();
        SplashAdConfig splashAdConfig = new SplashAdConfig();
        // Orientation follows the reader's landscape setting so the splash matches the page
        // layout.
        splashAdConfig.setHorizontal(ReadingConfig.getInstance().isLandscape());
        splashAdConfig.setTimeout(5000);
        splashAdConfig.setPositionCode(positionCode);
        splashAdConfig.setAdRuleConfig(adRuleConfig);
        EventBean eventBean = new EventBean.Builder().build();
        eventBean.mPageName = pageName;
        if (stage != null) {
            eventBean.adStrategyId = stage.strategyId;
            eventBean.adStage = stage.stageIndex;
            // When stage.index is false, the exposure count is replaced by -1. For example,
            // index=true with hasExposed=2 records 2, while index=false records -1.
            eventBean.adStageHasExposed = stage.index ? stage.hasExposed : -1;
            eventBean.adStageTotalExposed = stage.totalExposed;
        }
        // The local variable shadows the field, preferring adContainer and falling back to
        // childContainer. The size passed below is whatever that view measures at this moment.
        ViewGroup adContainer = this.adContainer != null ? this.adContainer : this.childContainer;
        splashAdConfig.setEventBean(eventBean);
        splashAdConfig.setContainer(adContainer);
        splashAdConfig.setActivity(activity);
        splashAdConfig.setExpectWidth(328);
        splashAdConfig.setExpectHeight(500);
        splashAdConfig.setAdViewWidth(adContainer.getWidth());
        splashAdConfig.setAdViewHeight(adContainer.getHeight());
        splashAdConfig.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdSkip() {
                // Each end-of-ad event closes the dialog only while it is active, but the event is
                // forwarded to the owner's listener either way.
                if (active) {
                    ReaderAdDialog.this.dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (active) {
                    ReaderAdDialog.this.dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdTimeOver();
                }
            }

            @Override
            public void onADDismissed() {
                if (active) {
                    ReaderAdDialog.this.dismiss();
                }
                if (splashListener != null) {
                    splashListener.onADDismissed();
                }
            }

            @Override
            public void onAdRequest() {
                // Request start shows the tip and hides the close button; success or error does
                // the reverse.
                updateLoadingState(true);
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
                updateLoadingState(false);
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, AdRequest request) {
                updateLoadingState(false);
                if (active) {
                    ReaderAdDialog.this.dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdRequestError(errorCode, errorMessage, request);
                }
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> params) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
                Logger.d("ZxAdLogger", "AdReaderPopDialog loadAd onAdExposed");
                // Exposure counts against the stage only while active and only when a helper was
                // supplied.
                if (active && stageCallback != null) {
                    stageCallback.recordExposure(stage);
                }
            }

            @Override
            public void onSelfAdClicked(String pkg) {
            }
        });
        // Kept so hasAd, releaseAd and release can refer to it.
        adRequest = AdLoader.load(splashAdConfig);
    }

    private void updateLoadingState(boolean loading) {
        // Before onCreateView the views are null, so while viewReady is false the call does
        // nothing.
        if (loading && viewReady) {
            loadingTipView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        } else if (viewReady) {
            loadingTipView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling after release makes repeated calls from loadAd, onDestroy and release harmless, and
     * makes hasAd false again.
     */
    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the host saved its state without
        // throwing IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAd();
        // From here on, callbacks see active as false and skip dismissing and exposure recording.
        active = false;
    }

    @Override
    public void dismiss() {
        // Any exception from dismissAllowingStateLoss is caught and ignored, so callers such as
        // onCreate and the splash callbacks never see a failure from closing.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Lets the owner free the ad request without destroying the fragment; hasAd then returns
     * false.
     */
    public void release() {
        releaseAd();
    }
}
