package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatHelper;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.ResultCallback;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserCoinsActivity extends SwipeBackActivity implements ItemClickListener, ResultCallback {

    private ItemAdapter adapter;
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.user_coin_list)
    RecyclerView mUserCoinList;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCoinsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_coins;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //注册item对应的viewholder
        ViewHolderRegistry.getInstance().register(UserCoinHeaderItem.class, R.layout.zx_header_user_coins, UserCoinHeaderViewHolder.class);
        // Both item types that loadCoins emits are registered before the adapter is created and
        // attached.
        ViewHolderRegistry.getInstance().register(CoinDetailItem.class, R.layout.zx_item_user_coins, UserCoinItemDetailViewHolder.class);

        adapter = new ItemAdapter();
        adapter.setItemClickListener(this);
        mUserCoinList.setAdapter(adapter);
        mUserCoinList.setLayoutManager(new LinearLayoutManager(this));
        mUserCoinList.setPadding(0, 0, 0, DeviceUtils.dip2px(this, 40));

        mTitleView.setTitle("我的书币");
        mTitleView.setBackListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });
        StatHelper.trackPage("user_coins");
        // Paired with the removal in onDestroy; without it the PurchaseManager instance would keep
        // calling a destroyed activity.
        PurchaseManager.getInstance().addResultListener(this);
    }

    @Override
    public void initData() {
        // Rebuilds the whole list: detail rows from the server, then the balance header from
        // PurchaseManager at index 0 when available. Null entries are skipped; a null value list
        // throws and lands in the error handler.
        addDisposable(ApiServiceFactory.getInstance().create(UserService.class).getCreditsDetail()
                .subscribeOn(Schedulers.io())
                .map(resultBean -> {
                    List<Object> items = new ArrayList<>();
                    for (CoinsDetailBean itemBean : resultBean.getValue()) {
                        if (itemBean == null) continue;
                        items.add(new CoinDetailItem(itemBean.amount, itemBean.source, itemBean.tip, itemBean.style));
                    }
                    long uid = UserManager.getInstance().getUserId();
                    CreditsBean creditsBean = PurchaseManager.getInstance().getUserCoins(uid);
                    //书币头部，包括我的余额，临期余额
                    if(creditsBean != null){
                        // Inserted at index 0 so the header always precedes the detail rows; with
                        // no credits returned the list has no header.
                        items.add(0, new UserCoinHeaderItem(creditsBean.totalAmount, creditsBean.expireSoonAmount));
                    }
                    return items;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
               // Clears before adding so a reload after a recharge replaces rows instead of
               // appending them.
               adapter.clearItems();
               adapter.addItems(items);
               adapter.notifyDataSetChanged();
                }, error ->{
                    Logger.e(tag,"initData exception : " + error);
                    ToastUtil.showShort("获取我的书币失败");
                    // Existing rows are kept on failure; only a redraw is requested.
                    adapter.notifyDataSetChanged();
                }
         ));

    }

    /**
     * One handler serves both icons; dispatch is by view id.
     */
    @OnClick({R.id.iv_credit_about,R.id.iv_coin_bill})
    public void onViewClicked(View view){
        int id = view.getId();
        if(id == R.id.iv_credit_about){ //点击了关于书币
            WebViewActivity.startWithTitle(this, Config.CREDIT_ABOUT_URL.getValue(),"书币详情");
            StatHelper.trackPage("credit_about");
            StatHelper.trackEvent("credit_about_click","user_coins");
        }else if(id == R.id.iv_coin_bill){ //点击了书币账单
            CoinBillActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.getInstance().removeResultListener(this);
    }
    @Override
    public void onResult(int code) {
        Logger.d(tag,"UserCoinsActivity---onResult() called with: code = [" + code + "]");
        // 1 is the success code that RechargePlanPresenter passes to notifyResult after a recharge
        // completes.
        if (code == 1) {
            initData(); //充值成功后刷新书币
        }
    }

    @Override
    public void onItemClick(ItemEvent event, Object item, int position) {
        // Any other event is ignored.
        if (event == ItemEvent.TO_RECHARGE_VIEW) {
            RechargePlanActivity.startActivityForResult(this, 4, "normal");
        }
    }
}
