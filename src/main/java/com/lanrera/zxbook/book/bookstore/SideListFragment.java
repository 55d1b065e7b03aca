/*
 * Runs the book store screen: a sidebar of entries and one content fragment beside it that shows
 * the selected entry's rows. The first successful response fills the sidebar. Each later response,
 * from a tap, a retry or a refresh, only caches its modules on the entry the response marks as
 * picked. Selecting an entry whose modules are already cached rebuilds its rows without a request.
 * currentUrl and selectedIndex record the last request, and pageCounts keeps a page number per
 * URL.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SideListFragment extends BaseFragment implements RefreshLayout.OnRefreshListener {
    @BindView(R.id.list_view_side)
    RecyclerView mListViewSide;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * Entries in display order. The list is filled once and later updated in place by the
     * response's sidebar position, so later responses must list sidebars in the same order.
     */
    private List<BookStoreSideBarItem> sideBars = new ArrayList<>();
    private ItemAdapter sideAdapter;
    /**
     * Either a RankListFragment or a CategoryListFragment. It stays null until the first entry is
     * shown.
     */
    private BaseListFragment contentFragment;

    private BookStoreApi bookStoreApi;
    /**
     * Used by the content fragment's retry. It stays 0 until a tap, so a retry before any tap
     * reloads the first entry.
     */
    private int clickedIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookstore_side_list;
    }

    @Override
    public void initViews(View view) {
        ViewHolderRegistry.getInstance().register(BookStoreSideBarItem.class, R.layout.zx_item_bookstore_side_bar,
                BookStoreSideBarViewHolder.class);
        sideAdapter = new ItemAdapter();
        mListViewSide.setAdapter(sideAdapter);
        mListViewSide.setLayoutManager(new LinearLayoutManager(getContext()));

        bookStoreApi = ApiServiceFactory.getInstance().create(BookStoreApi.class);

        sideAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object data, int position) {
                BookStoreSideBarItem item = sideBars.get(position);
                loadPage(item.linkUrl, position);
                clickedIndex = position;
            }
        });

        mStateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                // The outer retry repeats the initial load, argument URL included, not the last
                // tapped entry.
                initData();
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The page number for the current URL is advanced before a forced fetch. Example: the
        // initial load asks for page 0, and the first pull on that URL asks for page 1.
        increasePageCount();
        reload();
    }

    public void reload() {
        loadUrl(currentUrl, selectedIndex, true);
    }

    public void increasePageCount() {
        int count = getPageCount();
        // Counts are kept per URL, so refreshing one entry does not shift another's. A null
        // currentUrl, the default store page, is a valid HashMap key.
        pageCounts.put(currentUrl, count + 1);
    }

    public void finishRefresh() {
        // Called from doFinally of every request, so the spinner stops on success and on failure
        // alike.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(isRefreshEnabled());
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    public int getPageCount() {
        Integer count = pageCounts.get(currentUrl);
        return count == null ? 0 : count;
    }

    public boolean isPageLoaded() {
        // Only increasePageCount stores counts, so this turns true only after the current URL has
        // been refreshed.
        return getPageCount() != 0;
    }

    HashMap<String, Integer> pageCounts = new HashMap<>();

    String currentUrl;
    private int selectedIndex;

    @Override
    public void initData() {
        mStateLayout.showLoading();
        Bundle arguments = getArguments();
        String url = null;
        // A missing or empty argument leaves url null, which loadUrl maps to the default store
        // request.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("linkUrl"))) {
            url = arguments.getString("linkUrl");
        }
        // Index -1 means no entry is chosen yet; the response's picked sidebar decides which one
        // is selected.
        loadPage(url, -1);
    }

    private void loadData(Observable<HttpResultBean<BookStoreCategoryBean>> flowable, final int index) {
        if (index != -1) {
            selectSideBar(index);
        }
        // The request runs on the IO scheduler, and both callbacks run on the main thread, where
        // views and sideBars are touched.
        addDisposable(flowable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(SideListFragment.this::finishRefresh)
                .subscribe(new io.reactivex.functions.Consumer<HttpResultBean<BookStoreCategoryBean>>() {
                    @Override
                    public void accept(HttpResultBean<BookStoreCategoryBean> bookStore) throws Exception {
                        if (!bookStore.isSuccess()) {
                            // Throwing here routes a failed result to the error consumer below,
                            // the same path a network error takes.
                            throw new Exception(bookStore.getMessage());
                        }
                        int realIndex = index;
                        // Read once before the loop, so every sidebar of the first response is
                        // added even though the list grows during the loop.
                        boolean isSideEmpty = sideBars.isEmpty();
                        BookStoreCategoryBean result = bookStore.getValue();
                        for (int i = 0; i < result.sidebars.size(); i++) {
                            BookStoreCategoryBean.SidebarsBean sidebarsBean = result.sidebars.get(i);
                            if (isSideEmpty) {
                                BookStoreSideBarItem item = new BookStoreSideBarItem(sidebarsBean.name, sidebarsBean.linkUrl);
                                // The response carries one module set, and it belongs to the
                                // picked sidebar. On the initial load, that sidebar's position
                                // becomes the one to select.
                                if (sidebarsBean.picked) {
                                    item.modules = result.modules;
                                    showContentFragment(item.linkUrl);
                                    if (realIndex == -1) {
                                        realIndex = i;
                                    }
                                }
                                sideBars.add(item);
                            } else {
                                if (sidebarsBean.picked) {
                                    BookStoreSideBarItem item = sideBars.get(i);
                                    item.modules = result.modules;
                                }
                            }
                        }
                        // The adapter is refilled on each response so that it shows the selection
                        // flags.
                        sideAdapter.clear();
                        sideAdapter.addAll(sideBars);
                        // A response for an entry the user has since left only caches its modules.
                        if (index == -1 || index == selectedIndex) {
                            // Example: an initial load whose picked sidebar is at position 2 sets
                            // realIndex to 2 and selects it, which builds the rows from the
                            // modules just cached.
                            selectSideBar(realIndex);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "handleData exception : " + throwable);
                        // After a refresh of the current URL, a failed request leaves the rows
                        // already shown in place.
                        if (isPageLoaded()) {
                            return;
                        }
                        // A failed initial load has no sidebar yet, so the whole screen shows the
                        // error. A failed entry load keeps the sidebar and shows the error inside
                        // an emptied content fragment.
                        if (index == -1) {
                            mStateLayout.showError();
                        } else {
                            mStateLayout.showContent();
                            ItemAdapter adapter = contentFragment.getAdapter();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            contentFragment.getStateLayout().showError();
                        }
                    }
                }));
    }

    private void showContentFragment(String url) {
        // The fragment type follows the entry: a rank entry's rows only RankListFragment holds.
        Class<? extends BaseListFragment> type = Uri.parse(url).getPath().equals("/ranklist")
                ? RankListFragment.class : CategoryListFragment.class;
        // A fragment of the right class is reused. Moving between a rank entry and a category
        // entry replaces it.
        if (contentFragment != null && contentFragment.getClass() == type) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        contentFragment = newInstance(new Bundle(), type);
        ft.replace(R.id.fl_list_container, contentFragment);
        // The transaction runs at once rather than being posted, so the new fragment is in place
        // before its state layout is used below.
        ft.commitNowAllowingStateLoss();
        contentFragment.getStateLayout().setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                BookStoreSideBarItem item = sideBars.get(clickedIndex);
                loadPage(item.linkUrl, clickedIndex);
            }
        });
    }

    private void loadPage(String url, int index) {
        loadUrl(url, index, false);
    }

    private void loadUrl(final String url, final int index, boolean forceLoad) {
        // Recorded first so that refresh and the error handler act on this request's URL and
        // entry.
        currentUrl = url;
        selectedIndex = index;
        if (index != -1) {
            selectSideBar(index);
            // Without forceLoad, an entry with cached modules is only reselected. selectSideBar
            // has already rebuilt its rows, so no request is made.
            if (!forceLoad) {
                if (!sideBars.isEmpty()) {
                    BookStoreSideBarItem item = sideBars.get(index);
                    if (item.modules != null) {
                        return;
                    }
                }
            }
        }

        if (url == null) {
            loadData(bookStoreApi.getCategory(getPageCount()), index);
            return;
        }

        Uri uri = Uri.parse(url);
        // Rank URLs pass their channel and type query parameters; any other non-null URL passes
        // only its channel.
        if (uri.getPath().equals("/ranklist")) {
            String channel = uri.getQueryParameter("channel");
            String type = uri.getQueryParameter("type");
            Logger.d(tag, "load page ranklist channel = " + channel + " type = " + type);
            loadData(bookStoreApi.getRankList(channel, type, getPageCount()), index);
            return;
        }

        String channel = uri.getQueryParameter("channel");
        Logger.d(tag, "load page channel = " + channel);
        loadData(bookStoreApi.getCategoryList(channel, getPageCount()), index);

    }

    /**
     * Marks exactly one entry as selected and shows the content fragment of its kind. Index must
     * be a valid position.
     */
    private void selectSideBar(int index) {
        // Setting it here keeps the stale-response check in loadData in step with selections made
        // from a response.
        selectedIndex = index;
        for (int i = 0; i < sideBars.size(); i++) {
            BookStoreSideBarItem item = sideBars.get(i);
            if (i == index) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        BookStoreSideBarItem item = sideBars.get(index);
        showContentFragment(item.linkUrl);
        // Both state layouts switch to content even when no modules are cached yet. Rows are
        // replaced only when modules exist.
        contentFragment.getStateLayout().showContent();
        mStateLayout.showContent();
        sideAdapter.notifyDataSetChanged();

        if (item.modules != null) {
            // Only modules of type ranklist are kept, and their items are flattened into one list
            // of books.
            if (Uri.parse(item.linkUrl).getPath().equals("/ranklist")) {
                Logger.d(tag, "show rank list view");
                List<BookRankItem> list = new ArrayList<>();
                for (BookStoreCategoryBean.ModulesBean itemList : item.modules) {
                    if ("ranklist".equals(itemList.type)) {
                        for (BookStoreCategoryBean.ModulesBean.ItemsBean bookBean : itemList.items) {
                            BookRankItem rank = new BookRankItem(bookBean.bookId,
                                    bookBean.author, bookBean.name, bookBean.shortDesc, bookBean.coverUrl);
                            list.add(rank);
                        }
                    }
                }
                contentFragment.setData(list);
                StatTracker2.trackEvent("booklist", "title", item.name);
            } else {
                Logger.d(tag, "show category view");
                // Modules of type entry and category are kept in response order, and other types
                // are dropped. Each stat records the row's position within its own module, so the
                // first card of every module reports 0.
                List<ListItem> list = new ArrayList<ListItem>();
                for (BookStoreCategoryBean.ModulesBean itemList : item.modules) {
                    if ("entry".equals(itemList.type)) {
                        for (int i = 0; i < itemList.items.size(); i++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean entryBean = itemList.items.get(i);
                            EntryItem entry = new EntryItem(entryBean.title, entryBean.linkUrl);
                            entry.stat = new ListStat(entryBean.id, entryBean.name, i, "book_store", itemList.type);
                            list.add(entry);
                        }
                    } else if ("category".equals(itemList.type)) {
                        for (int i = 0; i < itemList.items.size(); i++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean categoryBean = itemList.items.get(i);
                            CategoryItem categoryItem = new CategoryItem(categoryBean.id,
                                    categoryBean.pid, categoryBean.channel, categoryBean.name,
                                    categoryBean.imgUrl, categoryBean.linkUrl);
                            categoryItem.stat = new ListStat(categoryBean.id, categoryBean.name, i, "book_store", itemList.type);
                            list.add(categoryItem);
                        }
                    }
                }
                contentFragment.setData(list);
                StatTracker2.trackEvent("book_store", "title", item.name);
            }
        }
    }

}
