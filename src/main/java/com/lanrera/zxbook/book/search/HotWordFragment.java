/*
 * Shows the search landing list: a "猜你喜欢" section of hot words fetched from BookApiService, with a
 * search-history section above it built from the "search_history" preference. loadHotwords runs on
 * initData and on retry; it rebuilds the adapter and then calls refreshHistory. refreshHistory
 * removes the shared titleItem and historyItem and re-inserts them at the top. Item clicks pass
 * keywords to the host activity, which must be a SearchActivity, or wipe the stored history and
 * redraw the list.
 */
package com.lanrera.zxbook.book.search;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.book.search.items.TitleItem;
import com.lanrera.zxbook.book.search.views.HotWordViewHolder;
import com.lanrera.zxbook.book.search.views.SearchHistoryViewHolder;
import com.lanrera.zxbook.book.search.views.TitleViewHolder;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门
 */
@SuppressWarnings("unchecked")
public class HotWordFragment extends BaseListFragment {
    /**
     * Holds the last history block built by refreshHistory, so that same instance can be removed
     * before the list is rebuilt; it stays null until stored keywords are first found.
     */
    private SearchHistoryItem historyItem;
    /**
     * Single title instance for the history section, created in initViews, so adapter.remove can
     * find the one inserted earlier.
     */
    private TitleItem titleItem;
    private BookApiService apiService;

    @Override
    public void initViews(View view) {
        super.initViews(view);

        getContentView().setBackgroundColor(ResourceUtils.getColor(R.color.zx_white));
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(getContext(), 8), 0, 0);
        // Maps each item class to its layout and holder; these registrations must happen before
        // items of these classes reach the adapter.
        ViewHolderRegistry.getInstance().register(TitleItem.class, R.layout.zx_item_search_hotword_title, TitleViewHolder.class);//标题
        ViewHolderRegistry.getInstance().register(SearchHistoryItem.class, R.layout.zx_item_search_hotword, SearchHistoryViewHolder.class);
        ViewHolderRegistry.getInstance().register(HotWordItem.class, R.layout.zx_item_search_history, HotWordViewHolder.class);

        apiService = ApiServiceFactory.getInstance().create(BookApiService.class);

        stateLayout.reset();
        StatTracker2.trackPageShow("search_hotword");
        titleItem = new TitleItem("搜索历史",false,true);
        setRefreshEnabled(false);
    }

    @Override
    public void onRetry() {
        loadHotwords();
    }

    @Override
    public void initData() {
        super.initData();
        loadHotwords();
    }

    /**
     * 加载热词
     */
    private void loadHotwords(){
        // Requests 20 hot words on the io scheduler and delivers them on the main thread; the
        // disposable is handed to the base class.
        addDisposable(apiService.getSearchHotword(20, getRequestParam()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onLoadStart)
                .subscribe(new Consumer<HttpResultBean<List<HotwordBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HotwordBean>> bean) throws Exception {
                        List<HotwordBean> hotwordBeans = bean.getValue();
                        // A failed response or an empty list is thrown. RxJava routes an exception
                        // from this consumer to the error consumer below, so the adapter is not
                        // rebuilt.
                        if (!bean.isSuccess() || hotwordBeans.isEmpty()) {
                            throw new Exception(bean.getMessage());
                        }
                        ((SearchActivity) mActivity).setHintKeyword(hotwordBeans.get(0).keyword);
                        // Clearing first keeps a retry from stacking a second copy of the hot
                        // words; the first hot word has just become the search box hint.
                        getAdapter().clear();//需要先清空上次数据
                        getAdapter().add(new TitleItem("猜你喜欢",false));//此标题表示热词
                        for (int i = 0;i < hotwordBeans.size();i ++){
                            HotwordBean hotwordBean = hotwordBeans.get(i);
                            // i is the word's rank in the response, 0 for the first.
                            HotWordItem hotWordItem = new HotWordItem(hotwordBean.keyword,hotwordBean.subtitle,i);
                            getAdapter().add(hotWordItem);
                        }
                        // History is refreshed last, so its title and block are inserted at index
                        // 0, ahead of the hot words just added.
                        refreshHistory();//历史刷新
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag,"initData exception : " + throwable);
                        // On failure the history is redrawn only if an earlier refresh found
                        // keywords, so a first load that fails shows nothing.
                        if (historyItem != null) {
                            refreshHistory();
                        }
                    }
                }));
    }

    /**
     * 更新搜索历史
     */
    public void refreshHistory() {
        String history = PreferenceUtil.getString("search_history");
        ItemAdapter adapter = getAdapter();
        //更新数据的时候需要删除之前的TitleItem和HistoryItem
        adapter.remove(titleItem);
        adapter.remove(historyItem);
        List<String> searchKeys = new ArrayList<>();
        if (!TextUtils.isEmpty(history)) {
            HistoryWordBean historyWordBean = JsonUtil.fromJson(history, HistoryWordBean.class);
            if (historyWordBean != null && !historyWordBean.keywords.isEmpty()) {
                //缓存里面"search_history"这个key里面是json格式的HistoryWordBean，HistoryWordBean里面有一个keywords的List<String>
                //获取key的内容转化为HistoryWordBean，然后记住keywords的倒序内容为searchKeys
                for (int i = historyWordBean.keywords.size() - 1; i >= 0; i--) {
                    searchKeys.add(historyWordBean.keywords.get(i));
                    historyItem = new SearchHistoryItem(searchKeys);
                }
            }
        }
        if(!searchKeys.isEmpty()){
            //当有关键字的时候显示标题和历史记录
            adapter.add(0, historyItem);
            adapter.add(0, titleItem);
        }
        // A full notify is used because the removals and inserts above shift positions.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(ItemClickListener.ItemEvent event, Object item, int itemPosition) {
        switch (event) {
            // itemPosition is used as an index into the history block's keywords.
            case CHARGE_TO_SEARCH_HISTORY://历史关键字的点击
                SearchHistoryItem history = (SearchHistoryItem) item;
                ((SearchActivity) mActivity).search("history", history.keywords.get(itemPosition));
                break;
            case CHARGE_TO_SEARCH_HOT_WORD://热门关键字的点击
                HotWordItem hotWord = (HotWordItem) item;
                ((SearchActivity) mActivity).search("hot_word", hotWord.word);
                break;
            case CHARGE_TO_SEARCH_HISTORY_REMOVE://清空搜索历史
                // Writing an empty string makes refreshHistory skip parsing, so the title and
                // history block are removed and not added back.
                PreferenceUtil.putString("search_history", "");
                refreshHistory();
                break;
        }
    }

}
