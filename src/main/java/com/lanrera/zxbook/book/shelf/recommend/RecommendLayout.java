/*
 * Shows the bookshelf's recommendation header: a rotating feed ad slot, a paged banner or book
 * strip built from server entries, and a sign-in entry, and reports its height to a
 * RecommendListener. Server entries go through bindRecommend, which drops books already on the
 * shelf (held in shelfRecords) and decides whether the rest become banner pages or go to
 * RecommendBookView. A RefreshHandler calls showNextAd on a fixed interval; each call either loads
 * ads through AdLoader or puts the next loaded view into the ad container. Pause, resume and
 * detach stop and restart the timer, the child animations and the ad request together.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ActivityStack;
import com.lanrera.zxbook.utils.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendLayout extends LinearLayout {
    /**
     * Views from the last successful ad load; adIndex is the position of the next one showNextAd
     * will display.
     */
    private List<View> adViews = new ArrayList<>();
    private int adIndex = 0;
    /**
     * Read once in initView; showNextAd re-checks the rule config on every tick, but the banner
     * and sign-layout choices use this snapshot.
     */
    private boolean hasAdConfig = false;
    private boolean hasImageBanner = false;
    /**
     * Last entries given to bindRecommend, kept so shelf changes can rebuild the views without new
     * data.
     */
    List<BookShelfRecommendBean.DataBean> banners = new ArrayList<>();
    /**
     * Book entries whose book is not on the shelf, rebuilt on every bind.
     */
    List<BookShelfRecommendBean.DataBean> bookItems = new ArrayList<>();
    @BindView(R.id.fl_ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.banner_view)
    RecommendBannerView mRecommendBannerView;
    @BindView(R.id.rl_recommend_book)
    RecommendBookView mRecommendBook;
    /**
     * Stays null unless initView inflates it from the stub, so every use is null-checked.
     */
    SignLayout signLayout;
    @BindView(R.id.ll_bottom_view)
    View mBottomView;
    RecommendListener recommendListener;
    List<View> bannerViews = new ArrayList<>();
    @BindView(R.id.vs_sign_layout_recommend)
    ViewStub mViewStubSignLayout;
    @BindView(R.id.divider)
    View mDivider;
    private AdRequest adRequest;
    /**
     * Height seen in the last onLayout; this is the value sent to the listener.
     */
    private int layoutHeight;
    private RefreshHandler bannerHandler;
    private List<BookShelfRecord> shelfRecords = new ArrayList<>();
    private long dataTimestamp;

    public RecommendLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setRecommendListener(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_bookshelf_recommend_layout, this);
        ButterKnife.bind(this);
        setOrientation(VERTICAL);
        // The sign layout is inflated only when there is no top-banner ad rule and welfare is
        // enabled.
        hasAdConfig = hasTopBannerAd();
        bannerHandler = new RefreshHandler(this, AdConfig2.AD_BOOKSHELF_TOP_BANNER_INTERVAL.getIntValue());
        // The first message has no delay, so the first showNextAd runs on a later looper pass,
        // after construction has finished.
        bannerHandler.startRefresh();
        if (!hasAdConfig && DeviceUtil.isWelfareEnabled()) {
            signLayout = (SignLayout) mViewStubSignLayout.inflate();
            mDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces the records without rebuilding; only the next bindRecommend filters against them,
     * whereas refreshBookRecords rebinds at once.
     */
    public void setBookRecord(List<BookShelfRecord> records) {
        shelfRecords.clear();
        shelfRecords.addAll(records);
    }

    @MainThread
    public void refreshBookRecords(List<BookShelfRecord> records) {
        shelfRecords.clear();
        shelfRecords.addAll(records);
        rebindData();
    }

    private void loadAd() {
        // Each load releases the previous request first, so only one request is live at a time.
        if (adRequest != null) {
            adRequest.release();
        }
        FeedAdConfig config = new FeedAdConfig();
        config.setTimeout(5000);
        config.setEventBean(new EventBean.Builder().setPageName("book_shelf").build());
        // Throws ClassCastException if this view was inflated with a context that is not an
        // Activity.
        config.setActivity((Activity) getContext());
        config.setAdCount(1);
        config.setPositionCode(PositionCode.ad_bookshelf_top_banner);
        // Before the first layout pass the container's width and height are 0.
        if (mAdContainer != null) {
            config.setAdViewWidth(mAdContainer.getWidth());
            config.setAdViewHeight(mAdContainer.getHeight());
        }
        config.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
            }

            @Override
            public void onAdRequestError(int errno, String errmsg, @Nullable AdRequest request) {
            }

            @Override
            public void onAdViewCreated(List<View> adViews, AdRequest request) {
                // An empty or null delivery leaves the cached views and adIndex as they were.
                if (adViews != null && !adViews.isEmpty()) {
                    RecommendLayout.this.adViews.clear();
                    RecommendLayout.this.adViews.addAll(adViews);
                    showNextAd();
                }
            }

            @Override
            public void onAdFreeClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdStats(String event, Map<String, String> args) {
            }
        });
        adRequest = AdLoader.load(config);
    }


    private boolean hasTopBannerAd() {
        return AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_bookshelf_top_banner) != null;
    }

    /**
     * Steps the ad slot once per timer tick. With a load of one view: the first tick finds adViews
     * empty and loads; the callback shows index 0 and sets adIndex to 1; the next tick sees size 1
     * not greater than 1, resets and loads again, so every later tick requests a new ad.
     */
    void showNextAd() {
        if (!hasTopBannerAd()) {
            mAdContainer.setVisibility(GONE);
            if (DeviceUtil.isWelfareEnabled()) {
                mBottomView.setVisibility(VISIBLE);
            }
            // handleMessage schedules the next tick before calling this method, so this removal
            // also cancels that pending tick and the timer stays stopped.
            bannerHandler.stopRefresh();
        } else {
            mBottomView.setVisibility(GONE);
            if (adViews.isEmpty()) {
                loadAd();
                return;
            }
            if (adViews.size() > adIndex) {
                View view = adViews.get(adIndex);
                mAdContainer.removeAllViews();
                mAdContainer.addView(view);
                mAdContainer.setVisibility(VISIBLE);
                notifyHeightChanged();
                adIndex++;
            } else {
                adIndex = 0;
                adViews.clear();
                loadAd();
            }
        }
    }

    /**
     * 书架发生变化
     *
     * @param isAdded
     * @param books   updated book
     */
    public void onShelfBooksChanged(boolean isAdded, List<BookShelfRecord> books) {
        Logger.d("RecommendLayout", "onBookShelfChange: " + isAdded);
        if (books == null) {
            return;
        }
        // Removal matches records through BookShelfRecord's equals; a duplicate added record does
        // not change isBookOnShelf, which only looks for a matching bookId.
        if (isAdded) {
            shelfRecords.addAll(books);
        } else {
            shelfRecords.removeAll(books);
        }
        rebindData();
    }

    /**
     * Passes a copy because bindRecommend clears this.banners before refilling it; passing the
     * field itself would empty the list it reads from.
     */
    private void rebindData() {
        bindRecommend(new ArrayList<>(banners), dataTimestamp);
    }

    /**
     * Rebuilds the header from server entries. An entry of type "book" whose book is not on the
     * shelf goes to bookItems; any "img" entry only sets hasImageBanner. Book items then become
     * banner pages or go to the book strip, and a default text page is added when no banner page
     * exists.
     */
    public void bindRecommend(@Nullable List<BookShelfRecommendBean.DataBean> banners, long timestamp) {
        bannerViews.clear();
        bookItems.clear();
        this.dataTimestamp = timestamp;
        // With null input the stored banners are kept, but bookItems was cleared above and stays
        // empty for this bind.
        if (banners != null) {
            this.banners.clear();
            this.banners.addAll(banners);
            hasImageBanner = false;
            for (BookShelfRecommendBean.DataBean dataBean : this.banners) {
                if ("book".equals(dataBean.type) && !isBookOnShelf(dataBean.bookId)) {
                    bookItems.add(dataBean);
                } else if ("img".equals(dataBean.type)) {
                    hasImageBanner = true;
                }
            }
        }
        // In banner mode the books are shown only as banner pages, so the strip gets an empty
        // list.
        if (hasImageBanner || hasAdConfig) {
            buildBannerViews();
            bookItems.clear();
        }
        mRecommendBook.setBooks(bookItems);
        addDefaultBanner();
        mRecommendBannerView.setViews(bannerViews);
        notifyHeightChanged();
    }


    /**
     * Sends the cached layoutHeight, which can be out of date until the next layout; onLayout
     * sends again whenever the measured height changes.
     */
    private void notifyHeightChanged() {
        if (recommendListener != null) {
            Logger.d("RecommendLayout", "bindData: " + layoutHeight);
            recommendListener.onHeightChanged(layoutHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = getHeight();
        if (height != layoutHeight) {
            layoutHeight = height;
            notifyHeightChanged();
        }
    }

    /**
     * Makes one clickable cover-and-title page per book item; a click opens the book detail page
     * and tracks the click with banner=true. A page-change listener is added on every call.
     */
    private void buildBannerViews() {
        for (BookShelfRecommendBean.DataBean bookItem : bookItems) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.zx_bookshelf_recommend_layout_banner_item, null);
            ImageView bookView = view.findViewById(R.id.iv_book);
            TextView descView = view.findViewById(R.id.tv_desc);
            ImageLoader.load(bookView, bookItem.coverUrl, 0, DeviceUtils.dip2px(AppUtils.getContext(), 0.5f), DeviceUtils.dip2px(AppUtils.getContext(), 3));
            descView.setText(bookItem.bookName);
            bannerViews.add(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookDetailActivity.start(getContext(), bookItem.bookId, "recommend");
                    Map<String, String> args = new HashMap<>();
                    args.put("book_id", String.valueOf(bookItem.bookId));
                    args.put("id", String.valueOf(bookItem.id));
                    args.put("banner", Boolean.toString(true));
                    StatTracker2.track("recommend_book_click", "book_shelf", args);
                }
            });
        }
        // The first item's exposure is reported here, because the listener below reports only when
        // a page is selected.
        if (bookItems.size() > 0) {
            reportBannerExposed(bookItems.get(0));
        }
        mRecommendBannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int index = -1;
                if (bookItems.size() > 0) {
                    // The selected position is reduced modulo the item count, e.g. position 7 with
                    // 3 items reports item 1.
                    index = position % bookItems.size();
                    if (index >= bookItems.size()) {
                        index = -1;
                    }
                }
                if (index != -1) {
                    reportBannerExposed(bookItems.get(index));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void reportBannerExposed(BookShelfRecommendBean.DataBean bookItem) {
        Map<String, String> args = new HashMap<>();
        args.put("id", String.valueOf(bookItem.id));
        args.put("book_id", String.valueOf(bookItem.bookId));
        args.put("book_name", bookItem.bookName);
        args.put("banner", Boolean.toString(true));
        StatTracker2.track("recommend_book_exposed", "book_shelf", args);
    }

    /**
     * Runs after any book pages are built. With no pages, it either hides the bottom view (welfare
     * off) or adds one text-only page whose click switches to the welfare tab.
     */
    private void addDefaultBanner() {
        if (bannerViews.size() <= 0) {
            if (!DeviceUtil.isWelfareEnabled()) {
                mBottomView.setVisibility(GONE);
                return;
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.zx_bookshelf_recommend_layout_banner_item, null);
            ImageView bookView = view.findViewById(R.id.iv_book);
            TextView descView = view.findViewById(R.id.tv_desc);
            bookView.setVisibility(GONE);
            descView.setText("做任务, 赢话费!");
            bannerViews.add(view);
            StatTracker2.track("recommend_text_exposed", "book_shelf", null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLogin();
                    StatTracker2.track("recommend_text_click", "book_shelf", null);
                }
            });
        }
    }

    /**
     * Does nothing unless the top activity is MainActivity; otherwise it selects the welfare tab
     * there.
     */
    private void openLogin() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) topActivity;
            mainActivity.selectTab(WelfareFragment.class.getName(), false);
        }
    }

    /**
     * Linear scan by bookId, so the cost per bind is entries times shelf records.
     */
    private boolean isBookOnShelf(long bookId) {
        if (shelfRecords != null) {
            for (BookShelfRecord shelfRecord : shelfRecords) {
                if (shelfRecord.bookId == bookId) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // pauseAll also stops the refresh timer, so no further ad ticks arrive after detach.
        pauseAll();
        if (adRequest != null) {
            adRequest.release();
        }
    }

    /**
     * Resumes the children whatever the flag is; the ad timer restarts only when isActive is true.
     */
    public void setActive(boolean isActive) {
        resumeAll();
        if (isActive) {
            bannerHandler.startRefresh();
        }
    }

    public void setPausedState(boolean isPaused) {
        if (isPaused) {
            pauseAll();
        } else {
            resumeAll();
            bannerHandler.startRefresh();
        }
    }

    /**
     * startRefresh is not called here, so callers restart the timer themselves.
     */
    private void resumeAll() {
        mRecommendBannerView.resume();
        mRecommendBook.resume();

        if (signLayout != null) {
            signLayout.resumeAnimation();
        }

        if (adRequest != null) {
            adRequest.onResume();
        }
    }

    private void pauseAll() {
        mRecommendBannerView.pause();
        if (signLayout != null) {
            signLayout.pauseAnimation();
        }
        mRecommendBook.pause();
        bannerHandler.stopRefresh();
        if (adRequest != null) {
            adRequest.onPause();
        }
    }


    /**
     * Drives ad rotation on the main-thread looper. The layout is held weakly, so once it is
     * collected a message finds null and does not reschedule, which ends the chain.
     */
    private static class RefreshHandler extends Handler {
        private int intervalMillis;
        private WeakReference<RecommendLayout> layoutRef;

        RefreshHandler(RecommendLayout target, int intervalMillis) {
            this.layoutRef = new WeakReference<>(target);
            this.intervalMillis = intervalMillis;
        }

        void startRefresh() {
            // Clearing first keeps a single tick chain, however many times start is called.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, 0);
        }

        void stopRefresh() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecommendLayout target = layoutRef.get();
            if (target != null) {
                // Scheduled before showNextAd so that a stopRefresh inside that call can remove
                // it.
                sendEmptyMessageDelayed(0, intervalMillis);
                target.showNextAd();
            }
        }
    }

}
