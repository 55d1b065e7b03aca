package com.lanrera.zxbook.book.free;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.c.GridItem;
import com.lanrera.zxbook.book.list.c.GridItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The free (免费) tab: the books of the server's free page, three a row; a book opens its detail
 * page, a module item with its own link opens that.
 */
public class ColumnBookModel extends BaseListFragment {

    @Override
    public void initViews(View view) {
        ViewHolderRegistry.getInstance().register(GridItem.class, R.layout.zx_item_free_book, GridItemViewHolder.class);
        super.initViews(view);
        StatTracker2.trackPage("free");
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void initData() {
        stateLayout.showLoading();
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getFreePage(0, getRequestParam())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onLoadStart)
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        throw new Exception(result.getMessage());
                    }
                    List<ListItem> items = buildItems(result.getValue());
                    setData(items);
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
        String bookLink = "lanrera://" + getContext().getPackageName() + "/bookdetail?bookId=";
        for (HomePageBean page : pages == null ? new ArrayList<HomePageBean>() : pages) {
            for (HomePageBean.ModuleBean module : page.modules == null ? new ArrayList<HomePageBean.ModuleBean>() : page.modules) {
                if (module.items == null) {
                    continue;
                }
                for (HomePageBean.ModuleBean.ItemsBean book : module.items) {
                    GridItem item = new GridItem();
                    item.title = TextUtils.isEmpty(book.name) ? book.title : book.name;
                    item.imageUrl = TextUtils.isEmpty(book.coverUrl) ? book.imgUrl : book.coverUrl;
                    item.linkUrl = TextUtils.isEmpty(book.linkUrl) ? bookLink + book.bookId : book.linkUrl;
                    item.stat = new ListStat(book.bookId, item.title, items.size(), "free", module.type);
                    items.add(item);
                }
            }
        }
        return items;
    }
}
