/*
 * Shows the user's bookshelf as a three-column grid of books and folders, with an optional ad row
 * at the top, a recommendation area and an image banner above the list, and a top bar that fades
 * as that area scrolls. Records are read and grouped into rows on an io thread, then handed to
 * refreshItems on the main thread, which replaces the adapter's contents. Later changes arrive
 * through the BookShelfListener callbacks, which rebuild the rows the same way. Long clicks, drags
 * and the batch-manage menu enter a multi-choice mode. That mode adds an overlay to the root
 * layout, locks the top area, and is left through exitMultiChoice or leaveMultiChoiceState. The
 * fragment keeps some state across all of these paths: the mode flag and overlay, the single
 * dialog field, the ad row, the current user and the list's resting translation.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdHolder;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdItem;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdManager;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.book.shelf.recommend.RecommendListener;
import com.lanrera.zxbook.book.shelf.recommend.SignLayout;
import com.lanrera.zxbook.book.shelf.update.BookUpdateManager;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.local.LocalImportActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.RedPointChecker;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.feedback.FeedbackCountListener;
import com.lanrera.zxbook.user.feedback.FeedbackEventListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.shelf.BookShelfListener;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.ShelfSyncManager;
import com.lanrera.zxbook.user.shelf.sync.SyncListActivity;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.DeviceUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the drag helper's listener, the recommendation layout's height listener, and a listener
 * for user changes, feedback counts and events, and shelf record events. Most of these callbacks
 * end in a reload of the rows or a refresh of the red point.
 */
