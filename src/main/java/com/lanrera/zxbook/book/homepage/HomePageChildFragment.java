/*
 * Finds its page among the page list cached as JSON under "home_page_" plus its title, and shows
 * that page's rows built for the page name "featured". It sums the list's vertical scroll to fade
 * its gradient background, and passes the same progress to ScrollAlphaManager only while it is the
 * visible page. It registers with DownloadManager when its views are made and unregisters in
 * onDestroyView. A download tap loads the book's catalog off the main thread and hands all chapter
 * ids to the download manager, whose progress callbacks update every matching row.
 */
package com.lanrera.zxbook.book.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.download.DownloadManager;
import com.lanrera.zxbook.book.list.BookItemFactory;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.e.DownloadBook;
import com.lanrera.zxbook.book.widget.LinearGradientView;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import butterknife.BindView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One page of the 精选 tab: the modules of the page HomePageFragment cached under its title. Its
 * scroll progress blends the header (through ScrollAlphaManager) while it is the page shown; its
 * background takes the colours of its first banner. A book row's download button downloads the book's chapters, its row showing the progress.
 */
public class HomePageChildFragment extends BaseListFragment implements DownloadManager.DownloadListener {
    private static final String CACHE_PREFIX = "home_page_";
    @BindView(R.id.lg_back_ground)
    LinearGradientView mLinearGradientView;
    private HomePageBean page;
    private int scrolled;
    private float scrollAlpha;

    /**
     * Only the title and the sign flag travel in the arguments. The page itself is read back from
     * the cache in initData, so saveCache must have stored it first.
     */
    public static Bundle createArguments(HomePageBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("title", bean.title);
        bundle.putBoolean("sign_info", bean.hasSignToday);
        return bundle;
    }

    /** Keeps the answer of the home page service (data, JSON) for the page titled title. */
    public static void saveCache(String title, String data) {
        PreferenceUtil.putString(CACHE_PREFIX + title, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_home_page_child;
    }

    @Override
    public void initViews(View view) {
        BookItemFactory.registerHolders();
        super.initViews(view);
        DownloadManager.getInstance().addListener(this);
        // 150 dp, converted to pixels for this screen, is the scroll distance over which the
        // progress goes from 0 to 1.
        final int range = ScreenUtil.dp2px(view.getContext(), 150);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled += dy;
                // For example, with a range of 300 px, scrolling 150 px gives 0.5 and a background
                // alpha of 0.5. From 300 px on it stays at 1, and above the top it stays at 0.
                scrollAlpha = Math.min(1f, Math.max(0f, scrolled / (float) range));
                mLinearGradientView.setAlpha(1 - scrollAlpha);
                if (getUserVisibleHint()) {
                    ScrollAlphaManager.getInstance().notifyScrollAlpha(scrollAlpha);
                }
            }
        });
    }

    @Override
    public void initData() {
        String title = getArguments().getString("title");
        List<HomePageBean> pages = JsonUtil.fromJson(PreferenceUtil.getString(CACHE_PREFIX + title),
                new TypeToken<List<HomePageBean>>() { }.getType());
        // If several cached pages share the title, the last one wins.
        for (HomePageBean bean : pages) {
            if (title.equals(bean.title)) {
                page = bean;
            }
        }
        // When no cached page has this title, the empty view is shown and page stays null.
        if (page == null) {
            stateLayout.showEmpty();
            return;
        }
        updateSignState(getArguments().getBoolean("sign_info"));
        setData(BookItemFactory.createItems(page, "featured"));
        stateLayout.showContent();
    }

    @Override
    public void onItemClick(ItemEvent event, Object item, int position) {
        if (event == ItemEvent.BANNER_PAGE_SELECTED) {
            // the page's background takes the colours of the banner shown
            int[] colors = ((BannerItem) item).gradientColors;
            // Only the first two colours of the banner are used.
            mLinearGradientView.setColors(colors[0], colors[1]);
        }
        if (event != ItemEvent.DOWNLOAD_BOOK) {
            return;
        }
        DownloadBook book = (DownloadBook) item;
        addDisposable(Observable.fromCallable(() -> BookManager.getInstance().getCatalog(book.bookId, true).getChaptersIgnoreVolume())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chapters -> {
                    List<Long> ids = new ArrayList<>();
                    for (CatalogBean.ChapterBean chapter : chapters) {
                        ids.add(chapter.id);
                    }
                    DownloadManager.getInstance().download(UserManager.getInstance().getUserId(), book.bookId, book.name, ids);
                }, error -> {
                    // If the catalog cannot be loaded, the row goes back to state 0 and is
                    // redrawn, and no download starts.
                    book.downloadState = 0;
                    getAdapter().notifyItemChanged(position);
                }));
    }

    @Override
    public void onDownloadStart(long bookId, String bookName, Set<Long> downloadingChapterIds) {
    }

    /** The book's rows show its progress, and once nothing is left to download, that it can be read. */
    @Override
    public void onDownloadProgress(long bookId, String bookName, Set<Long> downloadingChapterIds, Set<Long> downloadedChapterIds,
                                   Set<Long> allCancelChapterIds) {
        List<Object> items = getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            // Every row with this book id is updated, not just the first one found.
            if (items.get(i) instanceof DownloadBook && ((DownloadBook) items.get(i)).bookId == bookId) {
                DownloadBook book = (DownloadBook) items.get(i);
                int done = downloadedChapterIds.size() + allCancelChapterIds.size();
                // Each callback follows one finished chapter, so done is at least 1 and the
                // divisor is never zero. For example, 3 downloaded, 1 cancelled and 6 left gives 4
                // * 100 / 10 = 40, with integer division rounding down.
                book.progress = done * 100 / (done + downloadingChapterIds.size());
                // State 2 once no chapter is left, cancelled ones included; state 1 while any
                // remain.
                book.downloadState = downloadingChapterIds.isEmpty() ? 2 : 1;
                getAdapter().notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onChapterPurchaseChanged(long bookId, String message, Set<Long> allBuyId, Set<Long> effectBuyId, Set<Long> allCancelId) {
    }

    @Override
    public void onDestroyView() {
        // This pairs with the add in initViews; without it the singleton manager would keep
        // calling this fragment after its views are gone.
        DownloadManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    /**
     * The last progress computed by the scroll listener; it is 0 before any scroll.
     */
    public float getScrollAlpha() {
        return scrollAlpha;
    }

    /**
     * page must already be set, so call this only after initData has found the page.
     */
    public void updateSignState(boolean signedToday) {
        page.hasSignToday = signedToday;
    }
}
