/*
 * Shows a dimmed, dialog-style payment screen. A caller launches it with a price, plan, package
 * and credit amounts, plus a JSON list of payment channel codes, and the screen lists those
 * channels so the user can pick one. Pressing pay sends the selected channel through a throttled
 * stream to startRecharge, which builds a RechargeParam and hands it to RechargeHelper. After that
 * the screen either closes, or, when bindAccount is set, checks off the main thread whether the
 * current user is an unbound guest and offers account binding before closing. Every way of leaving
 * without paying goes through a confirmation dialog that records the reason.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.DividerDecoration;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RechargeActivity extends BaseActivity {
    private static final String TAG = "RechargeActivity";
    @BindView(R.id.listview)
    RecyclerView mListview;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    ItemAdapter adapter;

    private LoadingDialog loadingDialog;
    private Dialog exitDialog;
    /**
     * Price in cents as passed to start; a value of zero or less leaves the price label as the
     * layout has it.
     */
    private int payAmount;
    private long rechargePlanId;
    private long packageId;
    private int credits;
    private int creditsGift;
    private String title;
    private int windowId;
    private TextView titleView;
    private RechargeHelper mTask;
    /**
     * Captured when the pay stream is subscribed in initData; onViewClicked pushes the chosen item
     * through it, so it is null until initData has run.
     */
    private ObservableEmitter<RechargeItem> mEmitter;
    /**
     * When true (the default if the extra is absent), a finished recharge leads to the
     * guest-binding check instead of closing at once.
     */
    private boolean bindAccount;

    /**
     * @param payAmount    支付的金额(单位:分)
     * @param rechargePlanId 充值计划id
     * @param packageId    商品套餐id
     * @param credits      购买的书币数
     * @param creditsGift  赠送的书币数
     * @param windowId     充值计划显示的窗口
     */
    public static void start(Activity activity, int payAmount, long rechargePlanId, long packageId, int credits,
                             int creditsGift, String title, int windowId, String channelJson, boolean bindAccount) {
        // The extra keys here must match those read back in initData. The JSON list under
        // json_string becomes the channel rows, and the result returns to the caller under request
        // code 1000.
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("rechargePlanId", rechargePlanId);
        intent.putExtra("packageId", packageId);
        intent.putExtra("payAmount", payAmount);
        intent.putExtra("credits", credits);
        intent.putExtra("creditsGift", creditsGift);
        intent.putExtra("title", title);
        intent.putExtra("windowId", windowId);
        intent.putExtra("json_string", channelJson);
        intent.putExtra("bindAccount", bindAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Delegates to DialogActivity with a ready RechargeParam and passes the caller's request code
     * through unchanged.
     */
    public static void startDialog(Activity activity, RechargeParam param, int requestCode) {
        DialogActivity.startWithParam(activity, param, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background plus a 0.4 dim lets the previous screen show through darkened,
        // so the layout reads as a dialog.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.4f);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Maps RechargeItem to its row layout and view holder so that ItemAdapter can build rows
        // for the items set in addPayChannels.
        ViewHolderRegistry.getInstance().register(RechargeItem.class, R.layout.zx_item_recharge, RechargeViewHolder.class);
        DividerDecoration dividerDecoration = new DividerDecoration(this, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.zx_shelf_item_divider));
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.zx_distance_56), 0, getResources().getDimensionPixelSize(R.dimen.zx_distance_16), 0);
        dividerDecoration.setMode(1);
        mListview.addItemDecoration(dividerDecoration);
        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(this));
        // only the clicked item stays checked
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemClickListener.ItemEvent event, Object item, int position) {
                // Every row is cast to RechargeItem, so the adapter must hold only RechargeItem
                // rows; the full refresh also repaints the row that was checked before.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RechargeItem rechargeItem = (RechargeItem) adapter.getItem(i);
                    rechargeItem.selected = position == i;
                }
                adapter.notifyDataSetChanged();
            }
        });
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        // Reads back the extras written by start, with zero defaults. It relies on titleView and
        // the adapter already existing from initViews.
        payAmount = getIntent().getIntExtra("payAmount", 0);
        rechargePlanId = getIntent().getLongExtra("rechargePlanId", 0L);
        packageId = getIntent().getLongExtra("packageId", 0);
        credits = getIntent().getIntExtra("credits", 0);
        creditsGift = getIntent().getIntExtra("creditsGift", 0);
        title = getIntent().getStringExtra("title");
        windowId = getIntent().getIntExtra("windowId", 0);
        bindAccount = getIntent().getBooleanExtra("bindAccount", true);
        // A missing or empty title falls back to the default recharge title.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.zx_recharge_title);
        }
        titleView.setText(title);

        if (payAmount > 0) {
            // Cents to yuan as a double: 1999 becomes 19.99 and shows as "19.99元", while 2000
            // shows as "20.0元" because of how a double prints.
            double amount = payAmount / 100D;
            mTvPrice.setText(amount + "元");
        }

        // The value is a JSON string array such as ["alipay","wxpay"]; a missing string, or a null
        // or empty parse result, adds no rows.
        String jsonString = getIntent().getStringExtra("json_string");
        if (!TextUtils.isEmpty(jsonString)) {
            List<String> channels = JsonUtil.fromJson(jsonString, new TypeToken<List<String>>() {
            }.getType());
            if (channels != null && !channels.isEmpty()) {
                addPayChannels(channels);
            }
        }

        // pay clicks are pushed through this emitter, 800 ms apart at most
        addDisposable(Observable.create(new io.reactivex.ObservableOnSubscribe<RechargeItem>() {
            @Override
            public void subscribe(ObservableEmitter<RechargeItem> emitter) throws Exception {
                mEmitter = emitter;
            }
        }).throttleFirst(800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RechargeItem>() {
                    @Override
                    public void accept(RechargeItem rechargeItem) throws Exception {
                        // Runs on the main thread because startRecharge shows the loading dialog;
                        // a quick double tap on pay reaches here only once.
                        startRecharge(rechargeItem);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the stream, and later onNext calls on the emitter are
                        // dropped.
                        Logger.e(TAG, "init recharge exception : " + throwable);
                    }
                }));
    }


    /**
     * Turns channel codes into rows. With ["alipay","wxpay"] and wx as default, both rows appear
     * and wxpay is the checked one; without wx as default only alipay appears, and it is checked.
     * Any other code still becomes a row with icon -1, empty labels, unchecked and not installed.
     */
    private void addPayChannels(List<String> result) {
        List<RechargeItem> items = new ArrayList<>();
        for (String payChannel : result) {
            int resId = -1;
            String channelName = "";
            String packageName = "";
            boolean checked = false;
            String title = "";
            boolean isInstalled = false;
            switch (payChannel) {
                case "alipay":
                    channelName = "支付宝";
                    title = "支付宝支付";
                    resId = R.drawable.zx_ic_alipay;
                    // The installed flag drives the install prompt shown when pay is pressed.
                    isInstalled = PackageUtil.checkInstall(this, "com.eg.android.AlipayGphone");
                    packageName = "com.eg.android.AlipayGphone";
                    checked = !PayType.isWxDefault();
                    break;
                case "wxpay":
                    // Here continue skips the whole loop iteration, so no row is added for wxpay,
                    // not just an exit from the switch.
                    if (!PayType.isWxDefault()) {
                        continue;
                    }
                    channelName = "微信";
                    title = "微信支付";
                    resId = R.drawable.zx_ic_wechatpay;
                    isInstalled = PackageUtil.checkInstall(this, "com.tencent.mm");
                    packageName = "com.tencent.mm";
                    checked = true;
                    break;
            }

            RechargeItem item = new RechargeItem(payChannel, resId, title, channelName, checked, isInstalled, packageName);
            items.add(item);
        }
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Map<String, String> extJson = new HashMap<>();
        extJson.put("error_message", "back");
        showExitDialog(extJson);
    }

    @OnClick({R.id.empty_view, R.id.img_close, R.id.tv_pay
    })

    public void onViewClicked(View view) {
        // All three bound views arrive here; the two dismiss paths differ only in the reason
        // string sent to tracking.
        int id = view.getId();
        if (id == R.id.empty_view) {
            Map<String, String> extJson = new HashMap<>();
            extJson.put("error_message", "cancel");
            showExitDialog(extJson);
        } else if (id == R.id.img_close) {
            Map<String, String> extJson = new HashMap<>();
            extJson.put("error_message", "close");
            showExitDialog(extJson);
        } else if (id == R.id.tv_pay) {
            int choice = 0;
            // Scans for the checked row. A checked row whose app is not installed shows a prompt
            // naming its label and stops without paying; otherwise the item goes to the throttled
            // emitter. choice ends as the last checked index, or stays 0 when nothing is checked.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RechargeItem item = (RechargeItem) adapter.getItem(i);
                if (item.selected) {
                    if (!item.installed) {
                        new AlertDialogs.AlertDialogBuilder(this)
                                .setMessage("请先安装" + item.label)
                                .setNegativeText("确定")
                                .setNegativeTextColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                                .setOnClickListener((dialog, which) -> dialog.dismiss())
                                .create().showDialog();
                        return;
                    }
                    mEmitter.onNext(item);
                    choice = i;
                }
            }
            Logger.d(TAG, "choice = " + choice);
        }
    }

    public void showExitDialog(Map<String, String> extJson) {
        // Builds a new dialog on each call and keeps only the latest one in exitDialog for
        // onDestroy. Confirm records recharge_cancel with the given reason map and then finishes;
        // cancel only dismisses.
        exitDialog = new AlertDialogs.AlertDialogBuilder(this)
                .setMessage(R.string.zx_exit_recharge)
                .setNegativeText(R.string.zx_cancel)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeTextColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                .setPositiveTextColor(ResourceUtils.getColor(R.color.zx_theme_color))
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case Dialog.BUTTON_POSITIVE:
                            StatTracker2.track("recharge_cancel", "recharge_dialog", extJson);
                            finish();
                            dialog.dismiss();
                            break;
                    }
                })
                .show();
    }

    private void startRecharge(RechargeItem rechargeItem) {
        // Logs the item as JSON, then shows the loading dialog, which is also handed to
        // RechargeHelper so it can manage it during the recharge.
        Logger.i(TAG, "recharge() called with: rechargeItem = [" + new Gson().toJson(rechargeItem) + "]");
        loadingDialog.show(R.string.zx_loading_to_load);
        // The channel code, such as "alipay", is mapped to a PayType and is also passed raw; the
        // plan, package, amount and credit values come unchanged from the intent extras.
        PayType payType = PayType.fromChannelName(rechargeItem.payType);
        RechargeParam param = new RechargeParam(payType, rechargeItem.payType, rechargePlanId, packageId, payAmount, credits, creditsGift, windowId);
        // A fresh helper for each recharge replaces mTask, so onDestroy disposes only the latest
        // one.
        mTask = new RechargeHelper(this);
        // The callback given to recharge decides the ending: with bindAccount the guest check runs
        // and finishes the screen itself, otherwise the screen finishes directly.
        mTask.recharge(param, loadingDialog, false, () -> {
            if (bindAccount) {
                checkFirstChargeBind();
            } else {
                finish();
            }
        });
    }

    private void checkFirstChargeBind() {
        // The user lookup runs on an io thread and the result comes back on the main thread.
        // needBind is true only for a current user who has a guest account and no bound account.
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        User currentUser = UserManager.getInstance().getCurrentUser();
                        boolean isGuestAccount = GuestManager.getInstance().hasGuestAccount(currentUser.id);
                        boolean hasBindAccount = GuestManager.getInstance().hasBindAccount(currentUser);
                        return isGuestAccount && !hasBindAccount;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean needBind) throws Exception {
                        if (needBind) {
                            //提示绑定账号
                            FirstChargeTipBindAccountActivity.start(RechargeActivity.this);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, throwable);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the activity window; mTask is
        // disposed as well.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (mTask != null) {
            mTask.dispose();
        }
    }

    @Override
    public boolean isTranslucentStatusBar() {
        // Returns false, so the base class does not treat this screen as having a translucent
        // status bar.
        return false;
    }
}
