/*
 * Settings list that shows either the main entries or, on a sub-page, a single remove-account
 * entry. The start helpers launch TitleActivity with a sub_setting extra of 0 or 1; initData reads
 * sub_setting from the fragment arguments. loadItems then builds the matching NextItem list on an
 * io thread and sets it on the adapter on the main thread. Each NextItem type number selects a
 * click action in handleItemClick. The account security entry (type 4) reopens this screen as the
 * sub-page, whose remove-account entry (type 5) starts a request with code 100; an OK result for
 * it finishes the host activity.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.AccountException;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.account.RequestRemoveAccountFragment;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.device.DeviceInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 设置
 */

public class SettingFragment extends BaseListFragment {

    /**
     * 0 for the main list, 1 for the remove-account sub-page; loadItems treats any value other
     * than 1 like 0.
     */
    private int subSetting;

    public static void startSettingPage(Context context, String title) {
        startSettingActivity(context, title, 0);
    }

    public static void startSettingSubPage(Context context, String title) {
        startSettingActivity(context, title, 1);
    }

    /**
     * Both public starters go through here; only the sub_setting value differs.
     */
    private static void startSettingActivity(Context context, String title, int subSetting) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "setting");
        intent.putExtra("sub_setting", subSetting);
        context.startActivity(intent);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ViewHolderRegistry.getInstance().register(NextItem.class, R.layout.zx_item_setting_next, NextViewHolder.class);
        ViewHolderRegistry.getInstance().register(SwitchItem.class, R.layout.zx_item_switch, SwitchViewHolder.class);
        StatTracker2.trackPage("setting");
        // Top padding of 8dp, converted to pixels for the current screen density.
        getRecyclerView().setPadding(0, DeviceUtils.dip2px(getContext(), 8.0F), 0, 0);
    }

    @Override
    public void initData() {
        Bundle extras = getArguments();
        // Missing arguments count as the main list, and a missing key also yields 0 from
        // Bundle.getInt.
        subSetting = extras == null ? 0 : extras.getInt("sub_setting");

        if (subSetting == 1) {
            // On the sub-page only, a warning toast appears as the page opens.
            showToast(ResourceUtils.getString(R.string.zx_remove_account_warning));
        }

        getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object item, int position) {
                // Only NextItem rows react here; events from other row types are ignored.
                if (item instanceof NextItem){
                    handleItemClick((NextItem) item);
                }
            }
        });

        loadItems();
    }

    private void handleItemClick(NextItem item) {
        // Type numbers come from loadMainItems and loadRemoveAccountItems; an unknown type does
        // nothing.
        switch (item.type) {
            case 0:
                AutoBuyFragment.start(mActivity, ResourceUtils.getString(R.string.zx_auto_buy));
                break;
            case 1:
                NotificationFragment.start(mActivity, ResourceUtils.getString(R.string.zx_update_notification));
                break;
            case 2:
                StartPageFragment.start(mActivity, ResourceUtils.getString(R.string.zx_change_start_page));
                break;
            case 3:
                openExchangePage();
                break;
            case 4:
                // Reopens this screen as the sub-page, reusing the clicked row's title as the page
                // title.
                startSettingSubPage(getContext(), item.title);
                break;
            case 5:
                openRemoveAccount();
                break;
        }
    }

    private void openRemoveAccount() {
        // Request code 100 is the one onActivityResult checks.
        RequestRemoveAccountFragment.start(this, ResourceUtils.getString(R.string.zx_remove_account), 100);
    }

    private void openExchangePage() {
        addDisposable(UserManager.getInstance().ensureLoginForUserId(getContext())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(userId -> {
                    // A returned id of -1 counts as no login: the page is not opened and an
                    // AccountException is thrown instead.
                    if (userId != -1L){
                        WebViewActivity.startWithTitle(getContext(), "https://res.example/cbook_h5/redeem/pages/index.html", getString(R.string.zx_exchange));
                    } else {
                        throw new AccountException("login failed");
                    }
                }, error -> {
                    // Errors are only logged as warnings.
                    Logger.w(tag, error);
                }));
    }

    private void loadItems(){
        Callable<List> loadItemsTask;
        // Chooses the list builder from subSetting; either one runs inside the Callable on an io
        // thread.
        if (subSetting != 1) {
            loadItemsTask = () -> loadMainItems();
        } else {
            loadItemsTask = () -> loadRemoveAccountItems();
        }
        addDisposable(Observable.fromCallable(loadItemsTask)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    // Replaces all rows at once, then redraws.
                    getAdapter().setItems(list);
                    getAdapter().notifyDataSetChanged();
                }, error -> {
                    Logger.w(tag, error);
                }));
    }

    private ArrayList<NextItem> loadRemoveAccountItems() {
        ArrayList<NextItem> items = new ArrayList<>();
        // The sub-page has this single type 5 entry.
        items.add(new NextItem(5, getString(R.string.zx_remove_account), true));
        return items;
    }

    private ArrayList<NextItem> loadMainItems() {
        ArrayList<NextItem> items = new ArrayList<>();
        // Types 0 to 2 are always in the main list.
        items.add(new NextItem(0, ResourceUtils.getString(R.string.zx_auto_buy), true));
        items.add(new NextItem(1, ResourceUtils.getString(R.string.zx_update_notification), true));
        items.add(new NextItem(2, getString(R.string.zx_default_start_page), true));

        // The device model decides part of the exchange entry's visibility; an empty model skips
        // the list check, leaving the flag false.
        String flymeModel = DeviceInfo.getModel();
        Logger.d(tag, "getFlymeModel : " + flymeModel);
        boolean isFlyme = false;
        if (!TextUtils.isEmpty(flymeModel)) {
            String exchangeModelList = Config.EXCHANGE_SHOW_MODEL_LIST.getValue();
            // The config value is a comma-separated list, and an entry matches if it contains the
            // model as a substring; model "M6" matches both "M6" and "M6 Note".
            String[] split = exchangeModelList.split(",");
            for (String needModel : split) {
                if (needModel.contains(flymeModel)) {
                    isFlyme = true;
                }
            }
        }
        // By De Morgan this equals exchangeEnabled && isFlyme.
        boolean isShowExchange = !(!BuildFlags.exchangeEnabled || !isFlyme);

        // The exchange entry (type 3) is added if the channel check passes or isShowExchange
        // holds.
        if (ChannelUtil.isMeizuZg() || isShowExchange){
            items.add(new NextItem(3, ResourceUtils.getString(R.string.zx_exchange), true));
        }
        // Account security (type 4) is added only when the user id is not -1.
        if (UserManager.getInstance().getUserId() != -1L) {
            items.add(new NextItem(4, getString(R.string.zx_account_security), true));
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the remove-account request closes the host activity; other
        // results leave the page open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
