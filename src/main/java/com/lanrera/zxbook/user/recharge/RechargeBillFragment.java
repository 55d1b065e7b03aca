/*
 * Loads the user's recharge bills with a single request and shows them as a list that ends with an
 * explanatory footer row. initData puts up the loading state, fetches on an IO thread and builds
 * RechargeBillItem rows on the main thread. It then shows an empty message, an error state or the
 * filled list. The error state's retry button calls initData again.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.choiceness.FooterItem;
import com.lanrera.zxbook.book.choiceness.FooterViewHolder;
import com.lanrera.zxbook.user.account.UserService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */

public class RechargeBillFragment extends BaseListFragment {

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The recharge rows reuse the common bill row layout. The footer item needs its own
        // registration because it is added as an ordinary list item.
        ViewHolderRegistry.getInstance().register(RechargeBillItem.class, R.layout.zx_item_coins_bill, RechargeBillViewHolder.class);
        ViewHolderRegistry.getInstance().register(FooterItem.class, R.layout.zx_footer_choiceneess_view, FooterViewHolder.class);
        // A retry reloads everything, because this list is fetched in one request.
        stateLayout.setOnRetryClickListener(() -> {
            initData();
        });
    }

    @Override
    public void initData() {
        // Hides any leftover empty or error view so that only the loading indicator shows while
        // the request runs.
        stateLayout.hideState();
        stateLayout.showLoading();
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class)
                .getRechargeBill()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<BillBean>>>) bean -> {
                    if (!bean.isSuccess()) {
                        // Throws on a server-reported failure so that the error consumer handles
                        // it.
                        throw new Exception(bean.getMessage());
                    }
                    List<ListItem> itemList = new ArrayList<>();
                    for (BillBean billBean : bean.getValue()) {
                        itemList.add(new RechargeBillItem(billBean.title, billBean.amount, billBean.time));
                    }
                    // No bills means the empty message is shown, and neither rows nor a footer are
                    // added.
                    if (itemList.isEmpty()) {
                        stateLayout.showEmpty("没有找到充值记录");
                    } else {
                        stateLayout.hideState();
                        getAdapter().addItems(itemList);
                        // Added last so it follows every bill row, telling the user only the last
                        // three months are listed.
                        getAdapter().add(new FooterItem("以上为最近三个月以内的充值记录"));
                        getAdapter().notifyDataSetChanged();
                    }
                }, error -> {
                    // Logs the cause, then switches to the error view whose retry button reruns
                    // initData.
                    Logger.e(tag, "init data exception : " + error);
                    stateLayout.showError();
                }));
    }
}
