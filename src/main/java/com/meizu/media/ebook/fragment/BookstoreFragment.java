/*
 * Shows one channel's bookstore home page as a recycler list with a banner header and a flow of
 * recommendation sections, paged from the server five recommendations at a time. Network pages
 * reach applyHomePage through onDataLoaded, and cached JSON through loadCachedHomePage;
 * dataSourceType records the path, so an empty network result falls back to the cache and an empty
 * cache result shows the empty view. BookstoreAdapter.buildItems turns a page into flow items,
 * caches network pages, and keeps per-column maps that let smart-recommend columns rotate six
 * books in place. Scrolling drives the banner gradient and the parent's action bar alpha.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdResponse;
import com.meizu.common.widget.LoadingTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBWebSiteActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ReadPreferActivity;
import com.meizu.media.ebook.adapter.BannerPagerAdapter;
import com.meizu.media.ebook.common.BaseFlowItem;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.FlowAdapter;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.Go;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.data.BasicProperty;
import com.meizu.media.ebook.event.BookStoreDataLoadedEvent;
import com.meizu.media.ebook.event.RollSmartRecommendEvent;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBBannerView;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import de.greenrobot.event.EventBus;

import flyme.support.v4.view.BannerGradientBgUtil;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader results arrive in onDataLoaded, and the loader is only started while this fragment is the
 * parent's current page.
 */
public class BookstoreFragment extends LoaderRecyclerViewFragment<ServerApi.HomePage.Value> {
    private static final String TAG = BookstoreFragment.class.getName();
    private HomePageLoader homePageLoader;
    private BookstoreAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Per column content id, the books a smart-recommend column draws from. The list is stored
     * once, on the first build that finds enough unused books, and reused on later builds.
     */
    private Map<String, List<ServerApi.Book>> columnBooksMap;
    /**
     * Ids of books already claimed by built columns; a later column filters them out, so a book
     * appears in at most one column.
     */
    private List<Long> usedBookIds;
    /**
     * Per column, the index into its book list where the next six books begin. Wrapping keeps it
     * within the list, though after a refresh it can equal the list size, which the next refresh
     * wraps to 0.
     */
    private Map<String, Integer> columnOffsetMap;
    /**
     * Per column, the mData index of its first book item, the slot right after the column header;
     * refreshColumnItems overwrites six items starting here.
     */
    private Map<String, Integer> columnStartIndexMap;
    /**
     * True only while the stored page has banners, entries and recommendations; decides between
     * list and empty view and whether the offline notice shows.
     */
    private boolean hasData;

    private EBEmptyView emptyView;
    private ViewStub emptyStub;

    @InjectView(R.id.mz_banner_view_gradient_bg)
    protected View mGradientBg;
    @InjectView(R.id.mz_banner_view_gradient_bg_parent)
    protected View mGradientBgParent;

    private View rootView;

    private SharedPreferences preferences;

    private HeaderViewHolder headerViewHolder;
    /**
     * Last non-null page passed to applyHomePage. A null value leaves it as is, so a failed load
     * redraws the page already held.
     */
    private ServerApi.HomePage.Value homePage;
    /**
     * Set only when a non-null usable page arrives; tryReload compares it with the clock to decide
     * whether the page is stale.
     */
    private long lastLoadTime;
    /**
     * Ad data per ad content id. A key with a null value marks an ad that was requested but has
     * not returned data; AD flow items carry this same map as their attachment.
     */
    private Map<String, AdData> adDataMap;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Channel channel;
    /**
     * Guards against a second start or stop call, since onStart, onStop and setMenuVisibility can
     * all report the same state.
     */
    private boolean pageStatsStarted;
    private boolean dataLoaded;
    /**
     * Set to DATA_FROM_CACHE or DATA_FROM_NET just before each applyHomePage call; decides whether
     * an unusable page falls back to the cache and whether buildItems writes the cache.
     */
    private int dataSourceType;
    public static final int DATA_FROM_CACHE = 0;
    public static final int DATA_FROM_NET = 2;
    public static final String BOOK_STORE_CHANNEL = "bookstore_channel";

    /**
     * Field-less event posted sticky when the user closes the preference prompt;
     * UserChoiceFlowItem removes itself from the list when it arrives.
     */
    public static class OnUserChoiceItemDismiss {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoaderDelay(50);
        // A fragment created with arguments must carry a channel or creation fails. Without
        // arguments the channel stays null, getChannelId returns -1 and HomePageLoader refuses to
        // load.
        if (getArguments() != null) {
            channel = (Channel) getArguments().getSerializable(BOOK_STORE_CHANNEL);
            if (channel == null) {
                throw new NullPointerException("mChannel is Null");
            }
        }
        // Paired with stopListening in onDestroy, so the listener lives as long as the fragment,
        // even while its view is gone; refreshColumn then returns early because adapter is null.
        rollEventListener.startListening();
    }

    public Channel getChannel() {
        return channel;
    }

