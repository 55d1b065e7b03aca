/*
 * Loads the free page once from the book API on an IO thread. Back on the main thread, it turns
 * the page beans into list rows tagged with the page name "free" for statistics. The state layout
 * moves from loading to content, to empty when there are no rows, or to error. Row holders are
 * registered before the base list is set up.
 */
package com.lanrera.zxbook.book.free;

import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BookItemFactory;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The free (免费) tab: the modules of the server's free page, each under its title and drawn as its
 * showType says (a limited-free one with its countdown); a book opens its detail page.
 */
public class ColumnBookModel extends BaseListFragment {

    @Override
    public void initViews(View view) {
        BookItemFactory.registerHolders();
        super.initViews(view);
        StatTracker2.trackPage("free");
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void initData() {
        stateLayout.showLoading();
        // doFinally runs onLoadStart whether the request succeeded, failed or was disposed.
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getFreePage(0, getRequestParam())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onLoadStart)
                .subscribe(result -> {
                    // An answer the server marks unsuccessful is thrown with its message rather
                    // than shown.
                    if (!result.isSuccess()) {
                        throw new Exception(result.getMessage());
                    }
                    List<ListItem> items = buildItems(result.getValue());
                    setData(items);
                    // A successful answer with no modules, or only modules without books, ends up
                    // here as the empty view.
                    if (items.isEmpty()) {
                        stateLayout.showEmpty();
                    } else {
                        stateLayout.showContent();
                    }
                }, error -> {
                    Logger.e(tag, "load free page", error);
                    stateLayout.showError();
                }));
    }

    private List<ListItem> buildItems(List<HomePageBean> pages) {
        List<ListItem> items = new ArrayList<>();
        // A null page list is treated as empty, and each page's modules are appended in order.
        for (HomePageBean page : pages == null ? new ArrayList<HomePageBean>() : pages) {
            items.addAll(BookItemFactory.createItems(page, "free"));
        }
        return items;
    }
}
