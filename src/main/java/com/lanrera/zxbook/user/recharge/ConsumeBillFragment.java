/*
 * Shows the user's consumption bills as a paged list that grows as the user scrolls. The adapter's
 * load listener, the footer's retry status and the error-screen retry button all call loadBills
 * with the shared offset field. loadBills advances offset before it sends the request and moves it
 * back when the request fails, so a retry asks for the same page again. Each successful response
 * is appended. The list ends when a page comes back shorter than pageSize. An empty first page, or
 * a failed first page, swaps the list for a full-screen state.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.LoadListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.view.EndTextFooter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */

public class ConsumeBillFragment extends BaseListFragment {
    /**
     * Wraps the base list adapter so a footer and a load-more listener can be attached. It is
     * created in initViews, so loadBills must not run before initViews.
     */
    private ArchAdapter adapter;
    /**
     * Start index of the next page to request. For example, loadBills(0, 25) sets it to 25 right
     * away, and a failure sets it back to 0.
     */
    private int offset = 0;
    private int pageSize = 25;

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        RecyclerView recyclerView = getRecyclerView();
        adapter = new ArchAdapter(getAdapter());
        recyclerView.setAdapter(adapter);
        // Maps ConsumeBillItem to its layout and view holder; this must be registered before any
        // bill item is bound.
        ViewHolderRegistry.getInstance().register(ConsumeBillItem.class, R.layout.zx_item_coins_bill, ConsumeBillViewHolder.class);
        EndTextFooter footer = new EndTextFooter(mActivity);
        // Footer text telling the user the list only covers the last three months.
        footer.setEndText("以上为最近三个月以内的消费记录");
        adapter.addFooter(footer);
        adapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadMore() {
                // Passes the current offset as the start index; loadBills then advances offset
                // past this page.
                loadBills(offset, pageSize);
            }

            @Override
            public void onLoadStateChanged(int status) {
                // retry the page when the footer reports status 2
                if (status == 2) {
                    adapter.resetLoading();
                    // The error handler has already moved offset back, so this asks for the failed
                    // page again.
                    loadBills(offset, pageSize);
                }
            }
        });
        // The full-screen retry reloads from offset, which is 0 once a first-page failure has been
        // rolled back.
        stateLayout.setOnRetryClickListener(() -> {
            adapter.resetLoading();
            loadBills(offset, pageSize);
        });
    }

    void loadBills(int start, int size) {
        // The start argument was read before this increment, so the request still uses the old
        // index while offset already points at the following page.
        offset += pageSize;
        stateLayout.hideState();
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class)
                .getConsumeBill(start, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<BillBean>>>) bean -> {
                    if (!bean.isSuccess()) {
                        // A server-side failure is thrown so that it reaches the error consumer
                        // below, like a network error.
                        throw new Exception(bean.getMessage());
                    }
                    List<BillBean> list = bean.getValue();
                    List<ListItem> itemList = new ArrayList<>();
                    // Every bill becomes a ConsumeBillItem with its title, amount and time,
                    // appended after the items already shown.
                    for (BillBean billBean : bean.getValue()) {
                        itemList.add(new ConsumeBillItem(billBean.title, billBean.amount, billBean.time));
                    }
                    adapter.getItemAdapter().addItems(itemList);
                    adapter.notifyDataSetChanged();
                    // A short page means the server has no more rows. For example, 10 bills with a
                    // page size of 25 stops further loading.
                    if (list.size() < pageSize) {
                        adapter.showNoMore();
                    }
                    // Only a first page (start 0) with no bills counts as having no records. An
                    // empty later page just ends the list.
                    if (list.isEmpty() && start == 0) {
                        adapter.hideFooter();
                        adapter.hideHeader();
                        stateLayout.showEmpty("没有找到消费记录");
                    }
                }, error -> {
                    Logger.e(tag, "loadPage exception : " + error);
                    // Undoes the advance made in loadBills. For example, a failed second page
                    // takes offset from 50 back to 25, and the guard keeps it from going below 0.
                    if (offset >= pageSize) {
                        offset -= pageSize;
                    }
                    // Zero here means the first page failed, so there is nothing to keep on screen
                    // and the whole list gives way to the error state. Later failures show an
                    // inline load error instead.
                    if (offset == 0) {
                        adapter.hideFooter();
                        adapter.hideHeader();
                        stateLayout.showError();
                    } else {
                        adapter.showLoadError();
                    }
                }));
    }
}
