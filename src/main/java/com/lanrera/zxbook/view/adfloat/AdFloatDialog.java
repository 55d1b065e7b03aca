/*
 * Shows a full-screen floating ad dialog on the main page. When its view is created, the window is
 * made transparent and full-size. loadAd then builds feed, interaction and splash configs for one
 * position code, wraps them in a MixAdConfig and hands it to AdLoader, keeping the returned
 * AdRequest. The feed and interaction listeners place the first returned view through showAdView,
 * while the splash config is given the container directly. Every listener's request error
 * dismisses the dialog, and the request is released before each new load and in onDestroy.
 */
package com.lanrera.zxbook.view.adfloat;

import com.lanrera.zxbook.R;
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
import android.widget.TextView;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.List;
import java.util.Map;

/**
 * 弹层广告
 */
public class AdFloatDialog extends DialogFragment {

    /**
     * Handle from the last AdLoader.load call. It is non-null only between loadAd and releaseAd,
     * so releaseAd frees it once.
     */
    private AdRequest adRequest;
    /**
     * Holder for the ad view. It is assigned in onCreateView, which runs before onViewCreated
     * triggers loadAd, so the splash config and showAdView both see a non-null container.
     */
    private FrameLayout adContainer;
    private TextView loadingTipView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the custom theme applies to the window that onViewCreated adjusts further.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Zx_recommendDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zx_layout_ad_float_dialog, container, false);
        adContainer = view.findViewById(R.id.ad_container);
        loadingTipView = view.findViewById(R.id.tv_loading_tip);
        // The close icon goes through the overridden dismiss, so closing also tolerates a host
        // that has already saved its state.
        view.findViewById(R.id.iv_to_user_close).setOnClickListener(v -> AdFloatDialog.this.dismiss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window exists only once the dialog does. It gets a transparent background so only
        // the inflated layout shows, is stretched to MATCH_PARENT both ways, and dims what lies
        // behind by 0.4 on the 0 (none) to 1 (fully dark) scale.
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

        // Loading starts only after both views are found, because the splash config captures
        // adContainer and showAdView touches both views.
        loadAd();
    }

    private void loadAd() {
        // Frees any previous request first, so repeated calls never leave two requests held by
        // this fragment.
        releaseAd();
        FeedAdConfig feedConfig = new FeedAdConfig();
        feedConfig.setEventBean(new EventBean.Builder()
                .setPageName("main").build());
        // Only one feed ad is requested, matching the listener below that uses just the first
        // view.
        feedConfig.setAdCount(1);
        feedConfig.setShowAdFreeBtn(false);
        feedConfig.setActivity(getActivity());
        feedConfig.setPositionCode(PositionCode.ad_float_dialog);
        feedConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest request) {
                // A null or empty list is ignored and the loading tip stays on screen; otherwise
                // the first view replaces whatever the container holds.
                if (adViews != null && adViews.size() > 0) {
                    showAdView(adViews.get(0));
                }
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, @Nullable AdRequest request) {
                // This is the overridden dismiss, so an error that arrives after the host saved
                // its state still closes the dialog without throwing.
                dismiss();
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> params) {
            }

            @Override
            public void onAdFreeClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
            }

            @Override
            public void onAdClicked() {
            }
        });

        InteractionAdConfig interactionAdConfig = new InteractionAdConfig();
        // Expected size hints for the interaction ad; the splash config below passes its own pair.
        interactionAdConfig.setExpectWidth(264);
        interactionAdConfig.setExpectHeight(392);
        interactionAdConfig.setEventBean(new EventBean.Builder()
                .setPageName("main").build());
        interactionAdConfig.setActivity(getActivity());
        interactionAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        interactionAdConfig.setListener(new ZXInteractionAdListener() {
            @Override
            public void onAdRequestError(int errorCode, String errorMessage, @Nullable AdRequest request) {
                dismiss();
            }

            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest request) {
                if (adViews != null && adViews.size() > 0) {
                    showAdView(adViews.get(0));
                }
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> params) {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
            }

            @Override
            public void onAdClicked() {
            }
        });

        SplashAdConfig splashAdConfig = new SplashAdConfig();
        splashAdConfig.setHorizontal(false);
        splashAdConfig.setTimeout(5000);
        splashAdConfig.setEventBean(new EventBean.Builder()
                .setPageName("main").build());
        // Unlike the feed and interaction paths, the splash ad receives the container itself
        // instead of delivering views to showAdView.
        splashAdConfig.setContainer(adContainer);
        splashAdConfig.setExpectWidth(328);
        splashAdConfig.setExpectHeight(500);
        splashAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        splashAdConfig.setActivity(getActivity());
        splashAdConfig.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdSkip() {
            }

            @Override
            public void onAdTimeOver() {
            }

            @Override
            public void onADDismissed() {
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, AdRequest request) {
                dismiss();
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> params) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onSelfAdClicked(String pkg) {
            }
        });

        // All three configs share PositionCode.ad_float_dialog and keep their own listeners; the
        // outer AdListener acts only on a request error, by dismissing.
        MixAdConfig config = new MixAdConfig();
        config.setPositionCode(PositionCode.ad_float_dialog);
        config.setSplashAdConfig(splashAdConfig);
        config.setInteractionAdConfig(interactionAdConfig);
        config.setFeedAdConfig(feedConfig);
        config.setListener(new AdListener() {
            @Override
            public void onAdRequestError(int errorCode, String errorMessage, @Nullable AdRequest request) {
                dismiss();
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> params) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdRequest() {
            }
        });
        // The handle is kept so releaseAd can free it on a reload or in onDestroy.
        adRequest = AdLoader.load(config);
    }

    /**
     * Nulling the field after release makes a second call, such as onDestroy after a reload, do
     * nothing.
     */
    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    private void showAdView(View adView) {
        // Clearing first keeps exactly one ad view in the container when several deliveries
        // arrive.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        loadingTipView.setVisibility(View.GONE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with commitAllowingStateLoss instead of commit, so showing after the
        // host saved its state does not throw IllegalStateException. The add may then be lost if
        // that state is later restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad request so it does not outlive the fragment.
        releaseAd();
    }

    @Override
    public void dismiss() {
        // Every close path ends here, using the state-loss variant so a late call does not throw.
        dismissAllowingStateLoss();
    }
}