public class BookShelfFragment extends BaseFragment implements ShelfDragHelper.ShelfDragListener, RecommendListener, UserChangeListener, FeedbackCountListener,
        FeedbackEventListener, BookShelfListener {
    /**
     * Loads the shelf ad views and reports them through adListener. onResume resumes it and
     * onDestroy releases it.
     */
    BookShelfAdManager shelfAdHelper = new BookShelfAdManager();
    /**
     * Inflated from mViewStubSignLayout the first time updateTopBarAlpha runs with a banner ad
     * configured and accounts supported. It stays null otherwise, which is why the pause and
     * resume paths check it for null.
     */
    SignLayout signLayout;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayoutRoot;
    @BindView(R.id.iv_ad)
    ImageView mIvAd;
    @BindView(R.id.fl_recommend)
    ViewGroup mFlRecommend;
    @BindView(R.id.recommend_layout)
    RecommendLayout mRecommendLayout;
    @BindView(R.id.top_bar)
    View mLlTopBar;
    @BindView(R.id.view_mask)
    View mTopbarViewMask;
    @BindView(R.id.status_bar_mask)
    View mStatusBarMask;
    @BindView(R.id.top_bar_bg)
    View mTopbarBackground;
    @BindView(R.id.search_input)
    TextView mTopbarSearchInput;
    @BindView(R.id.iv_search)
    ImageView mTopbarIvSearch;
    @BindView(R.id.iv_search_white)
    ImageView mTopbarIvSearchWhite;
    @BindView(R.id.iv_more)
    ImageView mTopbarIvMore;
    @BindView(R.id.iv_more_white)
    ImageView mTopbarIvMoreWhite;
    @BindView(R.id.iv_user)
    ImageView mTopbarIvUser;
    @BindView(R.id.fl_user)
    ViewGroup mFlUser;
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;
    @BindView(R.id.list)
    RecyclerView mListview;
    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.red_point)
    View mTopBarRedPoint;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.vs_sign_layout)
    ViewStub mViewStubSignLayout;
    /**
     * The user whose records are shown. It is reassigned on io threads by the loaders and by
     * onUserChanged. When it is null, getUserId returns -1 and the first load prompts for login.
     */
    private User user;
    /**
     * Taken from the recommendation container's layout params in layoutTopViews, so it is null
     * until that method first runs from initViews.
     */
    private RecommendBehavior recommendBehavior;
    /**
     * Taken from the refresh layout's params in layoutTopViews. It holds the list's resting top
     * offset through setTopOffset.
     */
    private RefreshBehavior refreshBehavior;
    /**
     * True between enterMultiChoice and leaveMultiChoiceState. While it is set, row clicks toggle
     * selection instead of opening books or folders.
     */
    private boolean multiChoiceMode;
    /**
     * Behavior of the banner image. Its progress callback drives updateTopBarAlpha, and its
     * scrolling is switched off while multi-choice is active.
     */
    private ImageBehavior imageBehavior;
    /**
     * The multi-choice overlay added to mCoordinatorLayoutRoot. It is null outside multi-choice,
     * and updateMultiChoiceCount and updateMultiChoiceButtons do nothing while it is null.
     */
    private View multiChoiceView;
    /**
     * The last successful recommendation response, null until one arrives. Banner clicks and
     * exposure reports read it again later.
     */
    private BookShelfRecommendBean recommendBean;
    private ItemAdapter adapter;
    /**
     * The dialog currently on screen. Most show paths dismiss the previous one before replacing
     * it, and onResume and onDestroyView dismiss it too.
     */
    private Dialog dialog;
    /**
     * The last progress passed to updateTopBarAlpha, from 0 (opaque bar) to 1 (bar faded out over
     * the banner). onHiddenChanged reads it to restore the status bar style. The banner-ad branch
     * returns before this field is stored.
     */
    private float topProgress;
    /**
     * Created in initAdapter. startDrag is given a row position, and the result comes back through
     * onItemMoved.
     */
    private ShelfDragHelper dragHelper;
    /**
     * The refresh layout's resting translationY in pixels. layoutTopViews sets it, and
     * onHeightChanged both compares against it and updates it to keep a partial scroll intact.
     */
    private float translationOffset;
    /**
     * Built once, lazily, and reused for every later ad load.
     */
    private BookShelfAdManager.AdCallback adListener;
    /**
     * The ad row, kept across list rebuilds so refreshItems can put it back at position 0.
     * removeAdItem and a failed load clear it.
     */
    private BookShelfAdItem adItem;

    // Status bar height above which the taller banner layout is used
    public static final int STATUS_BAR_HEIGHT_THRESHOLD = ResourceUtils.getDimen(R.dimen.zx_distance_24);

    /** The adapter's rows, all ListItems here. */
    @SuppressWarnings("unchecked")
    private List<ListItem> items() {
        return (List<ListItem>) (List<?>) adapter.getData();
    }

    /**
     * Layout inflated for this fragment by the base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookshelf_charge;
    }

    @Override
    public void initViews(View rootView) {
        // These registrations map each row class to its layout and holder. They must happen before
        // any row of these classes reaches the adapter that initAdapter creates.
        ViewHolderRegistry.getInstance().register(BookItem.class, R.layout.zx_item_book_shelf, ListViewHolder.class);
        ViewHolderRegistry.getInstance().register(FolderItem.class, R.layout.zx_item_book_group_shelf, FolderListViewHolder.class);
        ViewHolderRegistry.getInstance().register(BookShelfAdItem.class, R.layout.zx_item_book_shelf_ad_container, BookShelfAdHolder.class);
        // The banner's scroll progress is forwarded to the top bar fading. The behavior comes from
        // the XML layout params, so the cast depends on the layout declaring an ImageBehavior on
        // mIvAd.
        imageBehavior = (ImageBehavior) ((CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams()).getBehavior();
        imageBehavior.setOnProgressChangedListener(offset -> updateTopBarAlpha(offset));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mLlTopBar.getLayoutParams();
        // Places the top bar just below the status bar, and sizes the mask behind the status bar
        // to exactly the status bar height.
        params.topMargin = ScreenUtil.getStatusBarHeight(mActivity);
        params = (CoordinatorLayout.LayoutParams) mStatusBarMask.getLayoutParams();
        params.height = ScreenUtil.getStatusBarHeight(mActivity);
        // Pull-to-refresh asks the manager to refresh this user's records, and it also requests a
        // new ad. Results come back through onRecordsLoaded or onSyncFailed, and both end the
        // refreshing state.
        mRefreshLayout.setOnRefreshListener(() -> {
            BookShelfManager.getInstance().refresh(user);
            registerAdCallback();
        });

        mRecommendLayout.setRecommendListener(this);
        // With no recommendation yet, the top area is laid out in banner or no-image mode. The
        // recommendation layout is then bound with null data until loadRecommend returns.
        layoutTopViews(null);
        updateRecommend(null);

        // The pull gesture only starts when the list cannot scroll further up. A direction of -1
        // asks about upward scrolling.
        mRefreshLayout.setOnChildScrollUpCallback(new RefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull RefreshLayout parent, @Nullable View child) {
                return mListview.canScrollVertically(-1);
            }
        });

        // Without account support the avatar entry is hidden. refreshRedPoint also returns early
        // in that case.
        if (!DeviceUtil.isAccountSupported()) {
            mFlUser.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null top-banner config switches the fragment into banner mode. In that mode the image
     * recommendation is never shown, hotwords are not loaded, and updateTopBarAlpha keeps the bar
     * opaque with the sign layout in place of the search box.
     */
    private boolean hasTopBannerAd() {
        return AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_bookshelf_top_banner) != null;
    }

    /**
     * Chooses one of three top layouts and writes the result into the two behaviors and the
     * current translations: banner ad, no image recommendation, or image recommendation.
     * "translation" is where the recommendation container rests, and "value" is where the list
     * rests. For example, with a 72px status bar at 3x density and no image, translation = 72 +
     * 144 = 216px and value = 216 + 192 = 408px.
     */
    private void layoutTopViews(BookShelfRecommendBean recommendBean) {
        CoordinatorLayout.LayoutParams paramsAd = (CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams();
        CoordinatorLayout.LayoutParams paramsRefresh = (CoordinatorLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams paramsRecommend = (CoordinatorLayout.LayoutParams) mFlRecommend.getLayoutParams();
        // Both behaviors are read again on every call, so the fields are set before first use in
        // the rest of the class.
        refreshBehavior = (RefreshBehavior) paramsRefresh.getBehavior();
        recommendBehavior = (RecommendBehavior) paramsRecommend.getBehavior();

        final int top = ScreenUtil.getStatusBarHeight(mActivity);
        int translation;
        int value;
        // In banner mode the list rests right below the top bar, at the same offset as the
        // recommendation container, and the bar is shown fully opaque with dark status bar icons.
        if (hasTopBannerAd()) {
            mIvAd.setVisibility(View.GONE);
            translation = top + ScreenUtil.dp2px(mActivity, 48);
            value = top + ScreenUtil.dp2px(mActivity, 48);
            translationOffset = value;
            updateTopBarAlpha(0f);
            StatusBarUtils.setDarkStatusBar(mActivity, true);
        } else if (findImageRecommend(recommendBean) == null) {
            mIvAd.setVisibility(View.GONE);
            translation = top + ScreenUtil.dp2px(mActivity, 48);
            value = translation + ScreenUtil.dp2px(mActivity, 64);
            translationOffset = value;
            updateTopBarAlpha(0f);
            StatusBarUtils.setDarkStatusBar(mActivity, true);
        } else {
            // The banner image is shown and the top bar starts faded out over it (progress 1),
            // with light status bar icons. Tall status bars get a 16dp taller banner and offsets
            // 16dp further down.
            mIvAd.setVisibility(View.VISIBLE);
            if (ScreenUtil.getStatusBarHeight(mActivity) > STATUS_BAR_HEIGHT_THRESHOLD) {
                // Example: above the threshold the banner is 160dp tall, the list rests at 184dp,
                // and the recommendation area rests at 120dp. Otherwise the values are 144dp,
                // 168dp and 104dp.
                paramsAd.height = ScreenUtil.dp2px(mActivity, 88 + 72);
                value = ScreenUtil.dp2px(mActivity, 72 + 88 + 24);
                translationOffset = value;
                translation = ScreenUtil.dp2px(mActivity, 72 + 48);
            } else {
                paramsAd.height = ScreenUtil.dp2px(mActivity, 72 + 72);
                value = ScreenUtil.dp2px(mActivity, 72 + 72 + 24);
                translationOffset = value;
                translation = ScreenUtil.dp2px(mActivity, 72 + 32);
            }
            updateTopBarAlpha(1f);
            StatusBarUtils.setDarkStatusBar(mActivity, false);
        }
        // The behaviors get the resting offsets, and the views are moved there directly so they
        // start in place before any scroll happens.
        refreshBehavior.setTopOffset(((int) (translationOffset)));
        recommendBehavior.setTopOffset(translation);
        mRefreshLayout.setTranslationY(value);
        mFlRecommend.setTranslationY(translation);


    }

    /**
     * Loads the first image recommendation into the banner and reports an exposure for it on every
     * bind. The recommendation layout is then bound with the full data list, or with null when
     * there is no response.
     */
    private void updateRecommend(BookShelfRecommendBean recommendBean) {
        BookShelfRecommendBean.DataBean recommendImg = findImageRecommend(recommendBean);
        if (recommendImg != null) {
            ImageLoader.load(mIvAd, recommendImg.imgUrl);
            reportRecommendEvent("recommend_img_exposed", "book_shelf", recommendImg);
        }
        if (recommendBean == null) {
            mRecommendLayout.bindRecommend(null, getUserId());
        } else {
            mRecommendLayout.bindRecommend(recommendBean.data, getUserId());
        }
    }

    /**
     * Returns the first entry whose type is "img". It returns null when the bean or its data list
     * is null, or when no entry matches.
     */
    private BookShelfRecommendBean.DataBean findImageRecommend(BookShelfRecommendBean recommendBean) {

        if (recommendBean != null && recommendBean.data != null) {
            for (BookShelfRecommendBean.DataBean dataBean : recommendBean.data) {
                if (dataBean.type.equals("img")) {
                    return dataBean;
                }
            }
        }
        return null;
    }

    @Override
    public void initData() {
        // The adapter has to exist before loadShelfData delivers rows and before any ad callback
        // touches the list.
        initAdapter();
        loadShelfData();
        loadHotword();
    }

    /**
     * Each call asks the ad manager to load again with the same listener. It runs after the first
     * shelf load completes and on every pull refresh.
     */
    private void registerAdCallback() {
        if (adListener == null) {
            adListener = new BookShelfAdManager.AdCallback() {
                @Override
                public void onAdLoaded(View ad, boolean b) {
                    // updateAdItem returns true only when a new ad row was inserted. Showing the
                    // content then hides an empty-shelf view that may still be visible.
                    if (updateAdItem(ad, items(), b)) {
                        showContent();
                    }
                }

                @Override
                public void onAdFailed() {
                    // A failed load drops both the kept ad item and its row, so later rebuilds do
                    // not bring it back.
                    removeAdItem();
                }

                @Override
                public void onAdClicked() {
                }
            };
        }
        // The load requires the host context to be an Activity.
        shelfAdHelper.load((Activity) getContext(), adListener);
    }

    /**
     * Clearing adItem first stops refreshItems from putting the row back. The row is removed only
     * if position 0 holds an ad item, and an empty list is left untouched.
     */
    private void removeAdItem() {
        List<ListItem> datas = items();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        adItem = null;
        // 更新广告容器
        if (datas.get(0) instanceof BookShelfAdItem) {
            datas.remove(0);
            adapter.notifyItemRemoved(0);
        }
    }

    /**
     * Handles three cases. A null list does nothing and an empty list gets the ad inserted. If row
     * 0 is already an ad item, its view is swapped when a new one is given, and the method returns
     * false because no row was added. Any other list goes to addAdItem.
     */
    private boolean updateAdItem(View view, List<ListItem> data, boolean feedAd) {
        if (data == null) {
            return false;
        } else if (data.isEmpty()) {
            return addAdItem(view, data, feedAd);
        }
        ListItem listItem = data.get(0);
        if (listItem instanceof BookShelfAdItem) {
            if (view != null) {
                ((BookShelfAdItem) listItem).setAd(view, feedAd);
                adapter.notifyItemChanged(0);
            }
            return false;
        }
        return addAdItem(view, data, feedAd);
    }

    /**
     * Returns whether a row was inserted. A new view is stored in adItem, creating the item if
     * needed. A null view re-inserts the kept item, which is how refreshItems restores it. With
     * neither a view nor a kept item, nothing happens.
     */
    private boolean addAdItem(View ad, List<ListItem> data, boolean feedAd) {
        boolean result = true;
        if (ad != null) {
            if (adItem == null) {
                adItem = new BookShelfAdItem();
            }
            adItem.setAd(ad, feedAd);
            insertAdItemAtTop(data);
        } else if (adItem != null) {
            insertAdItemAtTop(data);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Scrolls to the top so a newly inserted ad is visible rather than pushed above the viewport.
     */
    private void insertAdItemAtTop(List<ListItem> data) {
        data.add(0, adItem);
        adapter.notifyItemInserted(0);
        if (mListview != null) {
            mListview.scrollToPosition(0);
        }
    }

    /**
     * Fetches recommendations on an io thread and applies them on the main thread. A successful
     * response is stored, and the top area is laid out again because the presence of an image
     * changes the offsets. A failure is only logged, and the current layout stays.
     */
    private void loadRecommend() {
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class).getBookShelfRecommend()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((HttpResultBean<BookShelfRecommendBean> httpResultBean) -> {
                    if (httpResultBean.isSuccess()) {
                        BookShelfRecommendBean recommendBean = httpResultBean.getValue();
                        BookShelfFragment.this.recommendBean = recommendBean;
                        layoutTopViews(recommendBean);
                        updateRecommend(recommendBean);
                    }
                }, (Throwable throwable) -> {
                    Logger.w("load recommend data excption", throwable);
                }));
    }

    /**
     * Skipped in banner mode, where the search box is hidden. The first hotword becomes the search
     * hint.
     */
    private void loadHotword() {
        if (hasTopBannerAd()) {
            return;
        }
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class).getSearchHotword(20, 0)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((HttpResultBean<List<HotwordBean>> httpResultBean) -> {
                    if (httpResultBean.isSuccess()) {
                        List<HotwordBean> hotwords = httpResultBean.getValue();
                        if (!hotwords.isEmpty()) {
                            mTopbarSearchInput.setHint(hotwords.get(0).keyword);
                            return;
                        }
                    }
                    // An empty or failed response throws here. RxJava routes an exception thrown
                    // from the success consumer to the error consumer below, so the only outcome
                    // is a log line and the default hint stays.
                    throw new Exception(httpResultBean.getMessage());
                }, (Throwable throwable) -> {
                    Logger.e(tag, "loadSearchHotWord exception : " + throwable);
                }));
    }

    /**
     * Freezes the top area for multi-choice. Scrolling and pull-to-refresh are turned off, the
     * list is pinned just below the top bar, and the recommendation area is moved so its bottom
     * sits at the same line. Example: with y = 72 + 144 = 216px and a 300px recommendation area,
     * the area moves to -84px and the banner to -216px.
     */
    private void lockTopLayout() {
        recommendBehavior.setScrollEnabled(false);
        refreshBehavior.setScrollEnabled(false);
        imageBehavior.setScrollEnabled(false);
        mRefreshLayout.setEnabled(false);
        int y = ScreenUtil.getStatusBarHeight(mActivity) + ScreenUtil.dp2px(mActivity, 48);
        mRefreshLayout.setTranslationY(y);
        int recommendHeight = mFlRecommend.getHeight();
        mFlRecommend.setTranslationY(y - recommendHeight);
        mIvAd.setTranslationY(-y);
        updateTopBarAlpha(0f);
    }


    //设置透明度
    private void updateTopBarAlpha(float progress) {
        if (hasTopBannerAd() && DeviceUtil.isAccountSupported()) {
            if (signLayout == null) {
                signLayout = ((SignLayout) mViewStubSignLayout.inflate());
            }
            signLayout.setVisibility(View.VISIBLE);
            mTopbarSearchInput.setVisibility(View.GONE);
            StatusBarUtils.setDarkStatusBar(mActivity, true);
            mTopbarBackground.setAlpha(1f);
            mStatusBarMask.setAlpha(1f);
            return;
        }
        topProgress = progress;
        // 当滑动过程中，使用深色状态栏字体和icon
        StatusBarUtils.setDarkStatusBar(mActivity, topProgress < 1f);
        //搜索框
        mTopbarSearchInput.setAlpha(1 - progress);
        // At exactly 1 the search box is removed rather than only made transparent. onViewClicked
        // also ignores taps on it unless its alpha is exactly 1.
        mTopbarSearchInput.setVisibility(progress == 1 ? View.GONE : View.VISIBLE);
        mTopbarViewMask.setVisibility(View.VISIBLE);
        mTopbarViewMask.setAlpha(progress);

        //背景色
        mTopbarBackground.setAlpha(1 - progress);
        mStatusBarMask.setAlpha(1 - progress);
        //搜索图标
        mTopbarIvSearch.setAlpha(1 - progress);
        mTopbarIvSearchWhite.setAlpha(progress);
        mTopbarIvSearchWhite.setVisibility(View.VISIBLE);
        //更多图标
        mTopbarIvMore.setAlpha(1 - progress);
        mTopbarIvMoreWhite.setAlpha(progress);
        mTopbarIvMoreWhite.setVisibility(View.VISIBLE);
    }

    /**
     * The ad row can only sit at position 0, so checking the first row is enough.
     */
    private boolean hasAdItem() {
        List<ListItem> datas = items();
        return datas.size() > 0 && datas.get(0) instanceof BookShelfAdItem;
    }

    /**
     * Counts folder rows only. Every row, the ad row included, goes through the GroupItem cast.
     */
    private int countFolders() {
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem listItem = (GroupItem) adapter.getItem(i);
            if (listItem instanceof FolderItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Multi-choice never mixes folders and books. This check decides which kind is currently
     * selectable.
     */
    private boolean hasFolderSelected() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
            if (groupItem instanceof FolderItem && groupItem.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the selectable flag is cleared, so a book that is already selected keeps its selected
     * flag.
     */
    private void resetBookSelection() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem bookItem = ((GroupItem) adapter.getItem(i));
            if (bookItem instanceof BookItem && bookItem.editMode) {
                bookItem.selectable = false;
            }
        }
    }

    /**
     * The folder counterpart of resetBookSelection. It is used when no folder is selected, so only
     * books can be chosen.
     */
    private void resetFolderSelection() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = (GroupItem) adapter.getItem(i);
            if (groupItem instanceof FolderItem && groupItem.editMode) {
                groupItem.selectable = false;
            }
        }
    }

    /**
     * Creates the grid adapter and routes clicks, long clicks and drag results. The position of
     * the clicked data in the row list is looked up again with indexOf. That position, which is -1
     * when the data is no longer present, is the one used for removal, drag and stats.
     */
    private void initAdapter() {
        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        adapter.setOnItemClickListener((clickType, data, position) -> {
            int realPosition = items().indexOf(data);
            Logger.d(tag, "onclick data : " + data + " position : " + position + " real position : " + realPosition);
            switch (clickType) {
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM:
                case CHARGE_TO_BOOK_SHELF_ITEM: {
                    // selectCount counts rows flagged selected when the click arrives. If one kind
                    // is selected, the other kind is locked. When nothing is selected, every row
                    // becomes selectable again, so the next pick can be either kind. Example:
                    // select one folder and books lock; deselect it, the count is 0, and books
                    // unlock.
                    if (multiChoiceMode) {
                        int selectCount = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            GroupItem groupItem = (GroupItem) adapter.getItem(i);
                            if (groupItem.selected) {
                                selectCount++;
                            }
                        }
                        if (hasFolderSelected()) {
                            resetBookSelection();
                        } else {
                            resetFolderSelection();
                        }
                        if (selectCount == 0) {
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                GroupItem groupItem = ((GroupItem) adapter.getItem(i));
                                groupItem.selected = false;
                                groupItem.selectable = true;
                            }
                        }
                        updateMultiChoiceCount(selectCount);
                    } else if (data instanceof FolderItem) {
                        String folderName = ((FolderItem) data).getFolderName();
                        Logger.d(tag, "enter folderName :" + folderName);
                        EmptyActivity.start(mActivity, folderName);
                    } else if (data instanceof BookItem) {
                        BookItem bookItem = (BookItem) data;
                        Logger.d(tag, "click record: {id=" + bookItem.bookId + ", path=" + bookItem.path + "}");
                        // A book without a path is opened by id. A book with a path is opened from
                        // that path or file.
                        if (TextUtils.isEmpty(bookItem.path)) {
                            ReaderActivity.start(getActivity(), bookItem.bookId, 2);
                        } else {
                            Uri uri = Uri.parse(bookItem.path);
                            // The record is offered for removal when its path is a URI with a
                            // scheme that cannot be resolved to a file path, or when it is a plain
                            // path and no file exists there. Otherwise the book opens from the path.
                            if (((uri.getScheme() != null
                                    && realPosition > -1
                                    && realPosition < adapter.getItemCount()
                                    && FileUtil.getPathFromUri(getContext(), uri) == null)
                                    || (uri.getScheme() == null && !new File(bookItem.path).exists()))) {
                                confirmRemoveRecord(realPosition, bookItem);
                            } else {
                                ReaderActivity.startByPath(getActivity(), bookItem.path, 2);
                            }
                        }
                        // The click stat is sent for every book click, including ones that end in
                        // the removal prompt.
                        Map<String, String> map = new HashMap<>();
                        map.put("book_id", String.valueOf(((BookItem) data).bookId)); // 书ID
                        map.put("path", String.valueOf(((BookItem) data).path));//文件path
                        map.put("book_name", ((BookItem) data).bookName);//书名
                        map.put("position", String.valueOf(realPosition)); // 书的位置
                        map.put("type", String.valueOf(((BookItem) data).bookType)); // 书的类型
                        StatTracker2.trackClick("book_shelf_start_read_click", "book_shelf", map);
                    }
                    break;
                }
                // A book long click starts a drag only while the fragment is resumed and the row
                // is still present. The list gets the same padding that multi-choice uses, and the
                // row is redrawn in its dragging state. The outcome arrives in onItemMoved.
                case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK: {
                    if (isResumed()) {
                        if (realPosition > -1 && realPosition < adapter.getItemCount()) {
                            ListItem listItem = items().get(realPosition);
                            if (listItem instanceof BookItem) {
                                BookItem bookItem = ((BookItem) listItem);
                                int padding = ResourceUtils.getDimen(R.dimen.zx_distance_16);
                                int paddingBottom = ResourceUtils.getDimen(R.dimen.zx_distance_96);
                                mListview.setPadding(padding, 0, padding, paddingBottom);
                                bookItem.dragging = true;
                                adapter.notifyItemChanged(realPosition);
                                dragHelper.startDrag(realPosition);
                            }
                        }
                    }
                    break;
                }
                // A folder long click enters multi-choice directly, without a drag. Every row
                // switches to edit mode and the pressed folder is pre-selected, so the books
                // become unselectable.
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK: {
                    if (!multiChoiceMode) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
                            groupItem.editMode = true;
                            groupItem.selectable = true;
                            if (realPosition == i) {
                                groupItem.selected = true;
                            }
                        }
                        if (hasFolderSelected()) {
                            resetBookSelection();
                        } else {
                            resetFolderSelection();
                        }
                        adapter.notifyDataSetChanged();
                        enterMultiChoice();
                        updateMultiChoiceCount(1);
                        StatTracker2.trackEvent("book_shelf_long_click", "book_shelf");
                    }
                    break;
                }
                default:
                    break;
            }
        });
        // The grid has three columns. The layout manager is set after the adapter, before any rows
        // arrive.
        mListview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // onDestroyView removes this listener again.
        UserManager.getInstance().addUserListener(this);

        // The drag helper reports back through onItemMoved and the other ShelfDragListener
        // methods.
        dragHelper = new ShelfDragHelper(mListview, this);
    }

    /**
     * Handles the end of a drag. An invalid source, or a source that is the ad row, just leaves
     * multi-choice. Dropping outside the grid (to is -1) or on the same row turns the gesture into
     * a long click. Dropping on another row merges the two into a folder: a target folder keeps
     * its name, while a target book gets a new generated name. Example: dropping a book onto a
     * book when the first generated name is taken yields the second one.
     */
    @Override
    public void onItemMoved(int from, int to) {
        if (from < 0 || from >= adapter.getItemCount() || to >= adapter.getItemCount()) {
            exitMultiChoice();
            return;
        }
        if (adapter.getItem(from) instanceof BookShelfAdItem) {
            exitMultiChoice();
            return;
        }
        // 拖动到自己或屏幕外
        if (to == -1 || from == to) {
            onBookLongClick(from);
        } else {
            // Multi-choice is left before the move, so the record change that follows rebuilds
            // plain rows.
            exitMultiChoice();
            GroupItem lastItem = ((GroupItem) adapter.getItem(to));
            if (lastItem instanceof BookShelfAdItem) {
                onBookLongClick(from);
            } else {
                BookItem lastBookItem = (BookItem) adapter.getItem(from);
                List<GroupItem> bookItems = new ArrayList<>();
                String folderName = generateFolderName();
                bookItems.add(lastBookItem);
                lastBookItem.folderName = folderName;
                folderName = (lastItem instanceof FolderItem) ? ((FolderItem) lastItem).getFolderName() : folderName;
                bookItems.add(lastItem);
                createFolder(folderName, bookItems);
            }
        }
    }

    /**
     * Clears the dragging look on the row, then enters multi-choice with that row pre-selected. If
     * multi-choice is already active, the row is only redrawn.
     */
    private void onBookLongClick(int position) {
        BookItem bookItem = ((BookItem) adapter.getItem(position));
        bookItem.dragging = false;
        adapter.notifyItemChanged(position);
        // 当多选状态中时不再响应长按事件
        if (!multiChoiceMode) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                GroupItem groupItem = ((GroupItem) adapter.getItem(i));
                groupItem.editMode = true;
                groupItem.selectable = true;
                if (position == i) {
                    groupItem.selected = true;
                }
            }
            if (hasFolderSelected()) {
                resetBookSelection();
            } else {
                resetFolderSelection();
            }
            enterMultiChoice();
            updateMultiChoiceCount(1);
            StatTracker2.trackEvent("book_shelf_long_click", "book_shelf");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tries the prefix followed by 1, 2, … up to 999 and returns the first name no folder uses. If
     * all 999 are taken, the loop ends with the 999 name even though it is in use.
     */
    private String generateFolderName() {
        String prefix = "分类文件夹";
        String folderName = "";
        for (int i = 1; i < 1000; i++) {
            folderName = prefix + i;
            if (!isFolderNameUsed(folderName)) {
                break;
            }
        }
        return folderName;
    }

    /**
     * A folder's name is read from its first book's folderName, so each folder must hold at least
     * one book.
     */
    private boolean isFolderNameUsed(String folderName) {
        List<ListItem> items = items();
        for (ListItem item : items) {
            if (item instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.books.get(0).folderName.equals(folderName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Offers to drop a record whose file can no longer be found. On confirm, the record is removed
     * for the current user and the row at the given position is removed from the adapter. Cancel
     * only closes the dialog.
     */
    private void confirmRemoveRecord(final int position, final BookItem bookItem) {
        dismissDialog(dialog);
        dialog = new AlertDialogs.AlertDialogBuilder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.zx_remove_error_bookshelfrecord)
                .setPositiveButton(R.string.zx_confirm)
                .setNegativeButton(R.string.zx_cancel)
                .setOnClickListener((DialogInterface dialog, int which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            // The record is rebuilt from the row's fields, with 0 as its last
                            // argument, and passed to removeRecord.
                            BookShelfRecord record = new BookShelfRecord(bookItem.bookId, bookItem.bookName, bookItem.path, bookItem.image, bookItem.bookType, bookItem.bookMark, 0);
                            BookShelfManager.getInstance().removeRecord(record, getUserId());
                            adapter.removeItem(bookItem);
                            adapter.notifyItemRemoved(position);
                            dialog.dismiss();
                        }
                        break;
                        case DialogInterface.BUTTON_NEGATIVE: {
                            dialog.dismiss();
                        }
                        break;
                    }
                }).show();
    }

    /**
     * When the fragment is shown again, it records a page view and restores the status bar style
     * from the last top progress. It also refreshes the red point and avatar and reports the
     * banner exposure again. Both on show and on hide, it pauses or resumes the recommendation and
     * sign animations to match.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatTracker2.trackPageShow("book_shelf");
            boolean transparent = topProgress < 1f;
            StatusBarUtils.setDarkStatusBar(mActivity, transparent);
            refreshRedPoint();
            // 上报临时上报推荐中的图片
            BookShelfRecommendBean.DataBean imageRecommend = findImageRecommend(recommendBean);
            if (imageRecommend != null) {
                reportRecommendEvent("recommend_img_exposed", "book_shelf", imageRecommend);
            }
        }
        Logger.d("ZxAdLogger", "bookshelf onHiddenChanged visible to user : " + isVisible());
        if (mRecommendLayout != null) {
            mRecommendLayout.setPausedState(hidden);
        }
        if (signLayout != null) {
            if (hidden) {
                signLayout.pauseAnimation();
            } else {
                signLayout.resumeAnimation();
            }
        }
    }

    /**
     * Pauses the recommendation layout whenever the fragment is not visible to the user. A page
     * view is recorded on each change to visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mRecommendLayout != null) {
            mRecommendLayout.setPausedState(!isVisibleToUser);
        }
        if (isVisibleToUser) {
            StatTracker2.trackPageShow("book_shelf");
        }
    }

    /**
     * Reads the unread feedback count and the red point check on an io thread, then shows the dot
     * when either calls for it. The avatar is reloaded each time as well. Nothing happens when the
     * views are unbound or accounts are unsupported.
     */
    private void refreshRedPoint() {
        if (mTopBarRedPoint == null || !DeviceUtil.isAccountSupported()) {
            return;
        }
        addDisposable(Observable.fromCallable(() -> {
            int feedbackCount = FeedbackManager.getInstance().getUnreadCount();
            boolean needShowAll = RedPointChecker.needShowRedPoint(getUserId());
            Logger.d(tag, "updateRedPoint needShowAll " + needShowAll + " count : " + feedbackCount);
            return needShowAll || feedbackCount > 0;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Boolean show) -> {
                    mTopBarRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
                }, (Throwable error) -> {
                    Logger.e(tag, error);
                }));
        loadUserAvatar();
    }

    /**
     * Shown from loadShelfData when no user is signed in. Confirm starts login and cancel just
     * closes the dialog.
     */
    private void showLoginDialog() {
        dismissDialog(dialog);
        dialog = new AlertDialogs.AlertDialogBuilder(mActivity)
                .setMessage(R.string.zx_book_shelf_login)
                .setNegativeButton(R.string.zx_cancel)
                .setPositiveButton(R.string.zx_confirm)
                .setOnClickListener((DialogInterface dialog, int which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            doLogin();
                            dialog.dismiss();
                        }
                        break;
                        case DialogInterface.BUTTON_NEGATIVE: {
                            dialog.dismiss();
                        }
                        break;
                    }
                }).show();
    }

    /**
     * ensureLogin reports success or failure. Both outcomes send a stat with the login type, and a
     * failure also shows a toast and logs the error.
     */
    private void doLogin() {
        StatTracker2.trackClick("login_click", "book_shelf", new HashMap<>());
        addDisposable(UserManager.getInstance().ensureLogin(mActivity, null)
                .subscribe((Boolean aBoolean) -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("login_type", UserManager.getInstance().getLoginType());
                    StatTracker2.trackClick("login_success", "book_shelf", map);
                }, (Throwable throwable) -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("login_result_code", throwable.getMessage());
                    map.put("login_type", UserManager.getInstance().getLoginType());
                    StatTracker2.trackClick("login_fail", "book_shelf", map);
                    ToastUtil.showLong(R.string.zx_toast_login_fail);
                    Logger.w(tag, throwable);
                }));
    }

    /**
     * Checks on an io thread whether any record already belongs to a folder. If one does, the
     * folder picker opens with request code 200, and its answer comes back in onActivityResult. If
     * none does, the create-folder dialog is shown instead.
     */
    private void onGroupButtonClick() {
        StatTracker2.trackEvent("group_book_shelf_click", "book_shelf");
        Single.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map((Boolean aBoolean) -> {
            boolean hasGroup = false;
            List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(getUserId());
            for (BookShelfRecord record : records) {
                if (!TextUtils.isEmpty(record.folderName)) {
                    hasGroup = true;
                    break;
                }
            }
            return hasGroup;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess((Boolean hasGroup) -> {
            if (hasGroup) {
                EmptyActivity.startForResult(mActivity, this, "选择分组", 200);
            } else {
                showCreateFolderDialog();
            }
        }).subscribe(new DefaultObserver());
    }

    /**
     * Asks for a new folder name and moves the selected books into it. Folders that are selected
     * are not included. This dialog replaces the field without first dismissing any dialog already
     * shown. Its dismiss always leaves multi-choice, whether or not a folder was created.
     */
    private void showCreateFolderDialog() {
        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.zx_common_create_dialog);
        EditText etInput = (EditText) dialog.findViewById(R.id.et_input);
        View viewClear = dialog.findViewById(R.id.iv_clear);
        viewClear.setOnClickListener((View view) -> {
            etInput.setText("");
            showSoftKeyboard();
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener((View v) -> {
            // The name is trimmed first. A blank name, or one longer than 64 characters, keeps the
            // dialog open and shows a toast.
            String folderName = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtil.showShort("文件夹名不能为空");
                return;
            }
            if (folderName.length() > 64) {
                ToastUtil.showShort("文件夹名太长");
                return;
            }
            Logger.d(tag, "createFolder : " + folderName);
            List<GroupItem> bookItems = new ArrayList<>();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                GroupItem groupItem = (GroupItem) adapter.getItem(i);
                if (groupItem.selected && groupItem instanceof BookItem) {
                    bookItems.add(groupItem);
                }
            }
            createFolder(folderName, bookItems);
            dialog.dismiss();
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString().trim();
                // The clear button only shows while the trimmed text is non-empty.
                viewClear.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog.setOnDismissListener((DialogInterface dialog1) -> {
            exitMultiChoice();
        });
        dialog.show();
    }

    /**
     * Only shows the keyboard when there is an input method service and a focused view. Otherwise
     * it does nothing.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Turns books and the books inside folders into records and hands them to the manager under
     * one folder name. moveBackFolderBooks passes an empty name. Each record gets a value that
     * starts at the current time in milliseconds and drops by one per record, so the order of the
     * list is kept in that value. The list updates later, through the record listener callbacks.
     */
    private void createFolder(String folderName, List<GroupItem> data) {
        Logger.d(tag, "renameFolder : " + folderName + " listItems : " + data);
        List<BookShelfRecord> records = new ArrayList<>();
        // This local shadows the fragment's logging tag field for the rest of the method.
        long tag = System.currentTimeMillis();
        for (GroupItem groupItem : data) {
            if (groupItem instanceof FolderItem) {
                FolderItem folderItem = ((FolderItem) groupItem);
                for (BookItem item : folderItem.books) {
                    records.add(new BookShelfRecord(item.bookId, item.bookName, item.path, item.image, item.bookType, item.bookMark, item.updateChapters, tag--));
                }
            } else if (groupItem instanceof BookItem) {
                BookItem item = ((BookItem) groupItem);
                records.add(new BookShelfRecord(item.bookId, item.bookName, item.path, item.image, item.bookType, item.bookMark, item.updateChapters, tag--));
            }
        }
        BookShelfManager.getInstance().moveToFolder(records, folderName, getUserId());
    }

    /**
     * Builds the action sheet for selected folders. If any selected folder holds a book of type 0
     * with a non-empty path, a second delete option that also clears the cache is inserted, and
     * every later index shifts by one. Without it the items are 0 remove, 1 move back, 2 cancel.
     * With it they are 0 remove, 1 remove with cache, 2 move back, 3 cancel.
     */
    private void showFolderActions() {
        dismissDialog(dialog);
        boolean hasRemainRecord = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
            if (groupItem.selected && groupItem instanceof FolderItem) {
                for (BookItem bookItem : ((FolderItem) groupItem).books) {
                    if (bookItem.bookType != 0) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(bookItem.path)) {
                        hasRemainRecord = true;
                        break;
                    }
                }
            }
        }
        String[] displayNames = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_bookshelf_move_back), ResourceUtils.getString(R.string.zx_cancel)};
        int[] colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_33), ResourceUtils.getColor(R.color.zx_color_black_40)};

        if (hasRemainRecord) {
            displayNames = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_bookshelf_remove_delete_cache),
                    ResourceUtils.getString(R.string.zx_bookshelf_move_back), ResourceUtils.getString(R.string.zx_cancel)};
            colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_33), ResourceUtils.getColor(R.color.zx_color_black_40)};
        }
        final boolean hasRemainRecordFinal = hasRemainRecord;
        dialog = new AlertDialogs.AlertDialogBuilder(this.getActivity())
                .setItems(displayNames)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((DialogInterface dialogInterface, int which) -> {
                    switch (which) {
                        case 0:
                            deleteSelected(false); // 仅删除
                            break;
                        case 1:
                            if (hasRemainRecordFinal) {
                                deleteSelected(true); // 一起删除
                            } else {
                                moveBackFolderBooks(); // 移到书架
                                dismissDialog(dialog);
                            }
                            break;
                        case 2:
                            if (hasRemainRecordFinal) {
                                moveBackFolderBooks(); // 移到书架
                            } else {
                                exitMultiChoice();// 取消
                            }
                            dismissDialog(dialog);
                            break;
                        case 3:
                            exitMultiChoice(); // 取消
                            dismissDialog(dialog);
                            break;
                    }
                })
                .build()
                .show();
        // The dismiss listener is set after show. Any dismissal, including the ones from
        // deleteRecords and moveBackFolderBooks, leaves multi-choice.
        dialog.setOnDismissListener((DialogInterface oDialog) -> {
            exitMultiChoice();
        });
    }

    /**
     * Collects only the selected folders. createFolder expands them into their books, and the
     * empty name is what moves them back.
     */
    private void moveBackFolderBooks() {
        List<GroupItem> bookItems = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
            if (groupItem.selected && groupItem instanceof FolderItem) {
                bookItems.add(groupItem);
                Logger.d(tag, "moveBackBooks folderName : " + groupItem);
            }
        }
        createFolder("", bookItems);
        dismissDialog(dialog);
    }

    /**
     * The book version of showFolderActions. It checks selected books of type 0 with a path.
     * Without such a book the sheet is 0 remove, 1 cancel. With one it is 0 remove, 1 remove with
     * cache, 2 cancel. This is why index 1 must check the flag before treating the tap as a
     * cancel.
     */
    private void showBookActions() {
        dismissDialog(dialog);
        boolean hasRemainRecord = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
            if (groupItem instanceof BookItem) {
                BookItem bookItem = (BookItem) groupItem;
                if (bookItem.selected && bookItem.bookType == 0 && !TextUtils.isEmpty(bookItem.path)) {
                    hasRemainRecord = true;
                    break;
                }
            }
        }
        String[] displayNames = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_cancel)};
        int[] colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_40)};

        if (hasRemainRecord) {
            displayNames = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_bookshelf_remove_delete_cache), ResourceUtils.getString(R.string.zx_cancel)};
            colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_40)};
        }
        final boolean hasRemainRecordFinal = hasRemainRecord;
        dialog = new AlertDialogs.AlertDialogBuilder(this.getActivity())
                .setItems(displayNames)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((DialogInterface oDialog, int which) -> {
                    switch (which) {
                        case 0: { // 仅删除
                            deleteSelected(false);
                        }
                        break;
                        case 1: // 一起删除
                            if (hasRemainRecordFinal) {
                                deleteSelected(true);
                            } else {
                                exitMultiChoice();
                                dismissDialog(dialog);
                            }
                            break;
                        case 2: // 取消
                            exitMultiChoice();
                            dismissDialog(dialog);
                            break;
                    }
                })
                .build()
                .show();
        dialog.setOnDismissListener((DialogInterface oDialog) -> {
            exitMultiChoice();
        });
    }

    /**
     * Builds one record per book, keeps its folder name, and sends one delete stat per book. The
     * records are then removed both from the local shelf and through the sync manager. With
     * deleteCache set, the book's cached content is deleted and the preference keyed by name plus
     * id is reset to 0. Dismissing the dialog afterwards also leaves multi-choice through its
     * dismiss listener.
     */
    private void deleteRecords(boolean deleteCache, List<BookItem> bookItems) {
        List<BookShelfRecord> books = new ArrayList<>();
        for (BookItem bookItem : bookItems) {
            BookShelfRecord record = new BookShelfRecord(bookItem.bookId, bookItem.bookName, bookItem.path, bookItem.image, bookItem.bookType, bookItem.bookMark, 0);
            record.folderName = bookItem.folderName;
            Map<String, String> map = new HashMap<>();
            map.put("book_id", String.valueOf(bookItem.bookId)); // 书ID
            map.put("book_name", bookItem.bookName); // 书名
            StatTracker2.trackClick("del_book_shelf_click", "book_shelf", map);
            books.add(record);
            // 删除网络缓存
            if (deleteCache) {
                BookManager.getInstance().deleteCache(bookItem.bookId, bookItem.path);
                PreferenceUtil.putInt(bookItem.bookName + bookItem.bookId, 0);
            }
        }
        BookShelfManager.getInstance().removeRecords(books, getUserId());
        ShelfSyncManager.getInstance().deleteRecords(books, getUserId());
        dismissDialog(dialog);
        ToastUtil.show("已删除", R.drawable.zx_ic_toast_success);
    }

    /**
     * Selected folders contribute all of their books, so deleting a folder deletes everything in
     * it.
     */
    private void deleteSelected(boolean deleteCache) {
        List<BookItem> bookItems = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = ((GroupItem) adapter.getItem(i));
            if (groupItem.selected) {
                if (groupItem instanceof BookItem) {
                    bookItems.add(((BookItem) groupItem));
                } else if (groupItem instanceof FolderItem) {
                    FolderItem folderItem = ((FolderItem) groupItem);
                    bookItems.addAll(folderItem.books);
                }
            }
        }
        deleteRecords(deleteCache, bookItems);
    }

    /**
     * Does nothing outside multi-choice. Otherwise every row loses its selected and edit flags and
     * is redrawn before the overlay is removed.
     */
    private void exitMultiChoice() {
        if (multiChoiceMode) {
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ((GroupItem) adapter.getItem(i)).selected = false;
                ((GroupItem) adapter.getItem(i)).editMode = false;
            }
            adapter.notifyDataSetChanged();
            leaveMultiChoiceState();
        }
    }

    /**
     * Emits rows twice. The first emission shows local records straight away. The second comes
     * after a blocking sync and an update check, and reflects whatever the sync changed. Each
     * emission replaces the list and, while no user is signed in, shows the login prompt. Only
     * once both emissions are done does the fragment register for record events and start the
     * recommendation and ad loads, so those never race the first rows.
     */
    void loadShelfData() {
        addDisposable(Observable.<List<ListItem>>create(emitter -> {
            user = UserManager.getInstance().getCurrentUser();
            List<BookShelfRecord> records0 = BookShelfManager.getInstance().getRecords(getUserId());
            Logger.d(tag, "loadData first records : " + records0);
            List<ListItem> datas = buildItems(records0);
            emitter.onNext(datas);
            mRecommendLayout.setBookRecord(records0);
            // 书架同步
            syncRecords();
            BookUpdateManager.getInstance().checkUpdate(getUserId());
            List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(getUserId());
            // If the second read returns null, only the first emission is shown.
            if (records != null) {
                Logger.d(tag, "loadData second records : " + records);
                datas = buildItems(records);
                emitter.onNext(datas);
                mRecommendLayout.setBookRecord(records);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((List<ListItem> dataList) -> {
            refreshItems(dataList);
            if (user == null) {
                showLoginDialog();
            }
        }, (Throwable throwable) -> {
            Logger.e(tag, "load data error : " + throwable);
        }, () -> {
            BookShelfManager.getInstance().addListener(this);
            loadRecommend();
            registerAdCallback();
        }));
    }

    /**
     * Reads the current user on an io thread, refreshing the user first when grantTypes is null.
     * The avatar is then loaded on the main thread. The fallback picture is the guest one when
     * this user has a guest account, and the failure one otherwise. No user, or an error, loads an
     * empty URL with the failure picture.
     */
    private void loadUserAvatar() {
        addDisposable(Single.just(true).map((Boolean aBoolean) -> {
            User currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser == null) {
                return null;
            }
            if (currentUser.grantTypes == null) {
                UserManager.getInstance().refreshUser(currentUser.id);
                currentUser = UserManager.getInstance().getCurrentUser();
            }
            return currentUser;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((User u) -> {
                    if (u != null) {
                        int defaultRes = GuestManager.getInstance().hasGuestAccount(getUserId()) ? R.drawable.zx_icon_avatar_guest_32 : R.drawable.zx_icon_avatar_fail_32;
                        ImageLoader.load(mTopbarIvUser, u.icon, defaultRes);
                    } else {
                        ImageLoader.load(mTopbarIvUser, "", R.drawable.zx_icon_avatar_fail_32);
                    }
                }, (Throwable throwable) -> {
                    Logger.e(tag, "loadUser exception : " + throwable);
                    ImageLoader.load(mTopbarIvUser, "", R.drawable.zx_icon_avatar_fail_32);
                }));

    }

    /**
     * Blocks until the first sync result arrives, so it has to run off the main thread. It returns
     * null on any exception. loadShelfData ignores the return value and reads the records again.
     */
    @Nullable
    private List<BookShelfRecord> syncRecords() {
        List<BookShelfRecord> newRecords;
        try {
            newRecords = BookShelfManager.getInstance().sync(getUserId()).blockingFirst();
        } catch (Exception e) {
            Logger.e(tag, "syncBookShelf error : " + e);
            newRecords = null;
        }
        return newRecords;
    }

    /**
     * Replaces all rows with dataList and leaves multi-choice first. While a pull refresh is
     * running, it counts books that are new or whose update count changed, compared with the rows
     * still shown, and ends the refresh with that count. Example: shown A with 0 updates and B
     * with 2, new list A with 1, B with 2 and C, gives a count of 2. A kept ad row is put back at
     * the top before the swap, so a list holding only the ad is not treated as empty.
     */
    private void refreshItems(List<ListItem> dataList) {
        leaveMultiChoiceState();
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            int updateCount = 0;
            for (ListItem listItem : dataList) {
                if (listItem instanceof FolderItem) {
                    FolderItem folderItem = (FolderItem) listItem;
                    for (BookItem newBook : folderItem.books) {
                        BookItem shownBook = findSameBook(newBook);
                        if (shownBook == null || shownBook.updateChapters != newBook.updateChapters) {
                            updateCount++;
                        }
                    }
                } else if (listItem instanceof BookItem) {
                    BookItem newBook = (BookItem) listItem;
                    BookItem shownBook = findSameBook(newBook);
                    if (shownBook == null || shownBook.updateChapters != newBook.updateChapters) {
                        updateCount++;
                    }
                }
            }
            Logger.d(tag, "bookshelf refresh updateCount " + updateCount);
            if (updateCount > 0) {
                mRefreshLayout.setRefreshing(false, String.format(ResourceUtils.getString(R.string.zx_bookshelf_update_success), updateCount));
            } else {
                mRefreshLayout.setRefreshing(false, ResourceUtils.getString(R.string.zx_bookshelf_update_none));
            }
        }
        if (adItem != null) {
            updateAdItem(null, dataList, false);
        }
        adapter.clear();
        adapter.addAll(dataList);
        adapter.notifyDataSetChanged();
        if (dataList.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
        }
    }

    /**
     * Matches on both book id and path, searching inside folders too, so the same book counts
     * wherever it sits.
     */
    private BookItem findSameBook(BookItem bookItem) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListItem listItem = (ListItem) adapter.getItem(i);
            if (listItem instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) listItem;
                for (BookItem shownBook : folderItem.books) {
                    if (shownBook.bookId == bookItem.bookId && shownBook.path.equals(bookItem.path)) {
                        return shownBook;
                    }
                }
            } else if (listItem instanceof BookItem) {
                BookItem shownBook = (BookItem) listItem;
                if (shownBook.bookId == bookItem.bookId && shownBook.path.equals(bookItem.path)) {
                    return shownBook;
                }
            }
        }
        return null;
    }

    /**
     * A record with neither a book name nor an auth value gives null, and both builders skip it.
     */
    @Nullable
    private BookItem toBookItem(BookShelfRecord record) {
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }
        BookItem bookItem = new BookItem();
        bookItem.bookId = record.bookId;
        bookItem.bookName = record.bookName;
        bookItem.image = record.image;
        bookItem.path = record.path;
        bookItem.bookType = record.bookType;
        bookItem.updateChapters = record.updateChapters;
        bookItem.bookMark = record.bookMark;
        bookItem.folderName = record.folderName;
        bookItem.stat = new ListStat(0L, "bookshelf", 0, "bookshelf", "bookshelf");
        return bookItem;
    }

    /**
     * Keeps the record order. Each folder takes the position of its first record, and books
     * without a folder name appear where they occur. Example: records A in f1, B, C in f1, D in f2
     * give rows [f1{A,C}, B, f2{D}].
     */
    private List<ListItem> buildItems(List<BookShelfRecord> records) {
        List<ListItem> result = new ArrayList<>();
        List<FolderItem> folderItems = buildFolderItems(records);
        for (BookShelfRecord record : records) {
            if (!TextUtils.isEmpty(record.folderName)) {
                FolderItem tempItem = findFolderItem(folderItems, record.folderName);
                if (tempItem != null) {
                    if (!result.contains(tempItem)) {
                        result.add(tempItem);
                    }
                } else {
                    Logger.e(tag, "getBookshelfItem error");
                }
            } else {
                BookItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    result.add(bookItem);
                }
            }
        }
        return result;
    }

    /**
     * A folder is created only when its first convertible record arrives. If that record converts
     * to null, the next record with the same name creates the folder instead.
     */
    private List<FolderItem> buildFolderItems(List<BookShelfRecord> records) {
        List<FolderItem> result = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (TextUtils.isEmpty(record.folderName)) {
                continue;
            }
            FolderItem tempItem = findFolderItem(result, record.folderName);
            if (tempItem == null) {
                FolderItem newFolder = new FolderItem();
                BookItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    newFolder.addBook(bookItem);
                    result.add(newFolder);
                }
            } else {
                BookItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    tempItem.addBook(bookItem);
                }
            }
        }
        return result;
    }

    /**
     * Compares against each folder's first book, which buildFolderItems always adds before the
     * folder joins the list.
     */
    private FolderItem findFolderItem(List<FolderItem> list, String folderName) {
        if (list.isEmpty()) {
            return null;
        }
        for (FolderItem folderItem : list) {
            if (folderItem.books.get(0).folderName.equals(folderName)) {
                return folderItem;
            }
        }
        return null;
    }

    /**
     * Uses -1 as the id when no user is signed in, and that id is passed to every manager call.
     */
    private long getUserId() {
        return user == null ? -1 : user.id;
    }

    /**
     * Both "more" icons open the same popup under the top bar. The search box only opens search
     * when it is fully opaque (progress 0), so taps on it while it is fading do nothing.
     */
    @OnClick({R.id.iv_more, R.id.iv_more_white, R.id.search_input, R.id.iv_search, R.id.iv_search_white, R.id.iv_user, R.id.tv_pick_book, R.id.iv_ad})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_more) {
            showMorePopup(mLlTopBar);
        } else if (id == R.id.iv_more_white) {
            showMorePopup(mLlTopBar);
        } else if (id == R.id.iv_search || id == R.id.iv_search_white) {
            SearchActivity.start(mActivity);
        } else if (id == R.id.search_input) {
            boolean search = mTopbarSearchInput.getAlpha() == 1;
            if (search) {
                SearchActivity.start(mActivity);
            }
        } else if (id == R.id.iv_user) {
            UserInfoActivity.start(mActivity);
        } else if (id == R.id.tv_pick_book) {
            MainActivity.startBookStore(mActivity);
        } else if (id == R.id.iv_ad) { // 执行banner click后的动作
            // A banner click follows the recommendation's link and reports the click. With no
            // recommendation nothing happens, and an empty link is only logged.
            BookShelfRecommendBean.DataBean recommendImg = findImageRecommend(recommendBean);
            if (recommendImg != null) {
                String linkUrl = recommendImg.linkUrl;
                if (!TextUtils.isEmpty(linkUrl)) {
                    Router2.handleUri(mActivity, Uri.parse(linkUrl));
                    reportRecommendEvent("recommend_img_click", "book_shelf", recommendImg);
                } else {
                    Logger.e(tag, "banner onClick linkUrl null");
                }
            }
        }
    }

    /**
     * Every recommendation event carries the recommendation id and the current user's new-user
     * flag and label, taken from the user info for this user id.
     */
    private void reportRecommendEvent(String event, String pos, BookShelfRecommendBean.DataBean recommendImg) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(recommendImg.id));
        UserInfo userInfo = UserManager.getInstance().getUserInfo(getUserId());
        map.put("new_user", String.valueOf(userInfo.newUser));
        map.put("user_label", String.valueOf(userInfo.userLabel));
        StatTracker2.trackEvent(event, pos, map);
    }

    /**
     * Opens a full-width popup under the top bar that fills the rest of the screen. Its menu
     * offers batch manage, import and sync, and tapping the container backdrop closes it. Batch
     * manage enters multi-choice with nothing selected.
     */
    private void showMorePopup(View v) {
        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        View popupView = inflater.inflate(R.layout.zx_layout_bookshelf_item_popup_window, null);
        if (BuildFlags.hideLocalFeatures) {
            // 隐藏导入
            popupView.findViewById(R.id.tv_import).setVisibility(View.GONE);
            // 隐藏同步
            popupView.findViewById(R.id.tv_sync).setVisibility(View.GONE);
        }
        popupView.findViewById(R.id.tv_batch_manage).setOnClickListener((View view) -> { // 批量管理
            if (!multiChoiceMode) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GroupItem groupItem = (GroupItem) adapter.getItem(i);
                    groupItem.editMode = true;
                    groupItem.selectable = true;
                }
                adapter.notifyDataSetChanged();
                enterMultiChoice();
                updateMultiChoiceCount(0);
                StatTracker2.trackEvent("book_shelf_long_click", "book_shelf");
            }
            popupWindow.dismiss();
        });

        popupView.findViewById(R.id.tv_import).setOnClickListener((View view) -> { // 导入图书
            StatTracker2.trackEvent("book_shelf_add_img_click", "book_shelf");
            Intent intent = new Intent(getActivity(), LocalImportActivity.class);
            this.startActivity(intent);
            popupWindow.dismiss();
        });
        popupView.findViewById(R.id.fl_container).setOnClickListener((View view) -> {
            popupWindow.dismiss();
        });

        // Sync first closes the popup, then requires login. The sync list opens from the
        // ensureLogin callback, and only while the fragment still has an activity.
        popupView.findViewById(R.id.tv_sync).setOnClickListener((View view) -> { // 同步本地
            popupWindow.dismiss();
            // The null map is cast so the call resolves to the overload that takes a map.
            StatTracker2.trackEvent("click_bookshelf_sync_local", "book_shelf", (Map<String, String>) null);
            FragmentActivity context = getActivity();
            UserManager.getInstance().ensureLogin(context, () -> {
                if (context != null) {
                    SyncListActivity.start(context);
                }
            }).subscribe(result -> {
            }, throwable -> Logger.w(tag, throwable));
        });

        // The height fills the screen below the status bar and top bar. Example: a 2340px screen,
        // a 72px status bar and a 144px bar give 2124px.
        int width = ScreenUtil.getScreenWidth(mActivity);
        int top = ScreenUtil.getStatusBarHeight(mActivity);
        int topbar = ScreenUtil.dp2px(mActivity, 48);
        int screenHeight = ScreenUtil.getScreenHeight(mActivity);
        int height = screenHeight - top - topbar;
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v);
    }

    @Override
    public void onDestroyView() {
        // Multi-choice is left while the views are bound: the dialog's dismiss listener, which
        // leaves it too, runs only after the views are unbound.
        exitMultiChoice();
        // The shelf, user and feedback listeners are removed after super, so no rebuild is
        // triggered for views that are going away.
        dismissDialog(dialog);
        super.onDestroyView();
        BookShelfManager.getInstance().removeListener(this);
        UserManager.getInstance().removeUserListener(this);
        FeedbackManager.getInstance().removeListener(((FeedbackEventListener) this));
        FeedbackManager.getInstance().removeListener(((FeedbackCountListener) this));
    }

    /**
     * Any record change reloads every row and gives the new records to the recommendation layout.
     */
    @Override
    public void onRecordsChanged(boolean success, List<BookShelfRecord> bookShelfRecords) {
        reloadShelf();
        mRecommendLayout.refreshBookRecords(bookShelfRecords);
    }

    /**
     * Hides the empty view and switches the state layout to content.
     */
    private void showContent() {
        mStateLayout.showContent();
        mLlEmpty.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mLlEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the recommendation content changes height. The list's resting offset is
     * recomputed: a height of 0 gives the status bar plus 64dp, and otherwise the container's top
     * offset plus the height and its vertical padding. A list at rest jumps to the new rest
     * position, while a scrolled list keeps its scroll distance. Example: old rest 400, current
     * 300 and new rest 500 give 400.
     */
    @Override
    public void onHeightChanged(int height) {
        if (isDetached()) {
            return;
        }
        final float translation;
        if (height == 0) {
            translation = StatusBarUtils.getStatusBarHeight(mActivity) + ScreenUtil.dp2px(mActivity, 16 + 48);
        } else {
            translation = recommendBehavior.getTopOffset() + height + mFlRecommend.getPaddingTop() + mFlRecommend.getPaddingBottom();
        }
        if (translationOffset != translation) {
            final int trans = (int) mRefreshLayout.getTranslationY();
            if (trans == translationOffset) {
                mRefreshLayout.setTranslationY(translation);
            } else {
                mRefreshLayout.setTranslationY(translation - (translationOffset - trans));
            }
            translationOffset = translation;
            refreshBehavior.setTopOffset(((int) translationOffset));
        }
    }


    /**
     * Updates changed records without a full reset. New rows are built on an io thread, and a
     * current ad row is carried over to the top of the new list. The diff is computed before the
     * adapter's rows are replaced, then dispatched so only the changed positions are redrawn.
     */
    @Override
    public void onRecordsUpdated(List<BookShelfRecord> updateRecord) {
        Logger.d(tag, "onBookUpdate updateRecord : " + updateRecord);
        addDisposable(Observable.fromCallable(() -> {
            user = UserManager.getInstance().getCurrentUser();
            return buildItems(BookShelfManager.getInstance().getRecords(getUserId()));
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((List<ListItem> newItems) -> {
            Logger.d(tag, "onBookUpdate new item : " + newItems);
            List<ListItem> oldItems = new ArrayList<>(items());
            Logger.d(tag, "onBookUpdate old item : " + oldItems);
            if (oldItems.size() > 0) {
                ListItem oldItem0 = oldItems.get(0);
                if (oldItem0 instanceof BookShelfAdItem) {
                    newItems.add(0, oldItem0);
                }
            }
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldItems, newItems));
            items().clear();
            adapter.addAll(newItems);
            result.dispatchUpdatesTo(adapter);
        }, (Throwable throwable) -> {
            Logger.e(tag, "refresh error : " + throwable);
        }));
    }

    /**
     * Rebuilds every row from the stored records for the current user and replaces the list
     * through refreshItems.
     */
    void reloadShelf() {
        addDisposable(Observable.fromCallable(() -> {
            user = UserManager.getInstance().getCurrentUser();
            return buildItems(BookShelfManager.getInstance().getRecords(getUserId()));
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((List<ListItem> dataList) -> {
            refreshItems(dataList);
        }, (Throwable throwable) -> {
            Logger.e(tag, "refresh error : " + throwable);
        }));
    }

    /**
     * Sync results arrive here after a pull refresh. The recommendation layout is updated straight
     * away, while the rows are rebuilt on an io thread.
     */
    @Override
    public void onRecordsLoaded(List<BookShelfRecord> records) {
        mRecommendLayout.refreshBookRecords(records);
        addDisposable(Observable.fromCallable(() -> {
            user = UserManager.getInstance().getCurrentUser();
            return buildItems(records);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((List<ListItem> dataList) -> {
            refreshItems(dataList);
        }, (Throwable throwable) -> {
            Logger.e(tag, "onShelfSync exception : " + throwable);
        }));
    }

    /**
     * A failed sync ends a running pull refresh with the "no updates" message.
     */
    @Override
    public void onSyncFailed() {
        Logger.e(tag, "bookshelf refresh fail ");
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false, ResourceUtils.getString(R.string.zx_bookshelf_update_none));
        }
    }

    /**
     * On resume, the fragment refreshes the red point and the sign-in state, dismisses any dialog
     * left open, and resumes the sign animation and the ads.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRecommendLayout.setActive(isVisible());
        refreshRedPoint();
        if (SigninManager.getInstance().shouldRefresh()) {
            SigninManager.getInstance().refresh();
        }
        dismissDialog(dialog);
        if (signLayout != null) {
            signLayout.resumeAnimation();
        }
        if (shelfAdHelper != null) {
            shelfAdHelper.resume();
        }
    }

    /**
     * Pauses the recommendation layout and the sign animation. onResume and onHiddenChanged undo
     * this.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecommendLayout != null) {
            mRecommendLayout.setPausedState(true);
        }
        if (signLayout != null) {
            signLayout.pauseAnimation();
        }
    }

    /**
     * Stores the new user and clears the list, which leaves multi-choice and shows the empty view.
     */
    @Override
    public void onUserChanged(User user) {
        this.user = user;
        refreshItems(new ArrayList<>());
    }

    /**
     * Rows count as the same item when they have the same class, so the diff pairs books with
     * books, folders with folders and the ad with the ad. Contents are compared with equals.
     */
    private class DiffCallback extends DiffUtil.Callback {
        List<ListItem> oldList;
        List<ListItem> newList;

        DiffCallback(List<ListItem> oldList, List<ListItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getClass().equals(newList.get(newItemPosition).getClass());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }

    /**
     * Shows the folder actions when any folder is selected, and the book actions otherwise.
     */
    private void updateMultiChoiceButtons() {
        if (multiChoiceView != null) {
            View llBooks = multiChoiceView.findViewById(R.id.ll_books);
            View llGroups = multiChoiceView.findViewById(R.id.ll_group);
            llBooks.setVisibility(hasFolderSelected() ? View.GONE : View.VISIBLE);
            llGroups.setVisibility(!hasFolderSelected() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Locks the top area, hides the host's bottom view, and pads the list for the overlay. It then
     * adds the overlay under the status bar and wires its buttons. The host must be MainActivity
     * for the cast to succeed.
     */
    public void enterMultiChoice() {
        lockTopLayout();
        MainActivity activity = (MainActivity) mActivity;
        activity.setBottomViewVisible(false);
        multiChoiceMode = true;
        int padding = ResourceUtils.getDimen(R.dimen.zx_distance_16);
        int paddingBottom = ResourceUtils.getDimen(R.dimen.zx_distance_96);
        mListview.setPadding(padding, 0, padding, paddingBottom);
        multiChoiceView = LayoutInflater.from(mActivity).inflate(R.layout.zx_view_multi_choice, mCoordinatorLayoutRoot, false);
        multiChoiceView.setPadding(0, ScreenUtil.getStatusBarHeight(mActivity), 0, 0);
        updateMultiChoiceButtons();
        mCoordinatorLayoutRoot.addView(multiChoiceView);
        multiChoiceView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            exitMultiChoice();
        });
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(v -> {
            showBookActions();
        });
        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener((View v) -> {
            onGroupButtonClick();
        });
        multiChoiceView.findViewById(R.id.fl_cancel_group).setOnClickListener((View v) -> {
            showFolderActions();
        });
        // Moving books into an existing folder uses the same picker and request code as
        // onGroupButtonClick.
        multiChoiceView.findViewById(R.id.fl_enter_group).setOnClickListener((View v) ->
                EmptyActivity.startForResult(mActivity, this, "选择分组", 200));
        TextView tvChoiceAll = (TextView) multiChoiceView.findViewById(R.id.tv_choice_all);
        tvChoiceAll.setOnClickListener((View v) -> {
            // When the toggle shows the select-all text, every selectable non-ad row of one kind
            // is selected. The kind is folders if a folder is already selected or there are no
            // books, and books otherwise. When the toggle shows the other text, everything is
            // deselected and unlocked.
            boolean selectAll = "全选".equals(tvChoiceAll.getText().toString());
            if (selectAll) {
                // Example: 10 rows holding 2 folders and the ad row leave 7 books.
                int bookCount = adapter.getItemCount() - countFolders();
                if (hasAdItem()) { // 减去广告占位
                    bookCount = bookCount - 1;
                }
                if (hasFolderSelected() || bookCount == 0) {
                    resetBookSelection();
                } else {
                    resetFolderSelection();
                }
                int count = 0;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GroupItem groupItem = ((GroupItem) adapter.getItem(i));
                    if (groupItem.selectable && !(groupItem instanceof BookShelfAdItem)) {
                        groupItem.selected = true;
                        count++;
                    }
                }
                adapter.notifyDataSetChanged();
                updateMultiChoiceCount(count);
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GroupItem groupItem = ((GroupItem) adapter.getItem(i));
                    groupItem.selected = false;
                    groupItem.selectable = true;
                }
                adapter.notifyDataSetChanged();
                updateMultiChoiceCount(0);
            }
        });

    }

    /**
     * Does nothing unless both the overlay and the flag are set. Otherwise it turns the top-area
     * scrolling and pull-to-refresh back on, removes the extra bottom padding, removes the
     * overlay, and shows the host's bottom view again.
     */
    void leaveMultiChoiceState() {
        if (multiChoiceView == null || !multiChoiceMode) {
            return;
        }
        multiChoiceMode = false;
        recommendBehavior.setScrollEnabled(true);
        refreshBehavior.setScrollEnabled(true);
        imageBehavior.setScrollEnabled(true);
        mRefreshLayout.setEnabled(true);
        int padding = ResourceUtils.getDimen(R.dimen.zx_distance_16);
        mListview.setPadding(padding, 0, padding, 0);
        mCoordinatorLayoutRoot.removeView(multiChoiceView);
        multiChoiceView = null;
        MainActivity activity = (MainActivity) mActivity;
        activity.setBottomViewVisible(true);
    }

    /**
     * Refreshes the overlay for a selection count. The count text wording depends on whether
     * folders or books are selected. Delete and group are enabled and coloured only when count is
     * above 0. The toggle switches to the deselect text once every folder, or every book apart
     * from the ad row, is selected.
     */
    public void updateMultiChoiceCount(int count) {
        if (multiChoiceView != null) {
            TextView tvChoice = (TextView) multiChoiceView.findViewById(R.id.tv_choice);
            if (hasFolderSelected()) {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d个分组", count));
            } else {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d本书籍", count));
            }
            // 全选/全不选
            TextView tvChoiceAll = (TextView) multiChoiceView.findViewById(R.id.tv_choice_all);
            // 删除按钮
            TextView tvDelete = (TextView) multiChoiceView.findViewById(R.id.tv_delete);
            ImageView ivDelete = (ImageView) multiChoiceView.findViewById(R.id.iv_delete);
            // 分组按钮
            TextView tvGroup = (TextView) multiChoiceView.findViewById(R.id.tv_group);
            ImageView ivGroup = (ImageView) multiChoiceView.findViewById(R.id.iv_group);
            if (count > 0) {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtils.getColor(R.color.zx_color_red_tag_bg).intValue());
                ImageLoader.tint(ivDelete, ResourceUtils.getColor(R.color.zx_color_red_tag_bg).intValue());
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_33).intValue());
                ImageLoader.tint(ivGroup, ResourceUtils.getColor(R.color.zx_color_black_33).intValue());
            } else {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_40).intValue());
                ImageLoader.tint(ivDelete, ResourceUtils.getColor(R.color.zx_color_black_40).intValue());
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_40).intValue());
                ImageLoader.tint(ivGroup, ResourceUtils.getColor(R.color.zx_color_black_40).intValue());
            }
            if (hasFolderSelected()) {
                if (count == countFolders()) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            } else {
                int bookCount = adapter.getItemCount() - countFolders();
                if (hasAdItem()) { // 减去广告占位
                    bookCount = bookCount - 1;
                }
                // bookCount must be non-zero too, so a shelf with no books never shows the
                // deselect text at a count of 0.
                if (count == bookCount && bookCount != 0) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            }
            updateMultiChoiceButtons();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These listeners are added on every view creation and removed in onDestroyView, so
        // registration follows the view's lifetime.
        FeedbackManager.getInstance().addListener(((FeedbackEventListener) this));
        FeedbackManager.getInstance().addListener(((FeedbackCountListener) this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // The mode is read before exitMultiChoice clears it. Back is consumed only when
        // multi-choice was active.
        boolean isMultiChoiceMode = multiChoiceMode;
        exitMultiChoice();
        return isMultiChoiceMode;
    }

    @Override
    public void onFeedbackChanged(FeedbackMessage message) {
        // Any feedback event or change in unread count refreshes the red point.
        refreshRedPoint();
    }

    @Override
    public void onUnreadCountChanged(long count) {
        refreshRedPoint();
    }

    /**
     * Handles the folder picker's result for request 200. The selected rows are collected before
     * exitMultiChoice clears their selected flags, and selected folders contribute all of their
     * books. Any other result only leaves multi-choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200: {
                if (resultCode == EmptyActivity.RESULT_FOLDER_PICKED) {
                    String folderName = data.getStringExtra("folder_name");
                    List<GroupItem> bookItems = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        GroupItem groupItem = (GroupItem) adapter.getItem(i);
                        if (groupItem.selected) {
                            if (groupItem instanceof BookItem) {
                                bookItems.add(groupItem);
                            } else {
                                bookItems.addAll(((FolderItem) groupItem).books);
                            }
                        }
                    }
                    exitMultiChoice();
                    createFolder(folderName, bookItems);
                } else {
                    exitMultiChoice();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Null-safe, because the dialog field is empty until the first dialog is shown.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is detached from the kept item before the ad manager releases its resources.
        super.onDestroy();
        if (adItem != null) {
            adItem.setAd(null, true);
        }
        shelfAdHelper.release();
    }
}