    public int getChannelId() {
        return channel == null ? -1 : channel.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EBookUtils.watch(getActivity(), this);
        this.homePage = null;
        rollEventListener.stopListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookstore, container, false);
        emptyStub = (ViewStub) rootView.findViewById(R.id.empty_stub);
        // A new layout brings a new stub, so the old empty view is dropped; the code below
        // inflates the stub lazily the first time an empty view is needed.
        emptyView = null;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden until applyHomePage receives a usable page.
        setRecyclerViewShown(false);
        L.disableLogging();
        this.preferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);

        // trigger record the offline data statistics
        StatsUtils.recordAllOfflineStatsAsync();

        // The adapter and column maps are recreated each time the view is, so column rotation and
        // used book ids start over with each new view.
        adapter = new BookstoreAdapter(channel, (BaseActivity) getActivity());
        this.inflater = LayoutInflater.from(getApplicationContext());
        adapter.setRecyclerView(getRecyclerView());
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().setEnableParallax(true);
        this.imageLoader = ImageLoader.getInstance();
        columnBooksMap = new HashMap<String, List<ServerApi.Book>>();
        usedBookIds = new ArrayList<Long>();
        columnOffsetMap = new HashMap<String, Integer>();
        columnStartIndexMap = new HashMap<String, Integer>();
    }

    /**
     * Key under which the home page of the current channel is cached.
     */
    private String getHomePageCacheKey() {
        // The fixed prefix followed by the channel's string form, or "unknown" with no channel,
        // gives each channel its own cached page.
        StringBuilder sb = new StringBuilder();
        sb.append("homepage_content");
        sb.append(channel == null ? "unknown" : String.valueOf(channel));
        return sb.toString();
    }

    /**
     * Cleared when a cache read fails or finds nothing, set again when a network page is saved.
     * With no network and no valid cache, reloadDataInNeed shows the empty view instead of reading
     * the cache again.
     */
    private boolean cacheValid = true;

    private void loadCachedHomePage() {
        // The stored JSON is read and parsed on an io thread and delivered on the main thread,
        // because showHomePage touches views. Each call ends in either one parsed page or one
        // error: nothing stored, or JSON that fails to parse.
        Observable.create(new ObservableOnSubscribe<ServerApi.HomePage.Value>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ServerApi.HomePage.Value> emitter) throws Exception {
                Gson gson = EBookUtils.getUnderscoreGson();
                BasicProperty basicProperty = BasicProperty.loadByName(getHomePageCacheKey());
                if (basicProperty != null) {
                    try {
                        emitter.onNext((ServerApi.HomePage.Value) gson.fromJson(basicProperty.value,
                                new TypeToken<ServerApi.HomePage.Value>() {
                                }.getType()));
                    } catch (Exception e) {
                        emitter.onError(e);
                        Log.d(TAG, "parse cached error: " + e);
                    }
                } else {
                    emitter.onError(new NullPointerException("No Data"));
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        handleValue((ServerApi.HomePage.Value) o);
                    }

                    private void handleValue(@NonNull ServerApi.HomePage.Value value) {
                        if ((value == null && dataLoaded) || value instanceof ServerApi.HomePage.Value) {
                            showHomePage(value);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Marks the cache unusable and redraws with null. Since showHomePage sets
                        // the cache source, this keeps a page already held or otherwise shows the
                        // empty view, and it never reads the cache again.
                        cacheValid = false;
                        showHomePage(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void initLoader() {
        // Only the tab that is currently shown starts its load; other tabs just clear the progress
        // indicator and load later through reloadDataInNeed or tryReload.
        if (isCurrentTab()) {
            super.initLoader();
        } else {
            hideProgress(false);
        }
    }

    @Override
    public void setupActionBar(ActionBar actionbar) {
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // The list starts below the title and status bars. Clipping is turned off so children can
        // draw outside the list's bounds.
        int titleAndStatusHeight = EBookUtils.getTitleWithStackedBarHeight(getActivity());

        MzRecyclerView recyclerView = getRecyclerView();
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        ((FrameLayout.LayoutParams) recyclerView.getLayoutParams()).topMargin = titleAndStatusHeight;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page statistics run only while the fragment is started and its menu is visible.
        updatePageStats(true, isMenuVisible());
    }

    @Override
    public void onStop() {
        super.onStop();
        updatePageStats(false, isMenuVisible());
    }

    private void showHomePage(ServerApi.HomePage.Value value) {
        if (adapter != null) {
            // Everything passed here comes from the cache, so an unusable page ends in the empty
            // view rather than another cache read. Nothing happens once the view is gone and
            // adapter is null.
            dataSourceType = DATA_FROM_CACHE;
            applyHomePage(value);
        }
    }

    /**
     * A non-null value is stored first. Then, if the stored page has banners, entries and
     * recommendations, the flow is rebuilt, the gradient and offline notice are updated and
     * missing ads are requested. Otherwise the list is hidden and either the empty view shows
     * (cache source) or the cache is tried (network source). A null value re-applies the page
     * already stored.
     */
    private synchronized void applyHomePage(ServerApi.HomePage.Value value) {
        if (value != null) {
            this.homePage = value;
            setRecyclerViewShown(true, isResumed());
        }

        if (this.homePage != null
                && this.homePage.banners != null
                && this.homePage.banners.size() > 0
                && this.homePage.entries != null
                && this.homePage.entries.size() > 0
                && this.homePage.recommendations != null
                && this.homePage.recommendations.size() > 0) {
            hasData = true;
            if (value != null) {
                // Only a freshly delivered page resets the staleness clock; a null value that
                // re-applies an old page does not.
                lastLoadTime = System.currentTimeMillis();
            }

            if (this.homePage.bannerAds != null) {
            }

            // The map outlives single pages, so each ad content id is requested once per view.
            if (adDataMap == null) {
                adDataMap = new HashMap<String, AdData>();
            }

            // Together with notifyAdRunnable, this turns EBookUtils.mShouldStoreReportShow off
            // during a data-set refresh caused by an arriving ad, and back on 100 ms later.
            final Runnable storeReportShowReset = new Runnable() {
                @Override
                public void run() {
                    EBookUtils.mShouldStoreReportShow = true;
                }
            };

            final Runnable notifyAdRunnable = new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        EBookUtils.mShouldStoreReportShow = false;
                        adapter.notifyDataSetChanged();
                        getHandler().postDelayed(storeReportShowReset, 100);
                    }
                }
            };
            // The flow is rebuilt before the gradient update and notice refresh below are posted.
            adapter.buildItems(this.homePage);
            // The header holder exists only after the adapter created the header. The update is
            // posted to run after the current message, and it makes the gradient visible again
            // after restartLoader hid it; errors, such as a parent of another type, are swallowed.
            if (headerViewHolder != null && mGradientBg != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mGradientBgParent.setVisibility(View.VISIBLE);
                            MainFragment parentFragment = (MainFragment) getParentFragment();
                            Drawable actionBar = parentFragment.getActionBarBG();
                            Drawable stackActionBar = parentFragment.getStackActionBarBG();
                            BannerGradientBgUtil.dealBannerScrollY(headerViewHolder.getBanner(), mGradientBg, stackActionBar);
                            actionBar.setAlpha(stackActionBar.getAlpha());
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Posted after hasData has been set, so the notice can show for an offline page that
            // has data.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateNetworkNotice();
                }
            });
            // new thread
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    final List<ServerApi.HomePage.Recommend> recommendations;

                    if (homePage == null || homePage.recommendations == null) {
                        return null;
                    }
                    recommendations = homePage.recommendations;
                    for (final ServerApi.HomePage.Recommend recommendation : recommendations) {
                        if (recommendation.template.equals("AD") && !adDataMap.containsKey(recommendation.contentId)) {
                            if (getActivity() != null) {
                                AdManager.getAdDataLoader().load(recommendation.contentId, new AdResponse() {
                                    @Override
                                    public void onNoAd(long waitTime) {
                                        LogUtils.e("onNoAd:" + waitTime);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        LogUtils.e("onFailure:" + message);
                                    }

                                    @Override
                                    public void onSuccess(AdData adData) {
                                        // Each success cancels the pending notify and schedules
                                        // one 500 ms later, so several ads arriving close together
                                        // cause a single refresh.
                                        adDataMap.put(recommendation.contentId, adData);
                                        getHandler().removeCallbacks(notifyAdRunnable);
                                        getHandler().postDelayed(notifyAdRunnable, 500);
                                        StatsUtils.showStoreAdBeta(recommendation.contentId, getChannelId());
                                    }
                                });
                                // The null entry marks the id as requested, so later calls to
                                // applyHomePage skip it even if no data ever arrives.
                                adDataMap.put(recommendation.contentId, null);
                            } else {
                                break;
                            }
                        }
                    }
                    return null;
                }
            }.execute();

        } else {
            hasData = false;
        }

        // Without usable data the list is hidden. A cache source shows the empty view and stops; a
        // network source tries the cache next, and its result comes back here as a cache source,
        // so the chain ends after at most one cache read.
        if (!hasData) {
            setRecyclerViewShown(false, isResumed());
            hideRecyclerView(false);
            if (dataSourceType == DATA_FROM_CACHE) {
                if (emptyView == null) {
                    emptyView = (EBEmptyView) emptyStub.inflate();
                    setupEmptyView();
                }
                emptyView.setVisibility(View.VISIBLE);
                hideProgress(false);
            } else {
                loadCachedHomePage();
            }
        } else {
            // The stub is inflated even when data exists, so later code can toggle emptyView
            // without a null check.
            if (emptyView == null) {
                emptyView = (EBEmptyView) emptyStub.inflate();
                setupEmptyView();
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupEmptyView() {
        // Clicking the empty view reloads on the bookshelf. Elsewhere, with no network it opens
        // the Wi-Fi settings, and otherwise it reloads.
        EBookUtils.setupEmptyView(getContext(), mNetworkType, emptyView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atBookshelfFragment()) {
                    onEmptyViewClick();
                } else {
                    if (mNetworkType == NetworkManager.NetworkType.NONE) {
                        EBookUtils.startWifiSetting(BookstoreFragment.this.getContext());
                    } else {
                        onEmptyViewClick();
                    }
                }
            }
        });
    }

    /**
     * Runs after loadMore's delay and asks for the next page only if more pages remain and none is
     * loading, so repeated footer binds do not stack requests.
     */
    private Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            if (homePageLoader != null && !homePageLoader.isFinished() && !homePageLoader.isLoading()) {
                homePageLoader.loadMore();
            }
        }
    };

    /**
     * A roll event names a column by content id; refreshColumn shows that column's next six books.
     */
    private MainThreadEventListener<RollSmartRecommendEvent> rollEventListener = new MainThreadEventListener<RollSmartRecommendEvent>() {
        @Override
        public void onEventMainThread(RollSmartRecommendEvent event) {
            refreshColumn(event.getContentId());
        }
    };

    /**
     * Moves every column start index down by one after the user-choice item is removed from the
     * front of mData. For example, a start of 5 becomes 4, so refreshColumnItems still overwrites
     * the column's own book items.
     */
    private void decrementColumnOffsets() {
        if (columnStartIndexMap != null && !columnStartIndexMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : columnStartIndexMap.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                columnStartIndexMap.put(key, value - 1);
            }
        }
    }

    /**
     * Ignored while there is no adapter, or unless buildItems actually built this column, which
     * means all three maps have an entry for it.
     */
    private void refreshColumn(String contentId) {
        if (adapter == null || columnBooksMap == null || columnBooksMap.get(contentId) == null
                || columnStartIndexMap == null
                || columnStartIndexMap.get(contentId) == null
                || columnOffsetMap == null
                || columnOffsetMap.get(contentId) == null)
            return;
        adapter.refreshColumnItems(contentId);
    }

    @Override
    protected void showRecyclerView(boolean animate) {
        super.showRecyclerView(animate);
    }

    @Override
    protected void hideRecyclerView(boolean animate) {
        super.hideRecyclerView(animate);
    }

    @Override
    protected void reloadDataInNeed() {
        // With network data shown, only a redraw is needed. Offline with no valid cache, the empty
        // view shows. Otherwise progress shows and the page is fetched again: from the cache when
        // offline, by restarting the loader when online.
        if (hasData && homePage != null && dataSourceType != DATA_FROM_CACHE) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if (mNetworkType == NetworkManager.NetworkType.NONE && !cacheValid) {
            hideParentNetworkNotice();
            setRecyclerViewShown(false, isResumed());
            hideProgress(false);
            if (emptyView == null) {
                emptyView = (EBEmptyView) emptyStub.inflate();
                setupEmptyView();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            hideParentNetworkNotice();
            setRecyclerViewShown(false, isResumed());
            showProgress(true);
            if (emptyView == null) {
                emptyView = (EBEmptyView) emptyStub.inflate();
                setupEmptyView();
            }
            emptyView.setVisibility(View.GONE);

            if (mNetworkType == NetworkManager.NetworkType.NONE) {
                loadCachedHomePage();
            } else {
                restartLoader();
            }
        }
    }

    @Override
    protected void showProgress(boolean animate) {
        // Skips the call while progress is already shown, so the indicator is not started twice.
        if (!isInProgress()) {
            super.showProgress(animate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner runs only while the fragment is resumed.
        if (headerViewHolder != null) {
            headerViewHolder.resumeBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerViewHolder != null) {
            headerViewHolder.pauseBanner();
        }
    }

    @Override
    public void onDestroyView() {
        // The header is released first, which pauses the banner and recycles its adapter; then the
        // flow adapter is recycled, which stops the user-choice listener. ButterKnife.reset clears
        // the gradient views before the base class tears down the view.
        if (headerViewHolder != null) {
            headerViewHolder.release();
            headerViewHolder = null;
        }
        if (adapter !=  null) {
            adapter.recycle();
        }
        adapter = null;
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    @Override
    public void onEmptyViewClick() {
        reloadDataInNeed();
    }

    @Override
    public Loader<ServerApi.HomePage.Value> onCreateLoader(int id, Bundle data) {
        // Pages hold five recommendations and go through the user's HTTP client for this channel.
        homePageLoader = new HomePageLoader(getApplicationContext(), ((BaseActivity) getActivity()).getHttpClientManager()
                .getUserAsyncClient(), ServerApi.HomePage.METHOD, 5, channel);
        homePageLoader.setLoadMoreFailedListener(new HomePageLoader.LoadMoreFailedListener() {

            @Override
            public void onLoadMoreFailed() {
                // Sets the failure flag and refreshes the last adapter position; onBindFooterView
                // then sees the flag and shows the error view instead of loading again.
                if (adapter != null) {
                    adapter.setLoadingMore(true);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
            }
        });
        return homePageLoader;
    }

    protected boolean hasMore() {
        return homePageLoader != null && !homePageLoader.isFinished();
    }

    protected void loadMore() {
        // Each call replaces the pending request, so many calls within 260 ms produce one load
        // attempt.
        getHandler().removeCallbacks(loadMoreRunnable);
        getHandler().postDelayed(loadMoreRunnable, 260L);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // A six-span grid; flow items decide how many spans they take.
        layoutManager = new GridLayoutManager(getApplicationContext(), 6);
        return layoutManager;
    }

    /**
     * Called when the adapter creates the header. The holder is stored before setBannerPlaying and
     * setupBannerScroll, because both read headerViewHolder.
     */
    private HeaderViewHolder createHeaderViewHolder(ViewGroup group) {
        View view = inflater.inflate(R.layout.bookstore_navigation_header, group, false);
        this.headerViewHolder = new HeaderViewHolder(view);
        setBannerPlaying(isMenuVisible());
        setupBannerScroll();
        return this.headerViewHolder;
    }

    @Override
    protected void onLoginStateChanged(boolean login) {
        Log.d(TAG, "login state changed: " + login);
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        // When the network changes, the empty view is hidden, restyled and given a new click
        // listener built for the new network type.
        if (emptyStub != null) {
            if (emptyView == null) {
                emptyView = (EBEmptyView) emptyStub.inflate();
            }
            emptyView.setVisibility(View.GONE);
            emptyView.showEBookStyle();
            setupEmptyView();
        }
    }

    /**
     * Wraps one entry text view; the entry icon is drawn as the view's top compound drawable.
     */
    class EntryViewHolder {
        TextView nameView;

        public EntryViewHolder(TextView view) {
            nameView = view;
        }

        /**
         * Skipped once the fragment is detached, since getResources needs an attached fragment.
         */
        private void setDefaultIcon() {
            if (BookstoreFragment.this.isAdded()) {
                Drawable drawable = getResources().getDrawable(R.drawable.default_drawable);

                int entryWidth = getResources().getDimensionPixelSize(R.dimen.entry_item_image_with);
                // The icon is a square whose side is the entry image size.
                drawable.setBounds(0, 0, entryWidth, entryWidth);
                nameView.setCompoundDrawables(null, drawable, null, null);
            }
        }

        /**
         * Entries without an icon get the default icon at once. Otherwise the text and tag are set
         * right away and the icon is loaded asynchronously; on failure the default icon is used.
         */
        public void bind(ServerApi.HomePage.Entry entry) {
            if (TextUtils.isEmpty(entry.icon)) {
                setDefaultIcon();
                nameView.setText(entry.name);
                nameView.setTag(entry);
            } else {
                // A tag equal to this entry means this view already shows it, so the image is not
                // requested again.
                if (nameView.getTag() != null && entry.equals(nameView.getTag())) {
                } else {
                    imageLoader.loadImage(entry.icon, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            setDefaultIcon();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The image can arrive after the fragment was detached, so resources
                            // are used only while it is added.
                            if (BookstoreFragment.this.isAdded()) {
                                Drawable drawable = new BitmapDrawable(loadedImage);
                                int entryWidth = getResources().getDimensionPixelSize(R.dimen.entry_item_image_with);
                                drawable.setBounds(0, 0, entryWidth, entryWidth);
                                nameView.setCompoundDrawables(null, drawable, null, null);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

                    nameView.setText(entry.name);
                    nameView.setTag(entry);
                }
            }
        }
    }

    /**
     * Holds the header: the banner pager and the five entry shortcuts. Its banner is controlled by
     * the fragment's lifecycle and visibility.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        boolean loaded = false;
        @InjectView(R.id.banner)
        EBBannerView mBanner;
        @InjectViews({R.id.entry_one, R.id.entry_two, R.id.entry_three, R.id.entry_four, R.id.entry_five})
        List<TextView> entryViews;
        private List<ServerApi.HomePage.Entry> entries;
        private List<ServerApi.HomePage.Banner> banners;
        private BannerPagerAdapter bannerAdapter;
        private List<EntryViewHolder> entryHolders;

        /**
         * All five entries start hidden; bind reveals only as many as the page has.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            entryHolders = new ArrayList<BookstoreFragment.EntryViewHolder>();
            for (TextView view : entryViews) {
                view.setVisibility(View.GONE);
                view.setOnClickListener(entryClickListener);
                entryHolders.add(new EntryViewHolder(view));
            }
        }

        public EBBannerView getBanner() {
            return mBanner;
        }

        /**
         * A null page leaves the header untouched.
         */
        public void bind(Object data) {
            ServerApi.HomePage.Value value = (ServerApi.HomePage.Value) data;
            if (value == null) {
                return;
            }

            this.entries = value.entries;
            this.banners = value.banners;
            // An existing banner adapter just gets the new page; the creation block below runs
            // only the first time banners appear.
            if (bannerAdapter != null && BookstoreFragment.this.isAdded()) {
                bannerAdapter.initData(value);
            }

            if (entries != null) {
                // Shows the first entries up to the number of views: 3 entries show the first
                // three views, while 7 entries show all five and drop the last two.
                for (int i = 0; i < entries.size() && i < entryViews.size(); i++) {
                    entryViews.get(i).setVisibility(View.VISIBLE);
                    ServerApi.HomePage.Entry entry = entries.get(i);
                    entryHolders.get(i).bind(entry);
                }
            }

            if (banners != null && banners.size() > 0 && mBanner != null) {
                if (bannerAdapter == null) {
                    mBanner.setFocusable(true);
                    mBanner.setVisibility(View.VISIBLE);
                    // Integer division keeps about half the banners off screen; 5 banners give a
                    // limit of 2.
                    mBanner.setOffscreenPageLimit(banners.size() / 2);
                    bannerAdapter = new BannerPagerAdapter(getApplicationContext(), (BaseActivity) getActivity(), mBanner, getChannelId());
                    bannerAdapter.initData(value);
                    mBanner.setAdapter(bannerAdapter);
                    // Starts at the middle of the adapter's count, so a count of 10 opens at item
                    // 5.
                    int mCurrIndex = bannerAdapter.getCount() / 2;
                    mBanner.setCurrentItem(mCurrIndex, false);
                    mBanner.setOnPageChangeListener(bannerAdapter);
                }
            }
        }

        public void resumeBanner() {
            if (mBanner != null) {
                mBanner.resume();
            }
            if (bannerAdapter != null) {
                bannerAdapter.resumeActiveView();
            }
        }

        public void pauseBanner() {
            if (mBanner != null) {
                // The current page index is saved in shared state so it survives the pause.
                EBookUtils.sBookstoreBannerIndex = mBanner.getCurrentItem();
            }
            if (bannerAdapter != null) {
                bannerAdapter.pauseActiveView();
            }
            if (mBanner != null) {
                mBanner.pause();
            }
        }

        /**
         * Pauses before recycling, so the adapter's active view is paused first.
         */
        public void release() {
            pauseBanner();
            if (bannerAdapter != null) {
                bannerAdapter.recycle();
            }
        }
    }

    /**
     * Needs headerViewHolder and its banner to be non-null; callers check this or have just
     * created them.
     */
    private void setBannerPlaying(boolean isPlaying) {
        if (isPlaying) {
            headerViewHolder.mBanner.setEnabled(true);
            headerViewHolder.mBanner.resume();
        } else {
            headerViewHolder.mBanner.setEnabled(false);
            headerViewHolder.mBanner.pause();
        }
    }

    /**
     * Menu visibility reports whether this page is the one shown, so the banner plays only then.
     * Page statistics start or stop to match.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (headerViewHolder != null && headerViewHolder.mBanner != null) {
            setBannerPlaying(menuVisible);
        }
        updatePageStats(true, menuVisible);
    }

    /**
     * Starts statistics only when both flags are true and none are running. For example, onStart
     * with a hidden menu stops nothing new and starts nothing, and a later setMenuVisibility(true)
     * starts them.
     */
    private void updatePageStats(boolean isFragmentResumed, boolean menuVisible) {
        if (isFragmentResumed && menuVisible) {
            if (!pageStatsStarted) {
                StatsUtils.pageStartBookstore(getChannelId());
                pageStatsStarted = true;
            }
        } else {
            if (pageStatsStarted) {
                StatsUtils.pageStopBookstore(getChannelId());
                pageStatsStarted = false;
            }
        }
    }

    /**
     * Hides the list and gradient while the loader restarts. It needs the injected views, so it
     * may only run while the view exists.
     */
    @Override
    public void restartLoader() {
        setRecyclerViewShown(false);
        mGradientBgParent.setVisibility(View.GONE);
        super.restartLoader();
    }

    /**
     * Network results are marked DATA_FROM_NET before they are applied, so an empty result falls
     * back to the cache. The event reports whether any value came back.
     */
    @Override
    public void onDataLoaded(Loader<ServerApi.HomePage.Value> loader, ServerApi.HomePage.Value value) {
        dataLoaded = true;
        dataSourceType = DATA_FROM_NET;
        applyHomePage(value);
        EventBus.getDefault().post(new BookStoreDataLoadedEvent(value != null));
    }

    private boolean isCurrentTab() {
        // Assumes the parent fragment is a MainFragment; any other parent fails the cast.
        return ((MainFragment) getParentFragment()).isCurrentPage(this);
    }

    /**
     * Without a page, reloads unless a load is running. With a page, refreshes the offline notice
     * and reloads once the page is over thirty minutes old.
     */
    public void tryReload() {
        if (homePage == null) {
            if (homePageLoader == null || !homePageLoader.isLoading()) {
                reloadDataInNeed();
            }
        } else {
            updateNetworkNotice();

            //超过半小时，重新加载
            if (System.currentTimeMillis() - lastLoadTime > 30 * 60 * 1000) {
                if (homePageLoader != null && homePageLoader.isLoading()) {
                    boolean cancelResult = homePageLoader.cancelLoad();
                    LogUtils.w("书店loader正在执行，cancel result:" + cancelResult);
                }
                LogUtils.i("超过半小时，重启书店loader");
                super.restartLoader();
            }
        }
    }

    /**
     * Places the gradient behind the banner and ties the action bar's alpha to scrolling. Both
     * action bar drawables come from the parent MainFragment.
     */
    private void setupBannerScroll() {
        BannerGradientBgUtil.setGradientBgPosition(headerViewHolder.getBanner(), mGradientBgParent, mGradientBg);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mGradientBgParent != null) {
                    mGradientBgParent.setVisibility(View.VISIBLE);
                }
            }
        });

        final int[] locations = new int[2];
        headerViewHolder.getBanner().getLocationOnScreen(locations);
        MainFragment parentFragment = (MainFragment) getParentFragment();
        final Drawable actionBar = parentFragment.getActionBarBG();
        final Drawable stackActionBar = parentFragment.getStackActionBarBG();

        final int[] locations2 = new int[2];
        getRecyclerView().getLocationOnScreen(locations2);
        // A list whose left edge is at screen x 0 is the page on screen, so its action bars start
        // fully transparent over the banner.
        if (locations2[0] == 0) {
            actionBar.setAlpha(0);
            stackActionBar.setAlpha(0);
        }

        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Zero-delta callbacks, such as those after a layout pass, are ignored.
                if (dx == 0 && dy == 0) {
                    return;
                }

                // Only the shown tab drives the shared action bar drawables; hidden tabs would
                // overwrite its alpha.
                if (!isCurrentTab()) return;

                try {
                    // The stack bar's alpha is set from the banner's scroll position and copied to
                    // the plain bar; errors are ignored.
                    BannerGradientBgUtil.dealBannerScrollY(headerViewHolder.getBanner(), mGradientBg, stackActionBar);
                    actionBar.setAlpha(stackActionBar.getAlpha());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Recomputes the stack action bar's alpha for this page and returns it, or 255 (opaque) when
     * no header exists yet.
     */
    public int dealTabScroll() {
        MainFragment parentFragment = (MainFragment) getParentFragment();
        final Drawable stackActionBar = parentFragment.getStackActionBarBG();
        int alpha = 255;
        if (headerViewHolder != null) {
            BannerGradientBgUtil.dealBannerScrollY(headerViewHolder.getBanner(), mGradientBg, stackActionBar);
            alpha = stackActionBar.getAlpha();
        }
        return alpha;
    }

    private void updateNetworkNotice() {
        // The parent's offline notice shows only when offline with a page on screen; without data
        // the empty view covers the offline case.
        if (mNetworkType == NetworkManager.NetworkType.NONE && hasData) {
            showParentNetworkNotice();
        } else {
            hideParentNetworkNotice();
        }
    }

    private void hideParentNetworkNotice() {
        MainFragment parentFragment = (MainFragment) getParentFragment();
        parentFragment.hideNetworkNotice();
    }

    private void showParentNetworkNotice() {
        MainFragment parentFragment = (MainFragment) getParentFragment();
        parentFragment.showNetworkNotice();
    }

    /**
     * Flow adapter with a header (banner and entries), a footer that triggers paging, and an
     * optional user-choice item at the front.
     */
    class BookstoreAdapter extends FlowAdapter {
        /**
         * Set when a load-more fails, so the next footer bind shows the error view instead of
         * loading; showing either the loading or the error view clears it.
         */
        boolean loadingMore;
        private UserChoiceFlowItem userChoiceItem;

        public BookstoreAdapter(Channel channel, BaseActivity activity) {
            super(channel, activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup group, int viewType) {
            return createHeaderViewHolder(group, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                // The user-choice item needs its own holder; every other type is created by
                // FlowAdapter.
                case 20490: // user choice item
                    View choiceView = LayoutInflater.from(BookstoreFragment.this.getContext()).inflate(R.layout.flow_user_choice, parent, false);
                    return new UserChoiceViewHolder(choiceView);
                default:
                    return super.onCreateBasicItemViewHolder(parent, viewType);
            }
        }

        @DebugLog
        public void buildItems(ServerApi.HomePage.Value value) {
            if (value == null) {
                return;
            }

            List<BaseFlowItem> mData = new ArrayList<BaseFlowItem>();

            // The prompt item is created once per adapter and records its statistic only on
            // creation; rebuilds reuse it at the front of the list.
            if (isUserPreferenceNotSet()) {
                if (userChoiceItem == null) {
                    userChoiceItem = new UserChoiceFlowItem();
                    userChoiceItem.viewType = 20490;
                    StatsUtils.showUserPreferenceItem(((MainFragment) getParentFragment()).getPagePosition(BookstoreFragment.this));
                }
                mData.add(userChoiceItem);
            }

            // item 位置
            int position = 0;
            if (value.recommendations != null) {
                for (ServerApi.HomePage.Recommend item : value.recommendations) {
                    boolean isGridLine = false;
                    switch (item.template) {

                        case "HEAD":
                            BaseFlowItem tabItem = new BaseFlowItem();
                            tabItem.template = item.template;
                            tabItem.position = position;
                            tabItem.contentId = item.contentId;
                            tabItem.title = item.title;
                            tabItem.subTitle = item.summary;
                            mData.add(tabItem);
                            tabItem.viewType = 20481;
                            position++;
                            break;

                        case "BANNER":
                            final BaseFlowItem headItem = new BaseFlowItem();
                            headItem.viewType = 20482;
                            headItem.title = item.title;
                            // The header links to subject history only when the section has more
                            // content and both recommendType and contentType are 1.
                            if (item.hasMore && item.recommendType == 1 && item.contentType == 1) {
                                headItem.go = new Go();
                                headItem.go.jmp = Go.JMP.SUBJECTHISTORY;
                            }
                            headItem.template = item.template;
                            headItem.position = position;
                            headItem.contentId = item.contentId;
                            mData.add(headItem);

                            final BaseFlowItem bannerItem = new BaseFlowItem();
                            bannerItem.parentItem = headItem;
                            bannerItem.viewType = 20485;
                            // dynamicData, when present, replaces the static image.
                            if (!TextUtils.isEmpty(item.dynamicData)) {
                                bannerItem.image = item.dynamicData;
                            } else {
                                bannerItem.image = item.image;
                            }
                            bannerItem.summary = item.summary; // banner有summary
                            bannerItem.bgColor = item.backgroundColor;
                            Go jmp = new Go();
                            // contentType 1 jumps to the subject; otherwise the first book's
                            // detail. With neither a subject nor books, the banner has no jump.
                            if (item.contentType == 1) {
                                jmp.jmp = Go.JMP.SUBJECT;
                                jmp.id = item.contentId;
                                jmp.name = item.contentName;
                                jmp.bgColor = item.backgroundColor;
                                bannerItem.go = jmp;
                            } else if (item.books != null && item.books.size() > 0) {
                                jmp.jmp = Go.JMP.BOOKDETAIL;
                                ServerApi.Book book = item.books.get(0);
                                bannerItem.category = book.category;

                                bannerItem.contentName = headItem.title;
                                bannerItem.rootCategoryId = book.rootCategoryId;
                                bannerItem.algoVer = TextUtils.isEmpty(book.algorithmVersion) ?
                                        "EDITED" : book.algorithmVersion;
                                bannerItem.serialId = EBookUtils.getBigNumber();
                                jmp.id = String.valueOf(book.id);
                                jmp.name = String.valueOf(book.name);
                                bannerItem.go = jmp;
                            }

                            bannerItem.template = item.template;
                            bannerItem.position = position;
                            bannerItem.contentId = item.contentId;
                            mData.add(bannerItem);
                            position++;
                            break;
                        // ROW and LIST fall through into GRID; isGridLine is already false here.
                        case "ROW":
                        case "LIST":
                            isGridLine = false;
                        case "GRID":
                            if (item == null || item.books == null) {
                                break;
                            }

                            ArrayList<BaseFlowItem> subItems = null;
                            // Only GRID or ROW sections with an image become a grid line, a single
                            // item whose books are nested in subItems. Other sections add a header
                            // item, and each book becomes its own list item.
                            if (item.template.equals("GRID") || item.template.equals("ROW")) {
                                if (!TextUtils.isEmpty(item.image)) {
                                    isGridLine = true;
                                    subItems = new ArrayList<BaseFlowItem>();
                                }
                            }

                            int index = 1; // 行内的索引计数
                            BaseFlowItem recommendItem = null;
                            if (isGridLine) {
                                recommendItem = new BaseFlowItem();
                                recommendItem.image = item.image;
                                recommendItem.bgColor = item.backgroundColor;
                                recommendItem.subItems = subItems; // 包含的子项，就是book
                                recommendItem.viewType = 20486;
                                recommendItem.template = item.template;
                                recommendItem.position = position;
                                recommendItem.contentId = item.contentId;
                                recommendItem.title = item.title;
                                mData.add(recommendItem);
                            } else if (item.books != null) {
                                recommendItem = new BaseFlowItem();
                                recommendItem.title = item.title;
                                recommendItem.viewType = 20482;
                                recommendItem.serialId = EBookUtils.getBigNumber();
                                recommendItem.algoVer = "EDITED";
                                recommendItem.subTitle = item.summary;
                                // Types 3 and 4 always get a more link, pointing to their own
                                // lists, with the section image and color as background; other
                                // types link to the book list by content id.
                                if (item.recommendType == 3 || item.recommendType == 4) { // 3， 限时 4，限免
                                    item.hasMore = true;
                                }
                                if (item.hasMore) {
                                    recommendItem.go = new Go();
                                    if (item.recommendType == 3) {
                                        recommendItem.go.jmp = Go.JMP.SPECIALS;
                                        recommendItem.go.bg = item.image;
                                        recommendItem.go.bgColor = item.backgroundColor;
                                    } else if (item.recommendType == 4) {
                                        recommendItem.go.jmp = Go.JMP.FREES;
                                        recommendItem.go.bg = item.image;
                                        recommendItem.go.bgColor = item.backgroundColor;
                                    } else {
                                        recommendItem.go.jmp = Go.JMP.BOOKLIST;
                                        recommendItem.go.id = item.contentId;
                                        recommendItem.go.name = item.contentName;
                                    }
                                }
                                // The header shows the section's book count, not the number of
                                // items built.
                                recommendItem.size = item.booksNum;
                                recommendItem.template = item.template;
                                recommendItem.position = position;
                                recommendItem.contentId = item.contentId;
                                mData.add(recommendItem);
                            }

                            // Books without a name are skipped, and index counts only the kept
                            // books: books named A, empty, B get indexes 1 and 2.
                            for (ServerApi.Book book : item.books) {
                                if (TextUtils.isEmpty(book.name)) {
                                    continue;
                                }

                                BaseFlowItem child = new BaseFlowItem();
                                child.title = book.name;

                                // LIST books use a separate view type and carry their summary;
                                // GRID and ROW books use the grid-cell type.
                                if (item.template.equals("LIST")) {
                                    child.viewType = 20484;
                                    child.parentItem = recommendItem;
                                    child.summary = book.summary;

                                } else {
                                    child.parentItem = recommendItem;
                                    child.viewType = 20483;
                                }

                                child.subTitle = book.author;
                                child.image = book.image;

                                child.rootCategoryId = book.rootCategoryId;
                                child.category = book.category;
                                Go go = new Go();
                                go.jmp = Go.JMP.BOOKDETAIL;
                                go.id = String.valueOf(book.id);
                                go.name = book.name;

                                child.algoVer = TextUtils.isEmpty(book.algorithmVersion) ?
                                        "EDITED" : book.algorithmVersion;
                                child.serialId = EBookUtils.getBigNumber();

                                // A book with endStatus 0 gets the serialize string as its tag.
                                if (book.endStatus == 0) {
                                    child.tag = getString(R.string.serialize);
                                }
                                child.go = go;
                                // Type 3 shows the new price against the old one; type 4 shows the
                                // old price with the free string as the price.
                                if (item.recommendType == 3) {
                                    // limit time
                                    child.price = EBookUtils.getNewPrice(book, getApplicationContext());
                                    child.origin = EBookUtils.getOldPrice(book, getApplicationContext());
                                } else if (item.recommendType == 4) {
                                    // limit free
                                    child.origin = EBookUtils.getOldPrice(book, getApplicationContext());
                                    child.price = getString(R.string.free);
                                }
                                child.status = EBookUtils.getBookStatus(book);
                                child.index = index;
                                index++;

                                // Grid-line books are nested in the parent item and also carry the
                                // section color; other books go straight into mData.
                                if (isGridLine) {
                                    child.bgColor = item.backgroundColor;
                                    child.template = item.template;
                                    child.position = position;
                                    child.contentId = item.contentId;
                                    child.contentName = item.contentName;
                                    subItems.add(child);
                                } else {
                                    child.template = item.template;
                                    child.position = position;
                                    child.contentId = item.contentId;
                                    child.contentName = item.contentName;
                                    mData.add(child);
                                }
                            }
                            position++;
                            break;
                        case "GRIDBANNER":
                            // Each book list becomes one item of width 3, linking to its subject,
                            // with index counting from 1 within the section.
                            if (item.booklists != null) {
                                int jIndex = 1;
                                for (ServerApi.HomePage.BookList bookList : item.booklists) {
                                    BaseFlowItem recommend = new BaseFlowItem();
                                    recommend.go = new Go();
                                    recommend.go.jmp = Go.JMP.SUBJECT;
                                    recommend.go.id = String.valueOf(bookList.id);
                                    recommend.go.name = bookList.name;
                                    recommend.go.bgColor = bookList.backgroundColor;
                                    recommend.bgColor = bookList.backgroundColor;
                                    recommend.image = bookList.image;
                                    recommend.viewType = 20485;
                                    recommend.width = 3;
                                    recommend.index = jIndex;

                                    recommend.template = item.template;
                                    recommend.position = position;
                                    recommend.contentId = item.contentId;
                                    mData.add(recommend);
                                    jIndex++;
                                }
                            }
                            position++;
                            break;
                        case "DIGEST":
                            // A DIGEST section with no books adds nothing but still advances
                            // position.
                            if (item.books != null && item.books.size() > 0) {
                                ServerApi.Book book = item.books.get(0); // 摘要推荐只取数组第一个
                                BaseFlowItem digestItem = new BaseFlowItem();
                                digestItem.go = new Go();
                                digestItem.go.jmp = Go.JMP.BOOKDETAIL;
                                digestItem.go.name = book.name;
                                digestItem.go.id = String.valueOf(book.id);

                                digestItem.summary = item.summary;
                                digestItem.title = item.title;
                                digestItem.bgColor = item.backgroundColor;
                                digestItem.image = item.image;
                                digestItem.viewType = 20487;

                                digestItem.template = item.template;
                                digestItem.position = position;
                                digestItem.rootCategoryId = book.rootCategoryId;
                                digestItem.contentName = digestItem.title;
                                digestItem.contentId = item.contentId;
                                digestItem.category = book.category;

                                digestItem.algoVer = TextUtils.isEmpty(book.algorithmVersion) ?
                                        "EDITED" : book.algorithmVersion;
                                digestItem.serialId = EBookUtils.getBigNumber();
                                mData.add(digestItem);
                            }
                            position++;
                            break;
                        case "AD":
                            // The item carries the shared adDataMap, so an ad that arrives later
                            // shows up when notifyAdRunnable refreshes the list.
                            BaseFlowItem baseItem = new BaseFlowItem();
                            baseItem.go = new Go();
                            baseItem.go.id = item.contentId;
                            baseItem.viewType = 20488;
                            baseItem.attachment = adDataMap;
                            baseItem.template = item.template;
                            baseItem.position = position;
                            baseItem.contentId = item.contentId;
                            mData.add(baseItem);
                            position++;
                            break;
                        case "COLUMN_BOOK_RECOMM":
                            // On the first build, the column keeps only books not claimed by
                            // earlier columns, and is stored only if at least six remain. For
                            // example, 8 books with 3 already used leaves 5, so the column is not
                            // stored, its books stay unclaimed and it is left out of the list.
                            if (columnBooksMap.get(item.contentId) == null && item.books != null) {
                                List<ServerApi.Book> books = new ArrayList<ServerApi.Book>();
                                for (ServerApi.Book b : item.books) {
                                    if (!usedBookIds.contains(b.id)) {
                                        books.add(b);
                                    }
                                }
                                if (books.size() >= 6) {
                                    for (ServerApi.Book b : books) {
                                        usedBookIds.add(b.id);
                                    }
                                    columnBooksMap.put(item.contentId, books);
                                }
                            }

                            // A column built earlier takes its stored list, even if its books have
                            // changed in the new page.
                            List<ServerApi.Book> books = columnBooksMap.get(item.contentId);

                            if (books != null && books.size() >= 6) {
                                baseItem = new BaseFlowItem();
                                baseItem.title = item.title;
                                baseItem.viewType = 20482;

                                baseItem.subTitle = item.summary;
                                baseItem.size = item.booksNum;

                                baseItem.template = item.template;
                                baseItem.position = position;
                                baseItem.contentId = item.contentId;
                                // A more link appears only when the column has more than the six
                                // books on show.
                                if (books.size() > 6) {
                                    baseItem.go = new Go();
                                    baseItem.go.jmp = Go.JMP.SMARTRECOMMEND;
                                    baseItem.go.id = item.contentId;
                                    baseItem.go.name = item.contentName;
                                    baseItem.go.bgColor = item.backgroundColor;
                                }
                                mData.add(baseItem);
                                // Stored after the header is added, so this is the index of the
                                // first book item.
                                columnStartIndexMap.put(item.contentId, mData.size());
                                int offset = 0;
                                // A stored offset points just past the last book shown, so
                                // stepping back six reproduces the current set. With 10 books and
                                // a stored 2, 2 - 6 = -4, plus 10 gives 6, so books 6, 7, 8, 9, 0,
                                // 1 show again.
                                if (columnOffsetMap.get(item.contentId) != null) {
                                    offset = (columnOffsetMap.get(item.contentId) - 6);
                                    if (offset < 0) {
                                        offset = (offset + books.size());
                                    }
                                }
                                int jIndex = 1;
                                // Takes six books, wrapping to the start. With exactly 6 books the
                                // offset returns to 0; with 10 it ends at 6.
                                for (int j = 0; j < 6; j++) {
                                    ServerApi.Book book = books.get(offset);
                                    BaseFlowItem recommend = new BaseFlowItem();
                                    recommend.viewType = 20483;
                                    recommend.index = jIndex;
                                    jIndex++;

                                    recommend.template = item.template;
                                    recommend.position = position;
                                    recommend.contentId = item.contentId;
                                    recommend.contentName = item.contentName;

                                    recommend.title = book.name;
                                    recommend.subTitle = book.author;
                                    recommend.image = book.image;

                                    recommend.rootCategoryId = book.rootCategoryId;
                                    recommend.category = book.category;

                                    Go go = new Go();
                                    go.jmp = Go.JMP.BOOKDETAIL;
                                    recommend.parentItem = baseItem;
                                    go.id = String.valueOf(book.id);
                                    go.name = book.name;
                                    if (book.endStatus == 0) {
                                        recommend.tag = getString(R.string.serialize);
                                    }
                                    recommend.status = EBookUtils.getBookStatus(book);
                                    recommend.algoVer = TextUtils.isEmpty(book.algorithmVersion) ?
                                            "EDITED" : book.algorithmVersion;
                                    recommend.serialId = EBookUtils.getBigNumber();
                                    recommend.go = go;
                                    mData.add(recommend);

                                    offset = offset + 1;
                                    if (offset >= books.size()) {
                                        offset = 0;
                                    }
                                }

                                // Saved for refreshColumnItems and for the next rebuild.
                                columnOffsetMap.put(item.contentId, offset);
                                position++;
                            }
                            break;
                    }
                }
            }
            // The whole list is replaced at once and redrawn in one notify.
            this.mData = mData;
            this.notifyDataSetChanged();

            // 只有网络请求回来的结果才做缓存
            if (this.mData != null && this.mData.size() > 0 && dataSourceType == DATA_FROM_NET) {
                Gson gson = EBookUtils.getUnderscoreGson();
                String json = gson.toJson(value);
                // Set before the asynchronous save finishes, so an immediate offline reload reads
                // the cache before the save lands.
                cacheValid = true;
                new BasicProperty(getHomePageCacheKey(), json).async().save();
            }
        }

        public boolean isUserPreferenceNotSet() {
            // With no stored value, the preference counts as not set, so the prompt shows.
            return preferences.getBoolean("not_set_user_preference", true);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            super.onBindHeaderView(holder, position);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headViewHolder = (HeaderViewHolder) holder;
                // The header always shows the fragment's stored page, not the value given to
                // buildItems.
                headViewHolder.bind(BookstoreFragment.this.homePage);
            }
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            // Binding the footer is the paging trigger: reaching the end of the list starts a
            // debounced load-more, or shows the error view if the last attempt failed. With no
            // more pages, both views are hidden.
            if (holder instanceof BookStoreFootHolder) {
                BookStoreFootHolder footHolder = (BookStoreFootHolder) holder;
                final boolean hasMore = BookstoreFragment.this.hasMore();
                if (hasMore) {
                    if (loadingMore) {
                        footHolder.showLoadError();
                    } else {
                        footHolder.showLoadingView();
                        BookstoreFragment.this.loadMore();
                    }
                } else {
                    footHolder.hideLoadingView();
                    footHolder.hideLoadError();
                }
            }
        }

        public void setLoadingMore(boolean loading) {
            loadingMore = loading;
        }

        @Override
        public boolean useHeader() {
            return true;
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup group, int viewType) {
            return BookstoreFragment.this.createHeaderViewHolder(group);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View footView = BookstoreFragment.this.inflater.inflate(R.layout.bookstore_footer_setting, parent, false);
            BookStoreFootHolder footViewHolder = new BookStoreFootHolder(footView);
            return footViewHolder;
        }

        /**
         * Overwrites the six book items of a built column in place with the next six books. With
         * 10 books and an offset of 6, it shows books 6, 7, 8, 9, 0, 1 and saves 2; with an offset
         * of 4, it shows 4 to 9 and saves 10, which the next call wraps to 0.
         */
        public void refreshColumnItems(String contentId) {
            if (columnStartIndexMap.get(contentId) != null) {
                int columnStart = columnStartIndexMap.get(contentId);
                List<ServerApi.Book> books = columnBooksMap.get(contentId);
                if (books == null || books.isEmpty()) {
                    return;
                }
                int offset = columnOffsetMap.get(contentId);
                int i = 0;
                // i counts the six slots; offset wraps to 0 once it runs past the list.
                for (int j = 0; j < 6 && i < 6; j++, i++) {
                    if (offset >= books.size()) {
                        offset = 0;
                        j = 0;
                    }
                    ServerApi.Book book = books.get(offset);
                    // The existing item object is updated, so fields not set here, such as
                    // position and contentId, keep their values.
                    BaseFlowItem recommend = mData.get(columnStart + i);

                    recommend.title = book.name;
                    recommend.viewType = 20483;
                    recommend.subTitle = book.author;
                    recommend.image = book.image;

                    recommend.rootCategoryId = book.rootCategoryId;
                    recommend.category = book.category;

                    Go go = new Go();
                    go.jmp = Go.JMP.BOOKDETAIL;
                    go.id = String.valueOf(book.id);
                    go.name = book.name;
                    recommend.go = go;
                    if (book.endStatus == 0) {
                        recommend.tag = getString(R.string.serialize);
                    }
                    recommend.status = EBookUtils.getBookStatus(book);
                    mData.set(columnStart + i, recommend);
                    offset = offset + 1;
                }

                // adapter positions are shifted by the header
                adapter.notifyItemRangeChanged(columnStart + 1, 6);
                columnOffsetMap.put(contentId, offset);
            }
        }

        @Override
        public void recycle() {
            super.recycle();
            if (userChoiceItem != null) {
                userChoiceItem.recycle();
            }
        }

        class BookStoreFootHolder extends RecyclerViewFragment.FooterViewHolder {
            private View moreView;
            private LoadingTextView loadingView;
            private View errorView;

            public BookStoreFootHolder(View itemView) {
                super(itemView);
                moreView = itemView.findViewById(R.id.more);
                loadingView = (LoadingTextView) itemView.findViewById(R.id.footer_loading_view);
                errorView = itemView.findViewById(R.id.tv_load_more_error);
                // Retrying from the error view shows the loading view and asks for the next page
                // again.
                errorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BookStoreFootHolder.this.showLoadingView();
                        BookstoreFragment.this.loadMore();
                    }
                });
            }

            @Override
            public void showLoadingView() {
                hideLoadError();
                // Showing the loading view clears the failure flag so the next bind does not show
                // the error again.
                loadingMore = false;
                loadingView.setVisibility(View.VISIBLE);
            }

            public void showLoadError() {
                hideLoadingView();
                // The flag has done its job once the error shows; a later bind will try loading
                // again.
                loadingMore = false;
                errorView.setVisibility(View.VISIBLE);
            }

            public void hideLoadError() {
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void hideLoadingView() {
                loadingView.setVisibility(View.GONE);
            }
        }

        /**
         * Prompt item that removes itself from the list when OnUserChoiceItemDismiss arrives.
         */
        public class UserChoiceFlowItem extends BaseFlowItem {
            private MainThreadEventListener<OnUserChoiceItemDismiss> dismissListener = new MainThreadEventListener<OnUserChoiceItemDismiss>() {
                @Override
                public void onEventMainThread(OnUserChoiceItemDismiss event) {
                    if (mData != null) {
                        // The index is taken before removal so the right adapter position can be
                        // notified.
                        int index = mData.indexOf(UserChoiceFlowItem.this);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                        // Storing false keeps later builds from adding the prompt again.
                        sharedPreferences.edit().putBoolean("not_set_user_preference", false).apply();
                        mData.remove(UserChoiceFlowItem.this);
                        // Adapter positions are shifted by one when the header is used.
                        notifyItemRemoved(useHeader() ? index + 1 : index);
                        // Everything after the prompt moved up by one, so column start indexes
                        // must follow.
                        decrementColumnOffsets();
                        UserChoiceFlowItem.this.recycle();
                    }
                }
            };

            public UserChoiceFlowItem() {
                // Listening starts on creation and ends in recycle, which runs on dismissal or
                // when the adapter is recycled.
                dismissListener.startListening();
            }

            public void recycle() {
                if (dismissListener != null) {
                    dismissListener.stopListening();
                    dismissListener = null;
                }
            }
        }

        public class UserChoiceViewHolder extends RecyclerView.ViewHolder {

            private View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistic records the page position and whether a
                    // preference_for_first_start value is stored; the dismissal itself runs
                    // through the sticky event.
                    StatsUtils.closeUserPreferenceItem(((MainFragment) getParentFragment()).getPagePosition(BookstoreFragment.this), preferences.getInt("preference_for_first_start", -1) != -1);
                    EventBus.getDefault().postSticky(new OnUserChoiceItemDismiss());
                }
            };

            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the reading preference screen; the prompt stays until it is closed.
                    StatsUtils.clickUserPreferenceItem(((MainFragment) getParentFragment()).getPagePosition(BookstoreFragment.this), preferences.getInt("preference_for_first_start", -1) != -1);
                    Intent intent = new Intent(getActivity(), ReadPreferActivity.class);
                    startActivity(intent);
                }
            };

            public UserChoiceViewHolder(View itemView) {
                super(itemView);
                TextView contentView = (TextView) itemView.findViewById(R.id.content);

                Drawable loveDrawable = getResources().getDrawable(R.drawable.ic_love);
                // Icon sizes are given in dp and converted to pixels for this display.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33f, getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());
                loveDrawable.setBounds(0, 0, width, height);

                Drawable goDrawable = getResources().getDrawable(R.drawable.ic_user_choice_item_go);
                width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.67f, getResources().getDisplayMetrics());
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.67f, getResources().getDisplayMetrics());
                // The arrow's bounds are shifted 2 px down.
                goDrawable.setBounds(0, 2, width, height + 2);
                contentView.setCompoundDrawablesRelative(loveDrawable, null, goDrawable, null);

                itemView.setOnClickListener(itemClickListener);
                itemView.findViewById(R.id.close_btn).setOnClickListener(closeListener);
            }
        }

    }

    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views tagged with an entry respond, so an entry view that has not been bound
            // yet ignores clicks.
            if (v.getTag() != null && (v.getTag() instanceof ServerApi.HomePage.Entry)) {
                BaseActivity activity = (BaseActivity) getActivity();
                ServerApi.HomePage.Entry entry = (ServerApi.HomePage.Entry) v.getTag();
                switch (entry.type) {
                    case ServerApi.HomePage.Entry.TYPE_CHARTS:
                        StatsUtils.clickCharts(getChannelId());
                        // Charts open only when the page lists chart groups, passing their ids in
                        // page order.
                        if (homePage.extensions != null && homePage.extensions.charts != null) {
                            ArrayList<Integer> ids = new ArrayList<>(homePage.extensions.charts.size());
                            for (ServerApi.HomePage.ChartGroup chartGroup : homePage.extensions.charts) {
                                ids.add((int) chartGroup.id);
                            }
                            activity.startChartNewActivity(ids, getChannelId());
                        }
                        break;
                    case ServerApi.HomePage.Entry.TYPE_CATEGORIES:
                        StatsUtils.clickCategories(getChannelId());
                        activity.startCategoryGroupListActivity(getChannelId());
                        break;
                    case ServerApi.HomePage.Entry.TYPE_FREES:
                        StatsUtils.clickFrees(getChannelId());
                        activity.startFreeLimitActivity(getChannelId());
                        break;
                    case ServerApi.HomePage.Entry.TYPE_SPECIALS:
                        StatsUtils.clickSpecials(getChannelId());
                        activity.startSpecialPriceActivity(getChannelId());
                        break;
                    case ServerApi.HomePage.Entry.TYPE_FINDS:
                        StatsUtils.clickFinds(getChannelId());
                        String url = "";
                        String actionBar = "";
                        String title = "";
                        String subTitle = "";
                        String color = "";
                        // The web page opens only for a non-empty link, with its parameters taken
                        // from the link's query.
                        if (!TextUtils.isEmpty(entry.link)) {
                            Uri uri = Uri.parse(entry.link);

                            String mzUrl = uri.getQueryParameter("BUNDLE_URL_KEY");
                            // BUNDLE_URL_KEY is preferred over url when both are present.
                            url = TextUtils.isEmpty(mzUrl) ? uri.getQueryParameter("url") : mzUrl;
                            actionBar = TextUtils.isEmpty(actionBar) ? uri.getQueryParameter("actionBar") : actionBar;
                            title = TextUtils.isEmpty(title) ? uri.getQueryParameter("title") : title;
                            subTitle = TextUtils.isEmpty(subTitle) ? uri.getQueryParameter("subTitle") : subTitle;
                            color = TextUtils.isEmpty(color) ? uri.getQueryParameter("color") : color;
                            EBWebSiteActivity.actionMe(activity, url, actionBar, title, subTitle, color);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Pages the home page endpoint by offset and count for one channel, merging each page into the
     * data loaded so far.
     */
    static class HomePageLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.HomePage.Value>, ServerApi.HomePage.Value> {
        private Channel channel;
        private LoadMoreFailedListener loadMoreFailedListener;
        HomePageLoader(Context context, AsyncHttpClient httpClient, HttpMethod method, int count,@android.support.annotation.NonNull Channel channel) {
            super(context, httpClient, method, count);
            this.channel = channel;
        }

        public void setLoadMoreFailedListener(LoadMoreFailedListener listener) {
            this.loadMoreFailedListener = listener;
        }

        @Override
        public String getPaginateUrl(int offset, int count) {
            // The same URL serves every page; offset and count are sent as parameters.
            return ServerApi.HomePage.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int count) {
            params.put("offset", offset);
            params.put("count", count);
            params.put("channel", channel.getId());
        }

        interface LoadMoreFailedListener {
            void onLoadMoreFailed();
        }

        public int extractTotal(HttpResult<ServerApi.HomePage.Value> result) {
            // -1 marks a missing total.
            return result != null && result.value != null ? result.value.total : -1;
        }

        public int extractCount(HttpResult<ServerApi.HomePage.Value> result) {
            // Each page's count is its number of recommendations.
            return result != null && result.value != null && result.value.recommendations != null ? result.value.recommendations.size() : 0;
        }

        @Override
        protected void onForceLoad() {
            // Without a channel, nothing is requested and the failure is only logged.
            if (channel != null) {
                super.onForceLoad();
            } else {
                LogUtils.e("HomePageLoader onForceLoad but mChannel is null!");
            }
        }

        /**
         * A new page keeps all earlier recommendations in front of its own; banners, ads, entries
         * and extensions are copied from the earlier data. For example, 5 earlier plus 5 new give
         * 10, in order. On the first page, where last is null, current is returned unchanged.
         */
        public ServerApi.HomePage.Value mergeHomePage(ServerApi.HomePage.Value last, ServerApi.HomePage.Value current) {
            if (last != null && last.recommendations != null
                    && current != null && current.recommendations != null) {
                current.recommendations.addAll(0, last.recommendations);
                current.banners = last.banners;
                current.bannerAds = last.bannerAds;
                current.entries = last.entries;
                current.extensions = last.extensions;
            } else if (current == null) {
                // loading more failed: report it and keep the previous data
                if (loadMoreFailedListener != null) {
                    loadMoreFailedListener.onLoadMoreFailed();
                }
                current = last;
            }
            return current;
        }

        @Override
        public ServerApi.HomePage.Value mergeData(ServerApi.HomePage.Value pre, ServerApi.HomePage.Value current) {
            return mergeHomePage(pre, current);
        }

        public ServerApi.HomePage.Value extractValue(HttpResult<ServerApi.HomePage.Value> result) {
            // A response without a value yields null, which mergeHomePage treats as a failed page.
            return result != null && result.value != null ? result.value : null;
        }

        @Override
        public ServerApi.HomePage.Value convertResponseToTarget(HttpResult<ServerApi.HomePage.Value> responseData) {
            return extractValue(responseData);
        }

        @Override
        public int getCount(HttpResult<ServerApi.HomePage.Value> responseData) {
            return extractCount(responseData);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.HomePage.Value> responseData) {
            return extractTotal(responseData);
        }
    }
}
