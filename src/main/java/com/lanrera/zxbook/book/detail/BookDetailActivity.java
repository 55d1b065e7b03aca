/*
 * Renders the detail page for a single book. It reads the book id from the launching intent and
 * asks the presenter for charge info, and the presenter answers through the View callbacks in a
 * fixed chain: showChargeInfo leads to loadCatalog, then showCatalog, then loadTryRead, then
 * showTryRead, and finally the same-author and recommendation lists. The price row and the
 * download button are chosen by one decision order over shared state: isNewUserFree, the book's
 * discount and pay type, the cached reward award, free books and subsidy. A reward-video flow lets
 * users earn free reading time. Its result comes back through onRewardVideoFinished, which reloads
 * the award and rebinds the page. The click handlers read chargeBean and awardBean, which the
 * presenter callbacks fill in.
 */
package com.lanrera.zxbook.book.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishedListener;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoTimeManager;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareListener2;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardManager;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DeviceUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.utils.WordCountFormatter;
import com.lanrera.zxbook.utils.StatusBarUtils.ImmersiveUtil;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogView;
import com.lanrera.zxbook.widget.FoldableTextView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class BookDetailActivity extends SwipeBackActivity implements RewardVideoFinishedListener,
        BookDetailContract.View, StateLayout.RetryListener, TimeView.OnCountDownOverListener,
        LoadingDialogTransformer.LoadingView, RecommendDialogView {

    /**
     * Preference key that is true by default and set to false after the free-read animation plays
     * once, so the animation shows only the first time for this preference store.
     */
    private final static String PREF_BOOK_DETAIL_FREE_READ_ANIM = "book_detail_free_read_anim";
    /**
     * Request code passed to BuyBookDialogActivity. onActivityResult treats only this code as a
     * purchase result and hands every other code to the superclass.
     */
    private final static int REQ_PURCHASE = 999;
    @BindView(R.id.fl_blur_view)
    FrameLayout flBlurView;
    /**
     * Blurs flBlurView once the low-resolution header image has loaded in bindData.
     */
    @BindView(R.id.blurring_view)
    BlurringView mBlurringView;
    @BindView(R.id.try_read_view)
    BookDetailTryReadView mTryReadView;
    @BindView(R.id.ll_download)
    View mLlDownload;
    @BindView(R.id.iv_download)
    ImageView mIvDownload;
    @BindView(R.id.tv_download)
    TextView mTvDownload;
    @BindView(R.id.tv_download_tip)
    TextView mTvDownloadTip;
    @BindView(R.id.ll_copy_right)
    LinearLayout mLlCopyRight;
    @BindView(R.id.tv_copy_right)
    TextView mTvCopyRight;
    @BindView(R.id.ft_summary)
    FoldableTextView mFtSummary;
    @BindView(R.id.tv_origin_price)
    TextView mTvOriginPrice;
    @BindView(R.id.tv_discount_type)
    TextView tvDiscountType;
    @BindView(R.id.tv_discount_price)
    TextView mTvDiscountPrice;
    @BindView(R.id.catalog_bg)
    View mCatalogBg;
    @BindView(R.id.iv_share_black)
    ImageView mIvShareBlack;
    @BindView(R.id.iv_share_white)
    ImageView mIvShareWhite;
    @BindView(R.id.img_book_header)
    ImageView mImgBookHeader;
    @BindView(R.id.book_cover)
    BookView mBookCover;
    @BindView(R.id.iv_add_shelf)
    ImageView mIvAddShelf;
    @BindView(R.id.tv_add_shelf)
    TextView mTvAddShelf;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.ll_mark)
    LinearLayout mLlMark;
    @BindView(R.id.tv_author_mark)
    TextView mTvAuthorMark;
    @BindView(R.id.tv_ranking)
    TextView mTvRanking;
    @BindView(R.id.ranking_divider)
    View mRankingDivider;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.category_divider)
    View mCategoryDivider;
    @BindView(R.id.tv_word)
    TextView mTvWord;
    @BindView(R.id.tv_author)
    TextView mTvAuthor;
    @BindView(R.id.fl_custom_desc)
    FrameLayout mFlCustomDesc;
    @BindView(R.id.tv_custom_desc)
    TextView mTvCustomDesc;
    @BindView(R.id.tv_catalog_info)
    TextView mTvCatalogInfo;
    @BindView(R.id.tv_catalog_count)
    TextView mTvCatalogCount;
    @BindView(R.id.fl_author_works)
    FrameLayout mFlAuthorWorks;
    @BindView(R.id.recycler_author)
    RecyclerView mAuthorList;
    @BindView(R.id.fl_recommend_works)
    FrameLayout mFlRecommendWorks;
    @BindView(R.id.recycler_recommend)
    RecyclerView mRecommendList;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.rl_top_bar)
    RelativeLayout mRlTopBar;
    @BindView(R.id.download_container)
    View mDownloadContainer;
    @BindView(R.id.ll_add_shelf)
    LinearLayout mLlAddShelf;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    /**
     * Both ViewStubs can be inflated only once. Callers check getParent() != null because
     * inflating removes the stub from its parent.
     */
    @BindView(R.id.vs_free_read_anim)
    ViewStub mVsFreeReadAnim;
    @BindView(R.id.vs_free_book_anim)
    ViewStub mVsFreeBookAnim;
    /**
     * Acts as both the reward-video button and the countdown display. updateFreeReadTimer switches
     * it between those modes.
     */
    @BindView(R.id.btn_free_read_time)
    TimeView mBtnFreeReadTime;

    /**
     * Presenter created with this activity as its view. Every loaded result comes back through the
     * BookDetailContract.View overrides below.
     */
    BookDetailPresenter presenter = new BookDetailPresenter(this);
    RecommendDialogHelper recommendDialogHelper;
    /**
     * Checks whether the book's charge type is supported before the reader opens. onDestroy also
     * dismisses any dialog it is showing.
     */
    private UnsupportedClientDialogHelper readPermissionChecker = new UnsupportedClientDialogHelper();
    /**
     * Taken from the "bookId" extra. The value 0 means the extra was absent, and in that case
     * nothing is loaded.
     */
    private long bookId;
    /**
     * Stays null until showChargeInfo receives a non-null bean. Most click paths check it before
     * reading it.
     */
    private BookDetailChargeBean chargeBean;
    /**
     * Last known reward-time award. It is set by showAdAward or by the background query in
     * onDownloadClick.
     */
    private AdAwardBean awardBean;
    private ShareDialog shareDialog;
    /**
     * Copied from adAward.canReceive in updateFreeReadTimer. resetRewardButton reuses it to decide
     * whether the video button is clickable.
     */
    private boolean canReceiveAward;
    /**
     * Set by showFreeState. It is only read during bindData and onDownloadClick, so a change takes
     * effect at the next bind.
     */
    private boolean isNewUserFree;
    /**
     * True while a free-reading deadline is still running. bindData resets it, updateFreeReadTimer
     * sets it, and handleDownloadAction uses it to treat the download as free.
     */
    private boolean isCountingDown;
    /**
     * These two animation views stay null until their stubs are inflated, so pauseAnimations
     * checks each one.
     */
    private LottieAnimationView freeBookAnimView;
    private LottieAnimationView freeReadAnimView;

    /**
     * Launches the page with no result expected. The extras are filled in by createIntent.
     */
    public static void start(Context context, long bookId, String source) {
        context.startActivity(createIntent(context, bookId, source));
    }

    /**
     * Uses startActivityForResult only when the context is an Activity. Otherwise it falls back to
     * start, and no result is delivered.
     */
    public static void startForResult(Context context, long bookId, String source, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(createIntent(context, bookId, source), requestCode);
        } else {
            start(context, bookId, source);
        }
    }

    /**
     * A bookId of 0 is reported as a stat event, but the intent is still built. The "bookId" and
     * "source" keys must match what initData reads back.
     */
    private static Intent createIntent(Context context, long bookId, String source) {
        if (bookId == 0) {
            reportEvent("BookDetailActivity_start", bookId, source);
        }
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("source", source);
        return intent;
    }

    /**
     * Sends the book id as text together with the source under the given event key. A null source
     * is stored in the HashMap as-is.
     */
    private static void reportEvent(String key, long bookId, String source) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        map.put("source", source);
        StatTracker2.trackEvent(key, "bookDetailActivity", map);
    }

    /**
     * Layout inflated for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_bookdetail;
    }

    /**
     * With a bookId of 0, only the event is reported and no detail request is sent. The
     * recommend-dialog helper is set up in every case and observes the lifecycle so it follows
     * this activity.
     */
    @Override
    public void initData() {
        bookId = getIntent().getLongExtra("bookId", 0);
        String source = getIntent().getStringExtra("source");
        if (bookId == 0) {
            reportEvent("BookDetailActivity_initData", bookId, source);
        } else {
            loadData();
        }
        recommendDialogHelper = new RecommendDialogHelper(this);
        getLifecycle().addObserver(recommendDialogHelper);
        recommendDialogHelper.loadRecommendDialog();
    }

    /**
     * Swipe-to-go-back is turned off for this page.
     */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * The threshold is the zx_distance_88 dimension in pixels. The top bar's alpha is scrollY /
     * threshold, so with a threshold of 264 px a scroll of 132 gives 0.5. The status bar switches
     * to dark mode once scrollY reaches the threshold.
     */
    private void setupScrollListener() {
        int threshold = (int) ResourceUtils.getDimension(R.dimen.zx_distance_88);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < threshold) {
                    ImmersiveUtil.setStatusBarDarkMode(BookDetailActivity.this, false);
                } else {
                    ImmersiveUtil.setStatusBarDarkMode(BookDetailActivity.this, true);
                }
                mRlTopBar.setAlpha((float) scrollY / threshold);
            }
        });
    }

    /**
     * Shows the loading state before the request. The result arrives in showChargeInfo.
     */
    private void loadData() {
        mStateLayout.showLoading();
        presenter.loadBookDetail(bookId);
    }

    /**
     * Reloads the award after a finished reward video. The new award comes back through the
     * presenter.
     */
    private void refreshRewardTime() {
        presenter.loadAdAward();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registers the row layout and holder for BookItem, which both the same-author and
        // recommendation adapters need.
        ViewHolderRegistry.getInstance().register(BookItem.class, R.layout.zx_item_book_list_none_medium, ListItemViewHolder.class);
        mStateLayout.setOnRetryClickListener(this);
        setupScrollListener();
        // Default state of the reward button: enabled, no countdown, and a tap starts the video.
        // updateFreeReadTimer replaces this once data is bound.
        mBtnFreeReadTime.setEnabled(true);
        mBtnFreeReadTime.setDontNeedCountDown(true);
        mBtnFreeReadTime.setOnClickListener(view -> watchRewardVideo());
        // Both share icons, the one over the header and the one in the opaque top bar, follow the
        // same "book_detail" share switch.
        if (ShareManager.getInstance().isShareEnabled("book_detail")) {
            mIvShareWhite.setVisibility(View.VISIBLE);
            mIvShareBlack.setVisibility(View.VISIBLE);
        } else {
            mIvShareWhite.setVisibility(View.GONE);
            mIvShareBlack.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the whole page from the bean and the award. It runs on first load, when showAdAward
     * asks for a refresh, and after the award query in onDownloadClick. The bean must be non-null
     * by the time the fields are read.
     */
    private void bindData(BookDetailChargeBean bean, AdAwardBean adAward) {
        mTvTitle.setText(bean != null ? bean.name : "");
        mTvName.setText(bean.name);
        if (TextUtils.isEmpty(bean.bookMark)) {
            mLlMark.setVisibility(View.GONE);
        } else {
            mLlMark.setVisibility(View.VISIBLE);
            mTvAuthorMark.setText(bean.bookMark);
        }
        // The formatted word count is suffixed with the 字 unit before display.
        String wordCount = WordCountFormatter.format(bean.wordCount) + "字";
        // Ranking falls back to readingCount. If both are empty, the label and its divider are
        // hidden.
        String ranking = bean.ranking;
        if (TextUtils.isEmpty(ranking)) {
            ranking = bean.readingCount;
        }
        if (TextUtils.isEmpty(ranking)) {
            mTvRanking.setVisibility(View.GONE);
            mRankingDivider.setVisibility(View.GONE);
        } else {
            mTvRanking.setText(ranking);
        }
        if (TextUtils.isEmpty(bean.category)) {
            mCategoryDivider.setVisibility(View.GONE);
            mTvCategory.setVisibility(View.GONE);
        } else {
            mTvCategory.setText(bean.category);
        }
        mTvWord.setText(wordCount);
        mBookCover.setImageUrl(bean.coverUrl);
        // The shelf-status marker on the cover is shown whenever shelfStatus is anything other
        // than "up".
        mBookCover.setShelfStatusVisibility(!"up".equals(bean.shelfStatus));
        RequestOptions options = new RequestOptions();
        // Loads a 10x5 pixel version of the cover. Stretched across the header it looks blurred,
        // and BlurringView then blurs the frame behind it.
        options.override(10, 5);
        Glide.with(AppUtils.getContext()).load(bean.coverUrl).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The views are null-checked because this callback can arrive after they have been
                // unbound.
                if (resource != null) {
                    if (mImgBookHeader != null) {
                        mImgBookHeader.setImageDrawable(resource);
                    }
                    if (mBlurringView != null) {
                        mBlurringView.setBlurredView(flBlurView);
                        mBlurringView.invalidate();

                    }
                }
            }
        });

        updateUpdateInfo(bean);
        mTvAuthor.setText(bean.author);
        // The custom description and the summary are only made visible when their text is
        // non-empty. This method never hides them again.
        if (!TextUtils.isEmpty(bean.customDesc)) {
            mFlCustomDesc.setVisibility(View.VISIBLE);
            mTvCustomDesc.setText(bean.customDesc);
        }
        if (!TextUtils.isEmpty(bean.introduction)) {
            mFtSummary.setVisibility(View.VISIBLE);
            mFtSummary.setText("简介：" + bean.introduction);
        }
        // Cleared before updatePriceLayout runs, so only an active deadline in updateFreeReadTimer
        // can turn it back on.
        isCountingDown = false;
        updatePriceLayout(bean, adAward);
        updateDownloadContainer(bean, adAward);
        // The whole-book purchase check runs after updateDownloadContainer. That way showWholeBuy
        // can overwrite the button with the purchased state.
        presenter.checkWholeBuy(bookId);
    }

    private void showFreeReadAnim() {
        // Needs both the preference flag and an uninflated stub, so the animation plays at most
        // once per page and once per preference store.
        if (PreferenceUtil.getBoolean(PREF_BOOK_DETAIL_FREE_READ_ANIM, true) && mVsFreeReadAnim.getParent() != null) {
            freeReadAnimView = (LottieAnimationView) mVsFreeReadAnim.inflate();
            freeReadAnimView.setAnimation("lottie/zx_book_detail_free_read.json");
            freeReadAnimView.playAnimation();
            PreferenceUtil.putBoolean(PREF_BOOK_DETAIL_FREE_READ_ANIM, false);
            freeReadAnimView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the animation opens the reader only if the permission checker
                    // accepts the book's charge type.
                    if (canReadFree()) {
                        ReaderActivity.start(BookDetailActivity.this, bookId, 1);
                    }
                }
            });
        }
    }

    /**
     * The first matching case wins, in this order: new-user free, limited_free, a task-limit-free
     * book with an unexpired award, a free book, subsidy, then discounted price. A free book also
     * requests the free-read award, which arrives in showReadAward. For example, a task-limit-free
     * book whose award has expired falls to the discounted price with the timer shown in
     * video-prompt mode.
     */
    private void updatePriceLayout(BookDetailChargeBean bean, AdAwardBean adAward) {
        if (isNewUserFree) {
            mTvDiscountPrice.setText(R.string.zx_free_for_new_user);
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bean);
        } else if (!TextUtils.isEmpty(bean.discountType) && bean.discountType.equals("limited_free")) {
            tvDiscountType.setText(R.string.zx_free_limit);
            tvDiscountType.setVisibility(View.VISIBLE);
            showOriginPrice(bean);
        } else if (bean.supportTaskLimitFree() && adAward != null && !adAward.hasExpired()) {
            updateFreeReadTimer(bean, adAward);
            showOriginPrice(bean);
        } else if (bean.isFreeBook()) {
            mTvDiscountPrice.setText("免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bean);
            presenter.loadFreeReadAward();
        } else if (presenter.isSubsidySupported()) {
            mTvDiscountPrice.setText("补贴免费");
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            showOriginPrice(bean);
        } else if (bean.supportTaskLimitFree()) {
            updateDiscountPrice(bean);
            updateFreeReadTimer(bean, adAward);
        } else {
            updateDiscountPrice(bean);
            updateFreeReadTimer(bean, adAward);
        }
    }

    /**
     * Has three modes. An unexpired award counts down to its deadline and marks the download free.
     * If the award can be received but the reward timer is still cooling down, it counts down to
     * the next reward time and stays disabled. Otherwise it shows the plain video prompt,
     * clickable only when the award can be received. Books without task-limit-free support, or
     * calls with no award, hide the button.
     */
    private void updateFreeReadTimer(BookDetailChargeBean bean, AdAwardBean adAward) {
        if (bean.supportTaskLimitFree() && adAward != null) {
            mBtnFreeReadTime.setVisibility(View.VISIBLE);
            Long deadline = adAward.deadline;
            canReceiveAward = adAward.canReceive;
            String tracking;
            if (!adAward.hasExpired()) {
                tracking = "bookdetail_cutdown_exposed";
                mBtnFreeReadTime.setEnabled(true);
                mBtnFreeReadTime.setDontNeedCountDown(false);
                mBtnFreeReadTime.setPrefixText("免费时长剩余：");
                // Counts down from now to the award deadline. Clicking is removed while the free
                // time runs.
                mBtnFreeReadTime.setCurrentTime(TimeUtils.getCurrentTime());
                mBtnFreeReadTime.setTargetTime(deadline);
                mBtnFreeReadTime.setOnClickListener(null);
                setDownloadFree(true);
                mTvDownloadTip.setVisibility(View.GONE);
                // Lets handleDownloadAction treat a download as free while this countdown is
                // active.
                isCountingDown = true;
            } else {
                //奖励倒计时
                tracking = "bookdetail_vedio_exposed";
                // The button is disabled and counts down to RewardVideoTimeManager's reward time.
                // Clicks only return through resetRewardButton.
                if (canReceiveAward && RewardVideoTimeManager.getInstance().checkCoolingDown(false, false)) {
                    mBtnFreeReadTime.setEnabled(false);
                    mBtnFreeReadTime.setDontNeedCountDown(false);
                    mBtnFreeReadTime.setCurrentTime(TimeUtil.getCurrentTime());
                    mBtnFreeReadTime.setSuffixText("后看视频免费读");
                    mBtnFreeReadTime.setTargetTime(RewardVideoTimeManager.getInstance().getRewardTime());
                    mBtnFreeReadTime.setOnClickListener(null);
                } else {
                    mBtnFreeReadTime.setEnabled(canReceiveAward);
                    mBtnFreeReadTime.setDontNeedCountDown(true);
                    mBtnFreeReadTime.setText("看视频免费读");
                    mBtnFreeReadTime.setOnClickListener(canReceiveAward ? view -> watchRewardVideo() : null);
                }
            }
            // Sends one exposure event per call: the countdown event or the video event, depending
            // on which branch ran.
            StatTracker2.trackEvent(tracking, "book_detail", null);

        } else {
            mBtnFreeReadTime.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the original price struck through. Because the strike flag is ORed into the paint
     * flags, repeated calls leave it set once. Nothing happens when the price string is empty.
     */
    private void showOriginPrice(BookDetailChargeBean bean) {
        if (!TextUtils.isEmpty(bean.originPriceString)) {
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bean.originPriceString);
            mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * With no original price, all three price views are hidden. limited_discount shows the struck
     * original price next to the discounted price, and any other discount type shows the original
     * price alone.
     */
    private void updateDiscountPrice(BookDetailChargeBean bean) {
        if (TextUtils.isEmpty(bean.originPriceString)) {
            tvDiscountType.setVisibility(View.GONE);
            mTvOriginPrice.setVisibility(View.GONE);
            mTvDiscountPrice.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(bean.discountType) && bean.discountType.equals("limited_discount")) {
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvDiscountPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bean.originPriceString);
            mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mTvDiscountPrice.setText(bean.discountPriceString);
        } else {
            mTvOriginPrice.setVisibility(View.VISIBLE);
            mTvOriginPrice.setText(bean.originPriceString);
        }
    }

    /**
     * Stops with a toast when offline. checkLogin emits -1 when no user is logged in. The finished
     * video is reported back through onRewardVideoFinished.
     */
    private void watchRewardVideo() {
        StatTracker2.trackEvent("bookdetail_vedio_click", "book_detail");
        boolean online = NetworkUtils.isOnline(this);
        if (!online) {
            ToastUtil.showShort("无网络");
            return;
        }
        addDisposable(UserManager.getInstance().checkLogin(this).subscribe(userId -> {
            if (userId != -1) {
                AdAwardManager.getInstance().showGainReadTimeAd(this, "book_detail");
            } else {
                ToastUtil.showShort("请先登录");
            }
        }, error -> Logger.d(tag, error)));
    }

    /**
     * Under one hour shows 刚刚更新. Under a day shows whole hours, so 3.5 hours gives 3 by integer
     * division. Anything longer shows the update date. A future timestamp gives a negative
     * duration and also shows 刚刚更新. Nothing is written when the latest chapter title is empty, and
     * finished books show only 完结.
     */
    private void updateUpdateInfo(BookDetailChargeBean bean) {
        long updateTime = bean.lastUpdateTime;
        String time;
        long duration = System.currentTimeMillis() - updateTime;
        if (duration < DateUtils.HOUR_IN_MILLIS) {
            time = "刚刚更新";
        } else if (duration < DateUtils.DAY_IN_MILLIS) {
            int hour = (int) (duration / DateUtils.HOUR_IN_MILLIS);
            time = hour + "小时前更新";
        } else {
            time = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(updateTime)) + "更新";
        }
        if (!TextUtils.isEmpty(bean.latestChapterTitle)) {
            if ("finished".equals(bean.endStatus)) {
                mTvCatalogInfo.setText("完结");
            } else {
                mTvCatalogInfo.setText("连载 · " + time + " · " + bean.latestChapterTitle);
            }
        }
    }

    private void updateCopyRight(BookDetailChargeBean bean) {
        if (!TextUtils.isEmpty(bean.moreInfo)) {
            mLlCopyRight.setVisibility(View.VISIBLE);
            mTvCopyRight.setText(bean.moreInfo);
        } else {
            mLlCopyRight.setVisibility(View.GONE);
        }
    }

    /**
     * Only rates from 1 to 99 produce a tip. The text comes from StringUtil.discountRate2Str
     * followed by 折. Any other rate hides the tip.
     */
    private void showDiscountRate(int discountRate) {
        if (discountRate > 0 && discountRate < 100) {
            mTvDownloadTip.setText(StringUtil.discountRate2Str(discountRate) + "折");
            mTvDownloadTip.setVisibility(View.VISIBLE);
        } else {
            mTvDownloadTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the smallest of the argument and every configured batch rate. With an argument of
     * 100 and configured rates of 90 and 80, it returns 80. A null config list returns the
     * argument unchanged.
     */
    private int getMinBatchDiscount(int minDiscountRate) {
        List<BatchDiscount> batchDiscountList = PurchaseManager.getInstance().getBatchDiscountsFromConfig();
        if (batchDiscountList != null) {
            for (BatchDiscount batchDiscount : batchDiscountList) {
                if (batchDiscount.discountRate < minDiscountRate) {
                    minDiscountRate = batchDiscount.discountRate;
                }
            }
        }
        return minDiscountRate;
    }

    /**
     * Dispatches the bound views by id. rl_top_bar has no branch. Binding it only attaches a
     * listener, so it takes taps without doing anything. The same-author branch reads
     * chargeBean.author as the list title.
     */
    @OnClick({R.id.ll_add_shelf, R.id.iv_recommend_more, R.id.iv_author_more, R.id.tv_read, R.id.ll_download,
            R.id.tv_recommend_more, R.id.tv_author_more, R.id.iv_back_white, R.id.iv_back_black, R.id.rl_top_bar,
            R.id.tv_catalog_info, R.id.iv_share_white, R.id.iv_share_black, R.id.ll_catalog})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_add_shelf) {
            if (chargeBean != null) {
                addToShelf();
                StatTracker2.trackBookEvent(chargeBean.id, chargeBean.name, "book_detail", "book_detail");
            }
        } else if (id == R.id.tv_read) {
            // The reader opens only after the charge-type check passes.
            if (canReadFree()) {
                ReaderActivity.start(this, bookId, 1);
            }
        } else if (id == R.id.ll_download) {
            //下载逻辑
            onDownloadClick();
            if (chargeBean != null) {
                StatTracker2.trackBookEvent(chargeBean.id, chargeBean.name, "download", "book_detail");
            }
        } else if (id == R.id.tv_recommend_more || id == R.id.iv_recommend_more) {
            BookListFragment.start(this, BookListFragment.TYPE_ALSO_READ, bookId, 0, "看过本书的人也在看");
        } else if (id == R.id.tv_author_more || id == R.id.iv_author_more) {
            BookListFragment.start(this, BookListFragment.TYPE_SAME_AUTHOR, bookId, 0, chargeBean.author);
        } else if (id == R.id.iv_back_black || id == R.id.iv_back_white) {
            finish();
        } else if (id == R.id.tv_catalog_info || id == R.id.ll_catalog) {
            //跳转到目录页
            if (chargeBean != null) {
                // Opens the catalog with the book name. The extra arguments are passed as given.
                CatalogActivity.startCatalog(this, bookId, chargeBean.name, -1, 0, 1);
            }
        } else if (id == R.id.iv_share_white || id == R.id.iv_share_black) {
            if (chargeBean != null) {
                showShareDialog();
            }
        }
    }

    /**
     * A new dialog is created on every tap and kept in the field so onDestroy can dismiss it. When
     * a platform is picked, the share info is filled from chargeBean, the tap is tracked, and the
     * dialog closes.
     */
    private void showShareDialog() {
        StatTracker2.trackEvent("click_share_book_button", "book_detail");
        shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new ShareListener2() {
            @Override
            public void onShare(SharePlatform platform) {
                Map<String, String> map = new HashMap<>();
                map.put("source", "book_detail");
                map.put("platform", platform.name());
                StatTracker2.trackEvent("share_book", "book_detail", map);
                ShareInfo shareInfo = new ShareInfo(platform);
                shareInfo.setTitle(ResourceUtils.getString(R.string.zx_share_book_title, chargeBean.name));
                shareInfo.setText(chargeBean.introduction);
                shareInfo.setImgUrl(chargeBean.coverUrl);
                shareInfo.setTitleUrl(ShareManager.getInstance().getShareUrl(bookId, "bookDetail"));
                ShareManager.getInstance().share(shareInfo);
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * The first check repeats the free cases of updatePriceLayout: the container is shown with a
     * whole-book download and the animation, and the method returns. Free and subsidy books hide
     * the container. Otherwise the button follows payType: "free" downloads; "by_book" uses the
     * whole-book buy text for limited_discount and the other by_book cases; any other pay type
     * shows the smallest batch discount.
     */
    private void updateDownloadContainer(BookDetailChargeBean bean, AdAwardBean adAward) {
        if (isNewUserFree || (!TextUtils.isEmpty(bean.discountType) && bean.discountType.equals("limited_free"))
                || (bean.supportTaskLimitFree() && adAward != null && !adAward.hasExpired())) {
            mDownloadContainer.setVisibility(View.VISIBLE);
            setDownloadFree(true);
            mTvDownloadTip.setVisibility(View.GONE);
            //显示闪动动画
            showFreeReadAnim();
            return;
        }
        if (bean.isFreeBook() || presenter.isSubsidySupported()) {
            mDownloadContainer.setVisibility(View.GONE);
            return;
        } else {
            mDownloadContainer.setVisibility(View.VISIBLE);
            //显示闪动动画
            showFreeReadAnim();
        }
        if ("free".equals(bean.payType)) {
            //免费下载
            setDownloadFree(true);
            mTvDownloadTip.setVisibility(View.GONE);
        } else if ("by_book".equals(bean.payType)) {
            if ("limited_free".equals(bean.discountType)) { //限时免费
                setDownloadButtonState(true, true);
                mTvDownloadTip.setVisibility(View.GONE);
            } else if ("limited_discount".equals(bean.discountType)) { //限时折扣
                showDiscountRate(bean.discountRate);
                setDownloadButtonState(false, true);
            } else { //整本购买
                mTvDownloadTip.setVisibility(View.GONE);
                setDownloadButtonState(false, true);
            }
        } else {
            //按章收费
            if ("limited_free".equals(bean.discountType)) { //限时免费
                setDownloadFree(true);
                mTvDownloadTip.setVisibility(View.GONE);
            } else {
                // A discountRate of 0 counts as 100, meaning no discount. For example, 0 with a
                // configured minimum of 80 shows the tip and the discount-buy button. If the
                // minimum stays at 100, the button is left in the state it already had.
                int batchDiscount = bean.discountRate == 0 ? 100 : bean.discountRate;
                int minBatchDiscount = getMinBatchDiscount(batchDiscount);
                if (minBatchDiscount > 0 && minBatchDiscount < 100) {
                    //显示批量折扣
                    showDiscountRate(minBatchDiscount);
                    //设置下载按钮常亮
                    setDownloadFree(false);
                }
            }
        }
    }

    /**
     * Cancels and hides both animations when they exist. Because the stubs are already inflated,
     * they are not shown again on this page.
     */
    public void pauseAnimations() {
        if (freeBookAnimView != null) {
            freeBookAnimView.cancelAnimation();
            freeBookAnimView.setVisibility(View.GONE);
        }
        if (freeReadAnimView != null) {
            freeReadAnimView.cancelAnimation();
            freeReadAnimView.setVisibility(View.GONE);
        }
    }

    /**
     * A shorthand for the two-argument form with no limited discount. false selects the
     * discount-buy text.
     */
    private void setDownloadFree(boolean isFree) {
        setDownloadButtonState(isFree, false);
    }


    /**
     * Re-enables all three views, which undoes a purchased state. Label: download when free,
     * otherwise whole-book buy if hasLimitDiscount is true, otherwise discount buy. The icon only
     * distinguishes free from paid.
     */
    private void setDownloadButtonState(boolean isFree, boolean hasLimitDiscount) {
        mLlDownload.setEnabled(true);
        mTvDownload.setEnabled(true);
        mIvDownload.setEnabled(true);
        mTvDownload.setText(getString(isFree ? R.string.zx_whole_book_download : hasLimitDiscount ? R.string.zx_whole_book_buy : R.string.zx_discount_buy));
        mIvDownload.setImageDrawable(getDrawable(isFree ? R.drawable.zx_book_detail_whole_book_download : R.drawable.zx_book_detail_purchase_book));
    }

    /**
     * When a task-limit-free book has no known award and the user is not new-user free, the award
     * is queried on the io scheduler. The page is then rebound on the main thread and the action
     * runs with the fresh countdown result. In every other case the cached isCountingDown is used.
     */
    private void onDownloadClick() {
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        if (chargeBean != null && chargeBean.supportTaskLimitFree() && awardBean == null && !isNewUserFree) {
            addDisposable(io.reactivex.Observable.fromCallable((Callable<Boolean>) () -> {
                AdAwardBean adAwardBean = AdAwardManager.getInstance().queryAdAward();
                isCountingDown = adAwardBean != null && !adAwardBean.hasExpired();
                awardBean = adAwardBean;
                return isCountingDown;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                bindData(chargeBean, awardBean);
                handleDownloadAction(chargeBean, result);
            }, error -> {
                Logger.e(tag, "onDownloadClick: ", error);
            }));
        } else {
            handleDownloadAction(chargeBean, isCountingDown);
        }
    }

    /**
     * Order of checks: a limited_free discount or a running countdown adds the book to the shelf
     * and downloads it. "free" does the same. "by_book" opens the purchase dialog, and
     * "by_chapter" opens the download page. Any other pay type, or a null bean, does nothing.
     */
    private void handleDownloadAction(BookDetailChargeBean bean, boolean isCountingDown) {
        if (bean != null) {
            if ("limited_free".equals(bean.discountType) || isCountingDown) {
                addToShelf();
                downloadWholeBook();
            } else if ("free".equals(bean.payType)) {
                addToShelf();
                downloadWholeBook();
            } else if ("by_book".equals(bean.payType)) {
                startPurchaseActivity();
            } else if ("by_chapter".equals(bean.payType)) {
                startDownloadActivity();
            }
        }
    }

    /**
     * Stops silently when the login check emits -1. The book name falls back to an empty string if
     * charge info is missing.
     */
    private void downloadWholeBook() {
        addDisposable(UserManager.getInstance().checkLogin(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    if (userId == -1) {
                        return;
                    }
                    String bookName = chargeBean == null ? "" : chargeBean.name;
                    BookManager.getInstance().downloadBook(presenter.getUserId(), bookId, bookName);
                }, error -> Logger.d(tag, "downloadWholeBook: " + error)));
    }

    /**
     * Chapter-by-chapter books go to the download page, but only for a logged-in user.
     */
    private void startDownloadActivity() {
        addDisposable(UserManager.getInstance().checkLogin(this)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        if (userId != -1) {
                            DownloadActivity.start(BookDetailActivity.this, bookId, 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        Logger.d(tag, "startDownloadActivity: " + error);
                    }
                }));
    }

    /**
     * Opens the purchase dialog with REQ_PURCHASE so that success comes back through
     * onActivityResult. It reads chargeBean without a null check.
     */
    private void startPurchaseActivity() {
        addDisposable(UserManager.getInstance().checkLogin(this)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        if (userId != -1) {
                            BuyBookDialogActivity.start(BookDetailActivity.this, chargeBean.name, chargeBean.totalPrice,
                                    bookId, chargeBean.lastChapterInBookIdx, chargeBean.coverUrl, chargeBean.buyDisabled,
                                    REQ_PURCHASE, 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        Logger.d(tag, "startPurchaseActivity: " + error);
                    }
                }));
    }

    /**
     * Builds the shelf record from chargeBean, so chargeBean must be non-null here. Every caller
     * in this class reaches this method only after charge info has arrived.
     */
    private void addToShelf() {
        BookShelfRecord record = new BookShelfRecord(chargeBean.id, chargeBean.name, "", chargeBean.coverUrl, 1, chargeBean.lastChapterInBookIdx);
        presenter.addToBookshelf(record);
    }

    /**
     * A successful purchase locks the button as purchased, adds the book to the shelf, and passes
     * RESULT_OK on to whoever started this page for a result. A failed purchase leaves the page
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQ_PURCHASE) {
            if (resultCode == RESULT_OK) {
                mTvDownload.setText(getString(R.string.zx_purchased));
                mLlDownload.setEnabled(false);
                mTvDownload.setEnabled(false);
                mIvDownload.setEnabled(false);
                addToShelf();
                setResult(resultCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null bean shows the empty state. A non-null bean is stored and bound, then starts the
     * catalog load. The page exposure is reported in both cases.
     */
    @Override
    public void showChargeInfo(BookDetailChargeBean chargeBean) {
        if (chargeBean != null) {
            this.chargeBean = chargeBean;
            bindData(this.chargeBean, awardBean);
            presenter.loadCatalog(bookId);
        } else {
            mStateLayout.showEmpty();
        }
        reportPageExposed();
    }

    /**
     * Only stores the flag. It changes the price and download display at the next bindData.
     */
    @Override
    public void showFreeState(boolean isNewUserFree) {
        this.isNewUserFree = isNewUserFree;
    }

    /**
     * The award is always cached. The page is rebound only when the presenter asks for it.
     */
    @Override
    public void showAdAward(AdAwardBean adAwardBean, boolean needRefreshData) {
        this.awardBean = adAwardBean;
        if (needRefreshData) {
            bindData(chargeBean, this.awardBean);
        }
    }

    /**
     * Only switches to the 已在书架 (already on shelf) state. false leaves the button as it was.
     */
    @Override
    public void showInBookshelf(boolean isInBookshelf) {
        if (isInBookshelf) {
            mTvAddShelf.setText("已在书架");
            mIvAddShelf.setEnabled(false);
            mTvAddShelf.setEnabled(false);
            mLlAddShelf.setClickable(false);
        }
    }

    /**
     * Locks the download button and hides the discount tip once the whole book is owned. false
     * changes nothing.
     */
    @Override
    public void showWholeBuy(boolean wholeBuy) {
        if (wholeBuy) {
            mTvDownload.setText(getString(R.string.zx_purchased));
            mLlDownload.setEnabled(false);
            mTvDownload.setEnabled(false);
            mIvDownload.setEnabled(false);
            mTvDownloadTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCatalog(List<CatalogBean.ChapterBean> chapterBeans) {
        if (chapterBeans != null && chapterBeans.size() > 0) {
            mTvCatalogCount.setText("共" + chapterBeans.size() + "章");
            CatalogBean.ChapterBean firstChapter = chapterBeans.get(0);
            long chapterId1 = firstChapter.id;
            long chapterId2 = chapterBeans.size() > 1 ? chapterBeans.get(1).id : chapterId1;
            presenter.loadTryRead(bookId, firstChapter.name, firstChapter.id, chapterId2);
        } else {
            mStateLayout.showContent();
            presenter.loadSameAuthor(bookId);
            presenter.loadRecommend(bookId);
            updateCopyRight(chargeBean);
        }
    }

    /**
     * Builds a new horizontal adapter on each call. Tapping a book opens another detail page with
     * a fixed source string.
     */
    @Override
    public void showSameAuthor(List<BookItem> bookItems) {
        if (bookItems != null && bookItems.size() > 0) {
            mFlAuthorWorks.setVisibility(View.VISIBLE);
            mAuthorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ItemAdapter adapter = new ItemAdapter();
            mAuthorList.setAdapter(adapter);
            adapter.setData(bookItems);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(ItemClickListener.ItemEvent action, Object item, int index) {
                    BookItem bookItem = (BookItem) item;
                    BookDetailActivity.start(BookDetailActivity.this, bookItem.bookId, "BookDetailActivity same author works");
                }
            });
        } else {
            mFlAuthorWorks.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showSameAuthor, but for the recommendation list and with its own source
     * label.
     */
    @Override
    public void showRecommend(List<BookItem> bookItems) {
        if (bookItems != null && bookItems.size() > 0) {
            mFlRecommendWorks.setVisibility(View.VISIBLE);
            mRecommendList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            ItemAdapter adapter = new ItemAdapter();
            mRecommendList.setAdapter(adapter);
            adapter.setData(bookItems);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(ItemClickListener.ItemEvent action, Object item, int index) {
                    BookItem bookItem = (BookItem) item;
                    BookDetailActivity.start(BookDetailActivity.this, bookItem.bookId, "BookDetailActivity recommend");
                }
            });
        } else {
            mFlRecommendWorks.setVisibility(View.GONE);
        }
    }

    @Override
    public void showReadAward(ReadAwardBean readAwardBean) {
        // Acts only when the award has a task and its stub is not yet inflated. The guide
        // animation also needs FreeReadAwardManager's guide flag. Lite mode skips both the
        // animation and the price text.
        if (readAwardBean != null && readAwardBean.hasTask() && mVsFreeBookAnim.getParent() != null) {
            if (FreeReadAwardManager.shouldShowGuide() && !DeviceUtil.isLiteMode()) {
                FreeReadAwardManager.markGuideShown();
                freeBookAnimView = (LottieAnimationView) mVsFreeBookAnim.inflate();
                freeBookAnimView.setAnimation("lottie/zx_book_detail_free_book.json");
                freeBookAnimView.playAnimation();
            }
            if (!DeviceUtil.isLiteMode()) {
                mTvDiscountPrice.setText("看书赚积分，还能提现噢！");
                mTvDiscountPrice.setVisibility(View.VISIBLE);
                mTvOriginPrice.setText("免费");
                mTvOriginPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showTryRead(String title, String content, long chapterId) {
        // An empty try-read text removes the catalog background.
        if (TextUtils.isEmpty(content)) {
            mCatalogBg.setBackground(null);
        }
        mStateLayout.showContent();
        mTryReadView.setData(this, bookId, title, content, chapterId);
        presenter.loadSameAuthor(bookId);
        presenter.loadRecommend(bookId);
        updateCopyRight(chargeBean);
    }

    @Override
    public void showLoading() {
        mStateLayout.showLoading();
    }

    @Override
    public void showContent() {
        mStateLayout.showContent();
    }

    public void showError() {
        mStateLayout.showError();
    }

    /**
     * Page exposure event carrying only the book id.
     */
    private void reportPageExposed() {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        StatTracker2.trackEvent("page_exposed", "book_detail", map);
    }

    /**
     * Retrying reloads from charge info, which restarts the whole chain.
     */
    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * The shelf state is queried on every resume, so returning from another screen refreshes the
     * add-to-shelf button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.queryBookShelf(bookId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animations are stopped whenever the page leaves the foreground.
        pauseAnimations();
    }

    /**
     * Depends on super.onCreate having already bound the views. Registers this activity as the
     * global reward-video listener and as the timer's countdown-over listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //激励视频广告监听
        AdManager.getInstance().addRewardListener(this);
        mBtnFreeReadTime.setOnCountDownOverListener(this);
    }

    /**
     * Unregisters both listeners and dismisses any open dialogs before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        mBtnFreeReadTime.setOnCountDownOverListener(null);
        AdManager.getInstance().removeRewardListener(this);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (readPermissionChecker != null) {
            readPermissionChecker.dismissDialog();
        }
        super.onDestroy();
    }

    /**
     * 激励视频完成回调
     */
    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean finish, boolean error) {
        // AdManager reports every reward video to its listeners, so only an awarded video from the
        // "gain_read_time" source triggers the award reload.
        Logger.d(tag, "BookDetailActivity --- onRewardVideoFinished()");
        if (awardInfo != null && awardInfo.awarded && "gain_read_time".equals(awardInfo.source)) {
            Logger.d(tag, "BookDetailActivity---onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "], finish = [" + finish + "], error = [" + error + "]");
            refreshRewardTime();
        }
    }

    /**
     * Returns the button to the video prompt, clickable only if the award can be received.
     * Clearing isCountingDown and the cached deadline stops download taps from being treated as
     * free.
     */
    @Override
    public void resetRewardButton() {
        mBtnFreeReadTime.setText("看视频免费读");
        mBtnFreeReadTime.setEnabled(canReceiveAward);
        mBtnFreeReadTime.setOnClickListener(canReceiveAward ? (view) -> watchRewardVideo() : null);
        isCountingDown = false;
        if (awardBean != null) {
            awardBean.deadline = 0L;
        }
    }

    /**
     * Delegates to the permission checker using the current chargeBean.
     */
    private boolean canReadFree() {
        return readPermissionChecker.checkChargeSupported(this, chargeBean);
    }

    @Override
    public void showDialog(RecommendDialogBean recommendDialogBean) {

    }

    public boolean isRecommendShowing() {
        return false;
    }

    @Override
    public StateLayout getStateView() {
        return mStateLayout;
    }

    /**
     * This activity serves as the context for the interfaces it implements.
     */
    @Override
    public Context getContext() {
        return this;
    }

}
