/*
 * Shows search suggestions for a typed keyword. Each search call cancels the previous request,
 * fetches up to 20 suggestion beans, turns each into a list item through HotwordBean.getItem, and
 * fills the adapter. When the RecyclerView's parent is a LinearLayout, initViews inserts a header
 * above it holding a title and a result count, and updateTitle writes into it after each result. A
 * click either passes a keyword back to the host SearchActivity or opens an author list or book
 * detail page, and in those cases records an item stat when one is present.
 */
package com.lanrera.zxbook.book.search;

import com.lanrera.zxbook.R;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.PageStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.SearchAuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestBookItem;
import com.lanrera.zxbook.book.search.items.SearchSuggestWordItem;
import com.lanrera.zxbook.book.search.items.SuggestItem;
import com.lanrera.zxbook.book.search.views.SearchSuggestAuthorExactHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestBookHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestWordHolder;
import com.lanrera.zxbook.book.search.views.SuggestViewHolder;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TextStyleBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 联想词界面
 */
@SuppressWarnings("unchecked")
public class SearchSuggestFragment extends BaseListFragment {
    /**
     * Header text views; both stay null when the RecyclerView's parent isn't a LinearLayout, and
     * updateTitle then does nothing.
     */
    private TextView tipView, titleView;
    /**
     * Holds the current suggestion request so cancelSearch can drop it without disposing whatever
     * else the base class tracks.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ViewHolderRegistry.getInstance().register(SuggestItem.class,R.layout.zx_item_search_suggest, SuggestViewHolder.class);
        ViewHolderRegistry.getInstance().register(SearchAuthorSuggestItem.class, R.layout.zx_item_search_suggest_author_exact, SearchSuggestAuthorExactHolder.class);
        ViewHolderRegistry.getInstance().register(SearchSuggestAuthorItem.class, R.layout.zx_item_search_suggest_author, SearchSuggestAuthorExactHolder.class);
        ViewHolderRegistry.getInstance().register(SearchSuggestBookItem.class, R.layout.zx_item_search_suggest_book, SearchSuggestBookHolder.class);
        ViewHolderRegistry.getInstance().register(SearchSuggestWordItem.class, R.layout.zx_item_search_suggest, SearchSuggestWordHolder.class);

        RecyclerView recyclerView = getRecyclerView();
        ViewParent viewParent = recyclerView.getParent();
        // The header is added as the parent's first child, above the list rather than as an
        // adapter item, so setItems calls don't replace it.
        if (viewParent instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) viewParent;
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.zx_item_search_hotword_title, null);
            headerView.setBackgroundColor(ResourceUtils.getColor(R.color.zx_color_white_100));
            titleView = (TextView) headerView.findViewById(R.id.tv_title);
            tipView = (TextView) headerView.findViewById(R.id.tv_tip);
            tipView.setVisibility(View.VISIBLE);
            parent.addView(headerView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        getContentView().setBackgroundColor(ResourceUtils.getColor(R.color.zx_white));
        recyclerView.setBackgroundColor(ResourceUtils.getColor(R.color.zx_color_white));

        stateLayout.reset();
        setRefreshEnabled(false);
    }

    @Override
    public void initData() {
        super.initData();

        // The first keyword comes from the "key_word" argument; an empty or missing one leaves the
        // list empty until search is called.
        String keyWord = getArguments().getString("key_word");
        if (!TextUtils.isEmpty(keyWord)) {
            search(keyWord);
        }
    }

    @Override
    public void onItemClick(ItemClickListener.ItemEvent event, Object item, int itemPosition) {
        // The host activity is assumed to be a SearchActivity.
        SearchActivity activity = (SearchActivity) this.mActivity;
        // Items are dispatched by type. Plain SuggestItem clicks record no item stat, while the
        // other three record one when it is present.
        if (item instanceof SuggestItem) {
            SuggestItem suggest = (SuggestItem) item;
            activity.search("suggest", suggest.keyword);
        } else if (item instanceof SearchAuthorSuggestItem) {
            SearchAuthorSuggestItem authorSuggest = (SearchAuthorSuggestItem) item;
            BookListFragment.start(getContext(), BookListFragment.TYPE_AUTHOR, authorSuggest.id, authorSuggest.name);
            ItemStat itemInfo = authorSuggest.getItemInfo();
            if (itemInfo != null){
                StatTracker2.trackItemClick(itemInfo);
            }
        } else if (item instanceof SearchSuggestBookItem) {
            SearchSuggestBookItem bookItem = (SearchSuggestBookItem) item;
            BookDetailActivity.start(getContext(), bookItem.bookId, "suggest");
            ItemStat itemInfo = bookItem.itemInfo;
            if (itemInfo != null) {
                StatTracker2.trackItemClick(itemInfo);
            }
        } else if (item instanceof SearchSuggestWordItem) {
            SearchSuggestWordItem wordItem = (SearchSuggestWordItem) item;
            activity.search("suggest", wordItem.text);
            ItemStat itemInfo = wordItem.getItemInfo();
            if (itemInfo != null) {
                StatTracker2.trackItemClick(itemInfo);
            }
        }
    }

    /**
     * 开始搜索
     * */
    public void search(final String keyword) {
        Logger.i(tag, "search: ");
        Map<String, String> params = new HashMap<>();
        params.put("search_suggest", keyword);
        StatTracker2.trackEvent("search_suggest", params);
        // Disposing the previous request fires its doOnDispose, which clears the adapter, so stale
        // suggestions vanish before the new results arrive.
        cancelSearch();
        //进行网络搜索
        io.reactivex.disposables.Disposable searchDisposable = ApiServiceFactory.getInstance().create(BookApiService.class)
                .getSearchSuggest(keyword, 20)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> getAdapter().clear())
                .subscribe(new Consumer<HttpResultBean<List<HotwordBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HotwordBean>> bean) throws Exception {
                        // Results arriving while the fragment isn't visible are replaced by an
                        // empty list instead of being shown.
                        if (!isVisible()) {
                            getAdapter().setItems(Collections.emptyList());
                            return;
                        }
                        // Throwing here hands the failure to the error consumer, which only logs
                        // it and leaves the current list in place.
                        if (!bean.isSuccess()) {
                            throw new Exception(bean.getMessage());
                        }

                        List<ListItem> items = new ArrayList<>();
                        List<HotwordBean> hotwordBeans = bean.getValue();
                        PageStat pageStatInfo = new PageStat("search_suggest");
                        pageStatInfo.setKeyword(keyword);
                        // One ListStat, tied to the search_suggest page and this keyword, is
                        // shared by every item; i gives each item its position.
                        ListStat listStat = new ListStat(pageStatInfo,0,"",0,"");
                        for (int i = 0; i < hotwordBeans.size(); i++) {
                            HotwordBean suggestBean = hotwordBeans.get(i);
                            ListItem item = suggestBean.getItem(keyword,listStat,i);
                            // getItem may return null for a bean; such beans are skipped, so with
                            // 20 beans and 3 nulls the count shows 17 results.
                            if (item != null) {
                                items.add(item);
                            }
                        }
                        getAdapter().setItems(items);
                        getAdapter().notifyDataSetChanged();
                        updateTitle(keyword, items.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "search exception : " + throwable);
                    }
                });
        // The request goes into both sets: the local one so cancelSearch can dispose it, the base
        // class's through addDisposable.
        disposables.add(searchDisposable);
        addDisposable(searchDisposable);
    }

    public void cancelSearch() {
        disposables.clear();
    }

    private void updateTitle(String searchKey, int size) {
        if (titleView != null) {
            // Builds 搜索“keyword” with only the keyword coloured by zx_color_red_100.
            SpannableStringBuilder title = TextStyleBuilder.of("搜索“").text(searchKey).color(ResourceUtils.getColor(R.color.zx_color_red_100).intValue()).text("”").build();
            titleView.setText(title);
        }
        if (tipView != null) {
            // Locale.CHINA fixes the number format of the result count.
            tipView.setText(String.format(Locale.CHINA, "%d个结果", size));
        }
    }
}
