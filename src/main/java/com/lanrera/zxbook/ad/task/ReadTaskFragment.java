/*
 * Shows the first chapter of a book split into pieces with feed ad slots between them, and counts
 * how many seconds the user stays, as a reading task. onCreate reads the task, ad rules and
 * comma-separated ad offsets from the arguments. initData wires a debounced scroll-state stream to
 * the timer and builds the list on an io thread. Each ad placeholder loads its ad when the adapter
 * fires CHAPTER_LOAD_AD. The task counts as finished once the list stops at its bottom with enough
 * stay time, and onDestroy reports finished or not. The first back press shows an interstitial ad
 * and then closes the activity.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.hybrid.event.CallbackManager;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.adfloat.ReaderAdDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ReadTaskFragment extends BaseListFragment {
    /**
     * Message codes for TimerHandler: limited ticks stop after perStayTime seconds, while
     * limitless ticks continue until the mode is switched.
     */
    static final int WHAT_TICK_TIMES = 1;
    static final int WHAT_LIMITLESS_TIME = 2;

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.zx_read_task_fragment_recycler_view;
    }

    /**
     * Deserialized from the "task" argument; null or a failed parse leads initData to show the
     * error state.
     */
    private AdTaskInfo taskInfo;
    /**
     * Seconds counted so far, one per timer message, compared with taskInfo.totalStayTime when the
     * list stops at the bottom.
     */
    private int stayTime;
    /**
     * Character offsets into the first chapter's text, parsed from taskInfo.adPosition in order;
     * an empty list blocks loading in initData.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * Holds the zero-height AdFeedItem placeholders, one per ad offset, which buildChapterItems
     * interleaves with the text pieces.
     */
    private List<ListItem> chapterItems = new ArrayList<>();


    private TimerHandler timer;
    private AdRuleConfig ruleConfig;
    private AdRuleConfig extRuleConfig;
    private List<AdRequest> adRequests = new ArrayList<>();
    private ReaderAdDialog readerAdDialog;
    /**
     * Assigned when initData subscribes to its Observable; the scroll listener pushes
     * idle/dragging states into it.
     */
    ObservableEmitter<Boolean> scrollStateSubject;
    /**
     * Set once when the task condition is met; it stops a repeated toast and picks result code 1
     * or 2 in onDestroy.
     */
    private boolean taskFinished;
    private String taskKey;
    private int adType;
    /**
     * Id of the catalog's second chapter, where "continue reading" opens the reader.
     */
    private long nextChapterId;
    private ReaderAdDialog backPressAdDialog;
    /**
     * Limits the back-press ad to one showing per fragment.
     */
    private boolean backPressAdShown;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        StatTracker2.reportPageShow("read_chapter_ad");
        setRefreshEnabled(false);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle sends true and dragging sends false; SCROLL_STATE_SETTLING sends
                    // nothing, so a fling keeps the last sent mode.
                    scrollStateSubject.onNext(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollStateSubject.onNext(false);
                }

                // Example: totalStayTime 60 and stayTime 60 when the list stops and cannot scroll
                // further down, so the toast shows once and taskFinished becomes true.
                if (!recyclerView.canScrollVertically(1)
                        && !taskFinished && stayTime >= taskInfo.totalStayTime) {
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_read_ad_task_finished));
                    taskFinished = true;
                }
            }
        });

        stateLayout.setOnRetryClickListener(this::onRetry);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forward the host lifecycle to every ad request created in loadAdItem; onPause does the
        // same.
        for (AdRequest adRequest : adRequests) {
            adRequest.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AdRequest adRequest : adRequests) {
            adRequest.onPause();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each list item class is mapped to its layout and view holder before setData uses them.
        ViewHolderRegistry.getInstance().register(ChapterContentItem.class, R.layout.zx_chapter_item, ChapterContentViewHolder.class);
        ViewHolderRegistry.getInstance().register(AdFeedItem.class, R.layout.zx_chapter_ad_item, AdFeedViewHolder.class);
        ViewHolderRegistry.getInstance().register(ContinueReadItem.class, R.layout.zx_chapter_continue_item, ContinueReadViewHolder.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                taskKey = bundle.getString("key");
                // adType defaults to 3 when the caller did not set it; it is passed back in
                // reportEvent.
                adType = bundle.getInt("adType", 3);
                taskInfo = (AdTaskInfo) bundle.getSerializable("task");
                ruleConfig = JsonUtil.fromJson(bundle.getString("rules"), AdRuleConfig.class);
                extRuleConfig = JsonUtil.fromJson(bundle.getString("rules_ext"), AdRuleConfig.class);

                // For example "300,800" gives offsets [300, 800]; a non-numeric entry throws
                // NumberFormatException, handled by the catch below.
                if (!TextUtils.isEmpty(taskInfo.adPosition)) {
                    for (String pos : taskInfo.adPosition.split(",")) {
                        adPositions.add(Integer.valueOf(pos));
                    }
                }

                // Each limited timer run lasts perStayTime ticks.
                timer = new TimerHandler(this, taskInfo.perStayTime);
            } catch (Exception e) {
                Logger.d(tag, "onCreate init argument exception : " + e.toString());
                // Drops any offsets parsed before the failure, so initData shows the error state
                // rather than loading.
                adPositions.clear();
            }
        }
    }

    /**
     * 构建章节数据
     */
    private List<ListItem> buildChapterItems(long bookId, List<ListItem> adChapterItems) throws BookException {
        // Runs on an io thread. It needs a catalog with at least two chapters: the first is shown,
        // the second is kept for "continue reading". Otherwise, or when the first chapter's text
        // is empty, it returns an empty list and the caller shows the empty state.
        List<ListItem> items = new ArrayList<>();
        CatalogBean catalogBean = BookManager.getInstance().getCatalog(bookId);
        ChapterContentItem firstChapter = null;
        if (catalogBean != null) {
            List<CatalogBean.ChapterBean> chaptersWithoutVolumn = catalogBean.getChaptersIgnoreVolume();
            if (chaptersWithoutVolumn != null && chaptersWithoutVolumn.size() > 1) {
                CatalogBean.ChapterBean chapterBean = chaptersWithoutVolumn.get(0);
                Content content = BookManager.getInstance().getContent(UserManager.getInstance().getUid(), bookId, chapterBean.id, false);
                firstChapter = new ChapterContentItem(chapterBean.name, content.getContent());
                //继续阅读用的
                nextChapterId = chaptersWithoutVolumn.get(1).id;
            }
        }

        if (firstChapter != null && !TextUtils.isEmpty(firstChapter.content)) {
            //广告位置
            List<Integer> adSplits = findBreakPoints(firstChapter.content, adPositions);
            // Example: text length 1000 with break points [310, 810] gives text[0,310) with the
            // title, ad 0, text[310,810), ad 1, then the tail text[810,1000) added after the loop.
            for (int i = 0; i < adSplits.size(); i++) {
                boolean insertAd = true;
                if (i == 0) {
                    String content = firstChapter.content.substring(0, clampIndex(firstChapter.content, adSplits.get(i)));
                    if (TextUtils.isEmpty(content)) {
                        insertAd = false;
                    } else {
                        items.add(new ChapterContentItem(firstChapter.title, content));
                    }
                } else {
                    String content = firstChapter.content.substring(clampIndex(firstChapter.content, adSplits.get(i - 1)), clampIndex(firstChapter.content, adSplits.get(i)));
                    if (TextUtils.isEmpty(content)) {
                        insertAd = false;
                    } else {
                        items.add(new ChapterContentItem(null, content));
                    }
                }
                // Placeholders match the offset count, but break points can be fewer because
                // duplicates are dropped, so extra placeholders stay unused; an empty segment also
                // skips its ad.
                if (i < adChapterItems.size() && insertAd) {
                    items.add(adChapterItems.get(i));
                }
            }
            // A tail piece is added only when the last break point falls inside the text; a break
            // point past the end was already clamped in the loop.
            if (adSplits.get(adSplits.size() - 1) < firstChapter.content.length()) {
                String content = firstChapter.content.substring(adSplits.get(adSplits.size() - 1));
                if (!TextUtils.isEmpty(content)) {
                    items.add(new ChapterContentItem(null, content));
                }
            }
        }
        return items;
    }

    /**
     * 找广告插入位置：取广告位置之后的第一个换行处（没有换行则取广告位置本身），
     * 只保留比上一个插入位置更靠后的位置.
     */
    private List<Integer> findBreakPoints(String content, List<Integer> adPositions) {
        // Example: offsets [300, 305] with the first newline after them at 310 give [310]; both
        // map to 310 and the second is dropped because it is not beyond the last kept point. With
        // no newline after an offset, indexOf returns -1 and the offset itself is used.
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < adPositions.size(); i++) {
            int position = adPositions.get(i);
            int right = content.indexOf("\n", position);
            int leftBound = i > 0 && result.size() > 0 ? result.get(result.size() - 1) : 0;
            int max = Math.max(right, position);
            if (max > leftBound) {
                result.add(max);
            }
        }
        return result;
    }

    /**
     * Offsets larger than the text length are clamped to it, so substring stays in range.
     */
    private int clampIndex(String content, int index) {
        return Math.min(index, content.length());
    }


    /**
     * Result 1 means the task finished and 2 means it did not, as chosen in onDestroy; adType and
     * taskKey come from the arguments.
     */
    private void reportEvent(int result) {
        CallbackManager.getInstance().onEvent(adType, taskKey, result);
    }

    @Override
    public void initData() {
        super.initData();
        // The emitter is captured here so the scroll listener can push states. The 1100 ms
        // debounce passes a state only after 1.1 s with no newer one, so a drag followed quickly
        // by idle yields just idle and restarts the limited timer.
        addDisposable(Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> {
                    scrollStateSubject = (ObservableEmitter<Boolean>) (ObservableEmitter) emitter;
                })
                .debounce(1100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((idle) -> {
                    if (idle) {
                        // Idle opens a fresh window of perStayTime seconds; while dragging,
                        // seconds count without limit.
                        timer.startLimited();
                    } else {
                        timer.startUnlimited();
                    }
                }));

        // All three come from onCreate; any of them missing means the arguments were absent or
        // failed to parse.
        if (taskInfo != null && ruleConfig != null
                && !adPositions.isEmpty()) { //广告位置
            stateLayout.showLoading();
            loadChapters();
        } else {
            stateLayout.showError();
        }
    }


    /**
     * Without extended rules no dialog is shown; otherwise it appears as soon as the chapter
     * content is displayed.
     */
    private void showReaderAd() {
        if (extRuleConfig == null) {
            return;
        }
        readerAdDialog = new ReaderAdDialog();
        readerAdDialog.setAdParams(null, null, null
                , extRuleConfig.positionCode
                , "page_ad_read_task",
                extRuleConfig);
        // requireNonNull throws if the fragment is no longer attached to an activity.
        readerAdDialog.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "ReaderTaskAdRes");
    }

    private void loadChapters() {
        // Placeholders must exist before buildChapterItems runs, because it reads them as the ad
        // items to interleave.
        createAdPlaceholders();
        addDisposable(Observable.fromCallable((Callable<List>) () -> buildChapterItems(taskInfo.bookId, chapterItems))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(listItems -> {
                    if (listItems.isEmpty()) {
                        stateLayout.showEmpty();
                    } else {
                        Logger.d(tag, "set chapterContentItems");
                        stateLayout.showContent();
                        // The continue-reading row always comes last, after the chapter pieces.
                        listItems.add(new ContinueReadItem());
                        setData(listItems);
                        registerItemListener();
                        showReaderAd();
                        // Starts the first limited counting window once content is visible, before
                        // any scroll event.
                        timer.startLimited();
                    }
                })
                .doOnError(error -> {
                    Logger.w(tag, "initData exception : " + error);
                    stateLayout.showError();
                }).subscribe(listItems -> { }, error -> { }));
    }

    /**
     * One zero-height, full-width view per ad offset, so nothing shows until loadAdItem swaps in a
     * real ad view.
     */
    private void createAdPlaceholders() {
        for (Integer adPosition : adPositions) {
            AdFeedItem adFeedItem = new AdFeedItem();
            adFeedItem.view = new View(getContext());
            adFeedItem.view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            chapterItems.add(adFeedItem);
        }
    }

    private void registerItemListener() {
        getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object data, int position) {
                // The event data is the placeholder item, and position is its adapter row, which
                // is refreshed when the ad view arrives.
                if (event == ItemEvent.CHAPTER_LOAD_AD) {
                    loadAdItem((AdFeedItem) data, position);
                }else if (event == ItemEvent.CHAPTER_CONTINUE_READ) {
                    // Opens the reader at the chapter after the one shown here.
                    ReaderActivity.startAtChapter(getActivity(), taskInfo.bookId, nextChapterId, 17);
                }
            }
        });
    }

    /**
     * Each call starts a new request for one feed ad with a 5000 ms timeout. The request is kept
     * in adRequests so lifecycle calls and release reach it.
     */
    private void loadAdItem(AdFeedItem item, int position) {
        FeedAdConfig config = new FeedAdConfig();
        config.setTimeout(5000);
        config.setEventBean(new EventBean.Builder().setPageName("page_ad_read_task").build());
        config.setActivity(getActivity());
        config.setShowAdFreeBtn(false);
        config.setPositionCode(PositionCode.ad_task_read);
        config.setAdCount(1);
        config.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> viewList, AdRequest adRequest) {
                // With no views the zero-height placeholder stays as it is.
                if (viewList == null || viewList.isEmpty()) {
                    return;
                }

                Logger.d(tag, "loadAdItem view Create size : " + viewList.size());
                // Only the first view is used, since adCount is 1.
                item.view = viewList.get(0);
                getAdapter().notifyItemChanged(position);
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
                // Records the request outcome on the item; onAdRequestError clears it.
                item.loaded = true;
            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest request) {
                item.loaded = false;
            }

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdExposed() {}

            @Override
            public void onAdFreeClicked() {}

            @Override
            public void onAdRequest() {}

            @Override
            public void onAdStats(String s, Map<String, String> map) {}
        });
        config.setAdRuleConfig(ruleConfig);
        adRequests.add(AdLoader.load(config));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ad requests and dialogs are released before the task result is reported to the callback
        // manager.
        for (AdRequest adRequest : adRequests) {
            adRequest.release();
        }
        if (readerAdDialog != null) {
            readerAdDialog.release();
        }
        if (backPressAdDialog != null) {
            backPressAdDialog.release();
        }
        if (taskFinished) {
            reportEvent(1); //任务完成
        } else {
            reportEvent(2);
        }
    }

    /**
     * Called once per timer message, about once a second.
     */
    void tickStayTime() {
        stayTime++;
    }

    @Override
    public boolean onBackPressed() {
        return showBackPressAd();
    }

    private boolean showBackPressAd() {
        // After the first showing, with no extended rules, or when detached, the press is not
        // consumed.
        if (backPressAdShown || extRuleConfig == null || getActivity() == null) {
            return false;
        }

        backPressAdShown = true;
        backPressAdDialog = new ReaderAdDialog();
        backPressAdDialog.setAdParams(null, null, null, extRuleConfig.positionCode, "page_ad_read_task", extRuleConfig);
        // Listeners are attached before show, so every way the ad can end closes the activity.
        setBackPressAdListeners();
        backPressAdDialog.show(getActivity().getSupportFragmentManager(), "ReaderTaskOnBackPressAdRes");
        return true;
    }


    private void setBackPressAdListeners() {
        // Dismissal, request error, skip and time-over each finish the host activity, so the user
        // still leaves after the ad.
        backPressAdDialog.setSplashListener(new ZXSplashAdListener() {
            @Override
            public void onADDismissed() {
                Objects.requireNonNull(getActivity()).finish();
            }

            @Override
            public void onAdRequestError(int i, String s, @Nullable AdRequest request) {
                Objects.requireNonNull(getActivity()).finish();
            }

            @Override
            public void onAdSkip() {
                Objects.requireNonNull(getActivity()).finish();
            }

            @Override
            public void onAdTimeOver() {
                Objects.requireNonNull(getActivity()).finish();
            }

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdExposed() {}

            @Override
            public void onAdRequest() {}

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {}

            @Override
            public void onAdStats(String s, Map<String, String> map) {}

            @Override
            public void onSelfAdClicked(String s) {}
        });
        // The close button dismisses the dialog and leaves the activity as well.
        backPressAdDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressAdDialog.dismiss();
                Objects.requireNonNull(getActivity()).finish();
            }
        });
    }

    /**
     * Packs the same argument keys that onCreate reads into a TitleActivity intent; "title" is set
     * only when task is non-null, and both rule configs are serialized as JSON.
     */
    public static void start(Context context, String key, int adType, AdTaskInfo task, AdRuleConfig ruleConfig, AdRuleConfig extRuleConfig) {
        Intent intent = new Intent(context, TitleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putInt("adType", adType);
        bundle.putString("rules", JsonUtil.toJson(ruleConfig));
        bundle.putString("rules_ext", JsonUtil.toJson(extRuleConfig));
        bundle.putString("type", "read_task");
        if (task != null) {
            bundle.putString("title", task.title);
        }
        bundle.putBoolean("title_left", true);
        bundle.putSerializable("task", task);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Holds the fragment weakly, so queued delayed messages do not keep it alive; once it is
     * collected, messages are ignored and the chain of ticks stops.
     */
    static class TimerHandler extends Handler {
        private WeakReference<ReadTaskFragment> fragmentRef;
        /**
         * Ticks allowed per limited run, taken from taskInfo.perStayTime.
         */
        private int limit;
        private int elapsed;

        TimerHandler(ReadTaskFragment fragment, int perStayTime) {
            fragmentRef = new WeakReference<>(fragment);
            this.limit = perStayTime;
        }

        @Override
        public void handleMessage(Message msg) {
            ReadTaskFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                // Example with limit 10: after startLimited, ticks land at 1 s through 10 s,
                // elapsed reaches 10, and no further message is sent, so stayTime grows by at most
                // 10 per idle period. A limit of 0 or less still gives one tick.
                case WHAT_TICK_TIMES:
                    fragment.tickStayTime();
                    elapsed++;
                    if (elapsed < limit) {
                        sendEmptyMessageDelayed(WHAT_TICK_TIMES, 1000);
                    }
                    break;
                case WHAT_LIMITLESS_TIME:
                    fragment.tickStayTime();
                    // Limitless mode schedules itself every second until a start method clears it.
                    sendEmptyMessageDelayed(WHAT_LIMITLESS_TIME, 1000);
                    break;
            }
        }


        void startLimited() {
            // Clearing every pending message of either kind keeps only one tick chain running at a
            // time.
            removeCallbacksAndMessages(null);
            elapsed = 0;
            sendEmptyMessageDelayed(WHAT_TICK_TIMES, 1000);
        }

        void startUnlimited() {
            removeCallbacksAndMessages(null);
            // elapsed is left alone here; only startLimited resets it.
            sendEmptyMessageDelayed(WHAT_LIMITLESS_TIME, 1000);
        }
    }

}
