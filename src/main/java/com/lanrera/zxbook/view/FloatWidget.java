/*
 * Shows a floating widget that holds either a server-configured image entry, a rotating pair of
 * book covers, or ads from a mixed feed/floating ad loader, and hides itself for the rest of the
 * day once the user closes it. loadWidgetInfo is the entry point: if the widget was closed today
 * it stops; if an ad config exists for the float position it starts RefreshHandler, whose ticks
 * call showNextAd to cycle loaded ad views and request more when they run out; otherwise it
 * fetches widget info over the network and showWidget picks the image or books layout. All three
 * modes share the container FrameLayout and empty it before adding new content. The host forwards
 * onResume and onPause so the book animation, the refresh timer and pending ad requests stop and
 * restart, and detaching from the window stops and releases them.
 */
package com.lanrera.zxbook.view;

import com.lanrera.zxbook.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.floating.FloatAdConfig;
import com.lanrera.android.ad.base.floating.FloatAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ad.AdRequestController;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWidgetBean;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWindowService;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.device.DeviceInfo;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FloatWidget extends RelativeLayout {
    /**
     * The last bean passed to showImageWidget or showBooksWidget; click handlers, stats parameters
     * and book rotation all read it.
     */
    FloatWidgetBean widgetBean;
    /**
     * Receives a RecommendDialogBean when the image entry is tapped and the bean has status set
     * and window content; while this is null, such taps do nothing.
     */
    RecommendDialogListener dialogListener;

    /**
     * Found once in the outer layout, so it outlives clearContainer; each display mode replaces
     * its click listener.
     */
    ImageView closeButton;
    FrameLayout container;
    /**
     * Created only by showBooksWidget; rotateBooks returns early while it is null, so cover
     * rotation runs only in books mode.
     */
    private Handler handler;
    private AnimatorSet animatorSet;

    /**
     * Views from the last feed ad response, shown one per tick in order through adIndex and
     * cleared once used up so that a fresh load starts.
     */
    private List<View> adViews = new ArrayList<>();
    private AdRequestController adTracker = new AdRequestController();
    private int adIndex = 0;
    /**
     * Container children present when an ad load began; they are removed once a floating ad is
     * exposed, and an empty list on a float ad error means nothing was on screen.
     */
    List<View> savedChildViews = new ArrayList<>();

    /**
     * Pixel offsets from dimension resources; the back book cover is parked at (+X, -Y) and
     * animates in from there.
     */
    private final int slideDistanceX;
    private final int slideDistanceY;
    private RefreshHandler refreshTimer;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        slideDistanceX = ResourceUtils.toPx(R.dimen.zx_distance_81);
        slideDistanceY = ResourceUtils.toPx(R.dimen.zx_distance_4);
        // The interval is read once here for chained ticks, while scheduleNext reads the config
        // value again each time.
        refreshTimer = new RefreshHandler(this, AdConfig2.AD_FLOAT_WIDGET_INTERVAL.getIntValue());
    }

    public FloatWidget(Context context) {
        this(context, null);
    }

    public FloatWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the base layout into this view; the close button and container found here persist
     * across all modes.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.zx_view_float_widget, this);
        closeButton = findViewById(R.id.close);
        container = findViewById(R.id.fl_container);
    }

    private void clearContainer() {
        container.removeAllViews();
    }


    /**
     * Clears the container and inflates the image layout, then uses one listener for both the
     * entry image and the close button, told apart by view id. Dialog beans take their images from
     * recommendImg and recommendClose, jump beans from img and close; any other bean returns after
     * storing it, leaving visibility unchanged.
     */
    private void showImageWidget(Context context, FloatWidgetBean widgetBean) {
        clearContainer();
        inflate(context, R.layout.zx_view_float_widget_img, container);

        // findViewById searches the whole widget, so it reaches the entry image inside the content
        // just inflated into the container.
        WebPImageView entryImage = findViewById(R.id.entryImg);

        View.OnClickListener onClickListener = v -> {
            int vid = v.getId();
            if (vid == R.id.close) {
                StatTracker2.reportEvent("click_close_float_windows", null, buildStatsParams(false));
                closeWidget();
            } else if (vid == R.id.entryImg) {
                onEntryClicked();
            }
        };
        entryImage.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);

        this.widgetBean = widgetBean;
        String img;
        String close;
        if (widgetBean.isDialog()) {
            img = widgetBean.recommendImg;
            close = widgetBean.recommendClose;
        } else if (widgetBean.isJump()) {
            img = widgetBean.img;
            close = widgetBean.close;
        } else {
            return;
        }

        // WebP URLs go to the overload taking the WebPImageView; the cast selects the plain
        // ImageView overload for every other format.
        if (ImageLoader.isWebp(img)) {
            ImageLoader.load(entryImage, img);
        } else {
            ImageLoader.load((ImageView) entryImage, img);
        }

        // The close icon comes from the bean's close URL, with a transparent colour and the
        // built-in close drawable passed as the extra arguments.
        ImageLoader.load(
                closeButton, close, R.color.zx_transparent, R.drawable.zx_ic_close
        );
        setVisibility(VISIBLE);
    }

    /**
     * The first book fills the front cover and the title, the second fills the next cover, and
     * rotation starts only when there are at least two books. With one book nothing rotates; with
     * an empty list the widget is still made visible with blank covers.
     */
    private void showBooksWidget(Context context, FloatWidgetBean widgetBean) {
        clearContainer();
        inflate(context, R.layout.zx_view_float_widget_books, container);

        final ImageView imgBook = findViewById(R.id.iv_book);
        final ImageView imgBookNext = findViewById(R.id.iv_book_next);
        final TextView tvTitle = findViewById(R.id.tv_title);

        // A fresh Handler per call; rotateBooks and cancelAnimation both depend on it being set.
        handler = new Handler();

        closeButton.setOnClickListener(view -> {
            StatTracker2.reportEvent("click_close_float_windows", null, buildStatsParams(true));
            closeWidget();
        });

        this.widgetBean = widgetBean;
        setVisibility(VISIBLE);
        if (!this.widgetBean.books.isEmpty()) {
            RecommendDialogBean.WindowContentBean.BooksBean bookBean = this.widgetBean.books.get(0);
            ImageLoader.load(getContext(), imgBook, bookBean.coverUrl, 2);
            imgBook.setTag(bookBean);
            imgBook.setOnClickListener(view -> openBook(bookBean.bookId));
            tvTitle.setText(bookBean.name);
        }

        if (this.widgetBean.books.size() > 1) {
            RecommendDialogBean.WindowContentBean.BooksBean bookBeanNext = this.widgetBean.books.get(1);
            ImageLoader.load(getContext(), imgBookNext, bookBeanNext.coverUrl, 2);
            imgBookNext.setTag(bookBeanNext);
            imgBookNext.setOnClickListener(view -> openBook(bookBeanNext.bookId));

            rotateBooks();
        }
    }

    /**
     * Replaces whatever the container holds with a single ad view.
     */
    private void showAdView(View adView) {
        container.removeAllViews();
        container.addView(adView);
        setVisibility(VISIBLE);
    }

    /**
     * Snapshots the container's current children before an ad load so the floating ad path can
     * remove them once its own ad appears; closing here reports the books flag as true.
     */
    private void prepareCloseButton() {
        saveChildViews();
        closeButton.setOnClickListener(v -> {
            StatTracker2.reportEvent("click_close_float_windows", null, buildStatsParams(true));
            closeWidget();
        });
    }

    /**
     * Appends without clearing first, so entries from earlier loads stay until restoreChildViews
     * runs.
     */
    private void saveChildViews() {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            savedChildViews.add(container.getChildAt(i));
        }
    }

    private void restoreChildViews() {
        for (View v : savedChildViews) {
            container.removeView(v);
        }
        savedChildViews.clear();
    }

    /**
     * Builds a feed config and a floating config, wraps both in a MixAdConfig, and stores the
     * request AdLoader returns as pending in adTracker; each listener promotes it on success and
     * discards it on error. The feed path delivers views through onAdViewCreated, while the
     * floating path renders into the container passed to it.
     */
    private void loadAd() {
        prepareCloseButton();

        FeedAdConfig feedAdConfig = new FeedAdConfig();
        // Asks for one ad with a 5000 ms timeout, sized to the widget's current width and height
        // as laid out at call time.
        feedAdConfig.setTimeout(5000);
        feedAdConfig.setEventBean(new EventBean.Builder().setPageName("main").build());
        // The cast requires the widget to be hosted directly in an Activity context.
        feedAdConfig.setActivity((Activity) getContext());
        feedAdConfig.setAdCount(1);
        feedAdConfig.setPositionCode(PositionCode.ad_float_widget);
        feedAdConfig.setAdViewWidth(getWidth());
        feedAdConfig.setAdViewHeight(getHeight());
        feedAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {
                adTracker.promotePendingRequest(adRequest);
            }

            @Override
            public void onAdRequestError(int errorCode, String msg, @Nullable AdRequest adRequest) {
                adTracker.discardPending(adRequest);
            }

            @Override
            public void onAdViewCreated(List<View> adView, AdRequest adRequest) {
                // A null or empty result is ignored, keeping the previous adViews and whatever is
                // on screen.
                if (adView == null || adView.isEmpty()) {
                    return;
                }
                adViews.clear();
                adViews.addAll(adView);
                // Replaces the list and shows its next entry at once rather than waiting for the
                // next timer tick.
                showNextAd();
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFreeClicked() {
            }

            @Override
            public void onAdStats(String event, Map<String, String> params) {
            }
        });

        FloatAdConfig floatAdConfig = new FloatAdConfig();
        floatAdConfig.setActivity((Activity) getContext());
        floatAdConfig.setContainer(container);
        floatAdConfig.setPositionCode(PositionCode.ad_float_widget);
        floatAdConfig.setAdViewWidth(getWidth());
        floatAdConfig.setAdViewHeight(getHeight());
        floatAdConfig.setListener(new FloatAdListener() {
            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {
                Logger.e("ZxAdLogger", "onAdRequestSuccess() called with: adRequest = [" + adRequest + "]");
                adTracker.promotePendingRequest(adRequest);
            }

            @Override
            public void onAdExposed() {
                Logger.d("ZxAdLogger", "onAdExposed() called");
                // drop the views shown before the floating ad
                restoreChildViews();
                setVisibility(VISIBLE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdRequestError(int errorCode, String msg, @Nullable AdRequest adRequest) {
                Logger.e("ZxAdLogger", "onAdRequestError() called with: i = [" + errorCode + "], s = [" + msg + "], adRequest = [" + adRequest + "]");
                adTracker.discardPending(adRequest);
                // nothing was shown before, so hide the widget
                if (savedChildViews.size() == 0) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdStats(String event, Map<String, String> params) {
            }
        });

        MixAdConfig mixAdConfig = new MixAdConfig();
        mixAdConfig.setFeedAdConfig(feedAdConfig);
        mixAdConfig.setFloatAdConfig(floatAdConfig);
        mixAdConfig.setPositionCode(PositionCode.ad_float_widget);
        mixAdConfig.setListener(new AdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {
                Logger.d("FloatWidget", "onAdRequestSuccess() called with: adRequest = [" + adRequest + "]");
                adTracker.promotePendingRequest(adRequest);
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdRequestError(int errorCode, String msg, @Nullable AdRequest adRequest) {
                Logger.d("FloatWidget", "onAdRequestError() called with: i = [" + errorCode + "], s = [" + msg + "], adRequest = [" + adRequest + "]");
                adTracker.discardPending(adRequest);
            }

            @Override
            public void onAdStats(String event, Map<String, String> params) {
            }
        });
        // The returned request is tracked as pending until one of the listeners above promotes or
        // discards it.
        adTracker.setPendingRequest(AdLoader.load(mixAdConfig));
    }

    /**
     * Runs on each refresh tick and after feed views arrive; a close today or a missing ad config
     * stops the timer. Example with three ad views: ticks show indices 0, 1 and 2, and the fourth
     * finds size 3 not greater than 3, so it resets the index, clears the list and loads a new
     * batch.
     */
    void showNextAd() {
        if (isClosedToday()) {
            refreshTimer.stopTimer();
            return;
        }
        if (!hasAdConfig()) {
            refreshTimer.stopTimer();
            return;
        }
        if (adViews.isEmpty()) {
            loadAd();
            return;
        }
        if (adViews.size() > adIndex) {
            showAdView(adViews.get(adIndex));
            adIndex++;
        } else {
            adIndex = 0;
            adViews.clear();
            loadAd();
        }
    }

    /**
     * Reports the click with the book id, then opens the reader with 18 as its last argument.
     */
    private void openBook(long bookId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("book_id", String.valueOf(bookId));
        StatTracker2.reportEvent("click_float_windows_books", null, param);

        ReaderActivity.start(getContext(), bookId, 18);
    }

    /**
     * Slides the parked cover in and the visible one out, then reposts itself every 5000 ms. The
     * cover whose translationX is positive is the incoming one. Timeline: the outgoing cover rises
     * by Y over 0–330 ms and moves left by X over 330–1000 ms; the incoming cover moves from +X to
     * 0 over 1000–1670 ms and drops from -Y to 0 over 1670–2000 ms, and the end of that last step
     * calls swapBookViews. The chain stops without reposting if the activity is destroyed, the
     * handler is null, the views are absent or the incoming cover has no tag.
     */
    private void rotateBooks() {
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }

        if (handler == null) {
            return;
        }
        // Cancels the previous animation set and any pending repost first, so repeated calls such
        // as onResume do not stack several rotation loops.
        cancelAnimation(animatorSet);
        ImageView imgFront = findViewById(R.id.iv_book);
        ImageView imgBack = findViewById(R.id.iv_book_next);

        TextView tvTitle = findViewById(R.id.tv_title);
        if (imgFront == null || imgBack == null || tvTitle == null) {
            return;
        }
        // If the main cover is not shifted right, it is the one showing, so the roles swap and the
        // next-cover view becomes the incoming one.
        if (!(imgFront.getTranslationX() > 0)) {
            ImageView tmp = imgFront;
            imgFront = imgBack;
            imgBack = tmp;
        }

        final RecommendDialogBean.WindowContentBean.BooksBean bookBean = (RecommendDialogBean.WindowContentBean.BooksBean) imgFront.getTag();
        if (bookBean == null) {
            return;
        }

        int dx = slideDistanceX;
        int dy = slideDistanceY;
        animatorSet = new AnimatorSet();
        ObjectAnimator hideImgAnimX = ObjectAnimator.ofFloat(imgBack, "TranslationX", 0, -dx);
        hideImgAnimX.setDuration(670);
        hideImgAnimX.setInterpolator(new LinearInterpolator());
        hideImgAnimX.setStartDelay(330);

        ObjectAnimator hideImgAnimY = ObjectAnimator.ofFloat(imgBack, "TranslationY", 0, -dy);
        hideImgAnimY.setDuration(330);
        hideImgAnimY.setInterpolator(new LinearInterpolator());

        final ObjectAnimator showImgAnimX = ObjectAnimator.ofFloat(imgFront, "TranslationX", dx, 0);
        showImgAnimX.setDuration(670);
        showImgAnimX.setStartDelay(1000);
        showImgAnimX.setInterpolator(new LinearInterpolator());

        final ObjectAnimator showImgAnimY = ObjectAnimator.ofFloat(imgFront, "TranslationY", -dy, 0);
        showImgAnimY.setDuration(330);
        showImgAnimY.setStartDelay(1670);
        showImgAnimY.setInterpolator(new LinearInterpolator());
        final ImageView incoming = imgFront;
        final ImageView backing = imgBack;
        showImgAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swapBookViews(incoming, backing);
            }
        });

        animatorSet.playTogether(
                hideImgAnimX, hideImgAnimY,
                showImgAnimX, showImgAnimY
        );
        animatorSet.start();

        // The title switches to the incoming book as soon as the animation starts, not when it
        // ends.
        tvTitle.setText(bookBean.name);
        // Removes any earlier repost so that only one rotation is ever pending.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::rotateBooks, 5000L);
    }

    /**
     * Restarts rotation, restarts the ad timer if it is not already running, and resumes tracked
     * ad requests.
     */
    public void onResume() {
        rotateBooks();
        refreshTimer.scheduleNext();
        adTracker.resume();
    }

    public void onPause() {
        cancelAnimation(animatorSet);
        refreshTimer.stopTimer();
        adTracker.pause();
    }

    /**
     * Runs after the slide-in: parks the outgoing cover at (+X, -Y), the exact start point of the
     * next show animations and what rotateBooks tests for, and resets the incoming cover to zero.
     * It then loads the book after the incoming one into the parked view, wrapping at the end;
     * with three books, an incoming index of 2 gives index 0. An untagged incoming cover leaves
     * the parked view's content unchanged.
     */
    private void swapBookViews(final ImageView incoming, final ImageView backing) {
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
        if (incoming == null || backing == null) {
            return;
        }
        backing.setTranslationX(slideDistanceX);
        backing.setTranslationY(-slideDistanceY);

        incoming.setTranslationY(0);
        incoming.setTranslationX(0);

        RecommendDialogBean.WindowContentBean.BooksBean bookBean = (RecommendDialogBean.WindowContentBean.BooksBean) incoming.getTag();
        if (bookBean != null) {
            int index = widgetBean.books.indexOf(bookBean);

            RecommendDialogBean.WindowContentBean.BooksBean nextBookBean;
            if (index < widgetBean.books.size() - 1) {
                nextBookBean = widgetBean.books.get(index + 1);
            } else {
                nextBookBean = widgetBean.books.get(0);
            }

            backing.setTag(nextBookBean);
            ImageLoader.load(getContext(), backing, nextBookBean.coverUrl, 2);
        }
    }

    /**
     * Besides cancelling the given set, clears every pending handler callback, which also ends the
     * self-reposting rotation loop.
     */
    private void cancelAnimation(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Beans with status set and window content go to the dialog listener instead of opening the
     * URL; every other bean reports the click and opens its URL.
     */
    private void onEntryClicked() {
        if (widgetBean == null) {
            return;
        }
        if (widgetBean.status && widgetBean.windowContent != null) {
            if (dialogListener != null) {
                RecommendDialogBean bean = new RecommendDialogBean();
                bean.hasWindow = true;
                bean.windowContent = widgetBean.windowContent;
                dialogListener.onRecommendDialogAction(bean);
            }
        } else {
            StatTracker2.reportEvent("click_float_windows", null, buildStatsParams(false));
            openUrl();
        }
    }

    /**
     * Always includes the books flag; if the widget URL parses, its path is added, and the
     * "/website" path also adds the url and title query parameters, four entries in all.
     */
    @NonNull
    private HashMap<String, String> buildStatsParams(boolean isBooks) {
        HashMap<String, String> params = new HashMap<>();
        params.put("float_windows_books", String.valueOf(isBooks));
        if (this.widgetBean == null || this.widgetBean.url == null) {
            return params;
        }
        Uri openUri = Uri.parse(widgetBean.url);
        if (openUri == null) {
            return params;
        }
        String path = openUri.getPath();
        params.put("path", openUri.getPath());
        if ("/website".equals(path)) {
            params.put("url", openUri.getQueryParameter("url"));
            params.put("title", openUri.getQueryParameter("title"));
        }
        return params;
    }

    /**
     * Opens the URL only when the bean is marked isShow and has a URL, routing it through Router2.
     */
    private void openUrl() {
        if (this.widgetBean == null || !this.widgetBean.isShow || this.widgetBean.url == null) {
            return;
        }
        Router2.handleUri(getContext(), Uri.parse(this.widgetBean.url));
    }

    /**
     * Hides the widget, records today's day number so isClosedToday blocks it until the next local
     * day, stops the ad timer and releases tracked ad requests.
     */
    private void closeWidget() {
        Logger.i("FloatWidget", "close float widget!");
        setVisibility(GONE);
        saveCloseDay();
        refreshTimer.stopTimer();
        adTracker.releaseAll();
    }

    /**
     * Reloads only when the new window content has the same window type and unique key as the
     * current one; hiding first lets loadWidgetInfo choose the mode again from scratch.
     */
    public void onRecommendDialogUpdated(RecommendDialogBean bean) {
        if (widgetBean == null || bean == null) {
            return;
        }
        RecommendDialogBean.WindowContentBean oldWindowContent = widgetBean.windowContent;
        RecommendDialogBean.WindowContentBean newWindowContent = bean.windowContent;

        if (oldWindowContent != null && newWindowContent != null && oldWindowContent.windowType == newWindowContent.windowType
                && TextUtils.equals(oldWindowContent.uniqueKey, newWindowContent.uniqueKey)) {
            hideWidget();
            loadWidgetInfo();
        }
    }

    /**
     * Ad mode wins whenever the rule manager has a config for the float position; the check runs
     * at load time and again on every tick.
     */
    public boolean hasAdConfig() {
        return AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_float_widget) != null;
    }

    /**
     * Checks in this order: closed today, then ad mode, whose zero-delay message runs the first
     * tick on the next loop pass, then the network fetch with its result handled on the main
     * thread.
     */
    public void loadWidgetInfo() {
        if (isClosedToday()) {
            Logger.d("FloatWidget", "has close float widget today.");
            StatTracker2.reportEvent("closed_float_window", null, null);
            return;
        }

        if (hasAdConfig()) {
            refreshTimer.delayNext(0);
            return;
        }

        ApiServiceFactory.getInstance().create(FloatWindowService.class)
                .getFloatWidgetInfo(DeviceInfo.getDeviceId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(floatWidget -> {
                    // A null response or value is ignored, leaving visibility unchanged.
                    if (floatWidget == null || floatWidget.getValue() == null) {
                        return;
                    }
                    showWidget(floatWidget.getValue());
                    Logger.i("FloatWidget", "load float widget finish!");
                })
                .doOnError((Consumer<Throwable>) throwable -> {
                    // A failed fetch hides the widget; the empty error consumer in subscribe keeps
                    // RxJava from raising the error further, since the real handling happens in
                    // these doOn operators.
                    setVisibility(GONE);
                    Logger.i("FloatWidget", "error!", throwable);
                })
                .doOnComplete(() -> Logger.i("FloatWidget", "complete"))
                .subscribe(floatWidget -> { }, throwable -> { });
    }

    /**
     * Dialog and jump beans use the image layout, books beans the books layout, and anything else
     * hides the widget; only a displayed widget reports the exposure event.
     */
    private void showWidget(@NonNull FloatWidgetBean widgetBean) {
        final boolean isBooks;
        if (widgetBean.isDialog() || widgetBean.isJump()) {
            showImageWidget(getContext(), widgetBean);
            isBooks = false;
        } else if (widgetBean.isBooks()) {
            showBooksWidget(getContext(), widgetBean);
            isBooks = true;
        } else {
            hideWidget();
            Logger.i("FloatWidget", "disable");
            return;
        }
        StatTracker2.reportEvent("exposed_float_window", null, buildStatsParams(isBooks));
    }

    private void hideWidget() {
        setVisibility(GONE);
    }

    /**
     * Compares the stored close day with today's day number from getTodayDate, using the app's
     * private preferences named after the package.
     */
    private boolean isClosedToday() {
        return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                .getLong("float_last_close_day", 0) == getTodayDate();
    }

    private void saveCloseDay() {
        getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE)
                .edit()
                .putLong("float_last_close_day", getTodayDate())
                .apply();
    }

    /**
     * Day count since the epoch in the zone's standard local time: the raw offset is added to UTC
     * milliseconds, then divided by 86,400,000. At a +8 hour offset, 20:00 UTC already counts as
     * the next local day.
     */
    private long getTodayDate() {
        return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / TimeUnit.DAYS.toMillis(1);
    }

    public void setDialogListener(RecommendDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Stops rotation and pending reposts, releases ad requests and stops the timer when the view
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation(animatorSet);
        adTracker.releaseAll();
        if (refreshTimer != null) {
            refreshTimer.stopTimer();
        }
    }

    /**
     * Implemented by the host to show the recommend dialog built from the widget's window content.
     */
    public interface RecommendDialogListener {
        void onRecommendDialogAction(RecommendDialogBean bean);
    }

    /**
     * Holds the widget weakly so queued messages do not keep it alive; each message calls
     * showNextAd and queues the next one after intervalMs, and the chain ends once the widget is
     * gone. Despite its name, paused is true while a chain started by delayNext is running and
     * false after stopTimer.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<FloatWidget> widgetRef;
        private int intervalMs;
        private boolean paused;

        RefreshHandler(FloatWidget widget, int intervalMs) {
            this.widgetRef = new WeakReference<>(widget);
            this.intervalMs = intervalMs;
            this.paused = false;
        }

        /**
         * Cancels queued ticks and schedules a single tick after delayMs, marking the chain
         * active.
         */
        void delayNext(long delayMs) {
            paused = true;
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, delayMs);
        }

        /**
         * Starts a new chain with a freshly read interval only when none is active, so onResume
         * does not reset a running timer.
         */
        void scheduleNext() {
            if (!paused) {
                delayNext(AdConfig2.AD_FLOAT_WIDGET_INTERVAL.getIntValue());
            }
        }

        /**
         * Clears queued ticks and marks the chain inactive, allowing the next scheduleNext to
         * restart it.
         */
        void stopTimer() {
            removeCallbacksAndMessages(null);
            paused = false;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FloatWidget widget = widgetRef.get();
            if (widget != null) {
                widget.showNextAd();
                sendEmptyMessageDelayed(0, intervalMs);
            }
        }
    }
}
