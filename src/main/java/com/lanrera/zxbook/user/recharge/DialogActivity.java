/*
 * Runs a recharge behind a loading dialog and reports the outcome to its caller and to
 * PurchaseManager. The static starters pack plan, amount and coin values into intent extras, or
 * put a single RechargeParam into the intent. initData then picks a path. A RechargeParam goes to
 * RechargeHelper. On Huawei or Vivo builds, the "recharge_list" type pays directly. Other builds
 * fetch the allowed pay types and open RechargeActivity, whose result comes back through
 * onActivityResult. The direct-pay, pay-type failure and activity-result paths end in finish,
 * which hands the resultCode field to PurchaseManager.notifyResult for "recharge_list". For that
 * reason resultCode must be set before finish runs.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.utils.UpdateChecker;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DialogActivity extends BaseActivity{
    /**
     * Set from the "type" extra. Only "recharge_list" selects a payment path and enables the
     * notifyResult call in finish.
     */
    private String type;
    /**
     * Created and shown in initViews. Each outcome dismisses it, and finish dismisses it again;
     * the null check in finish covers an instance that was never built.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created only on the RechargeParam path; onDestroy disposes it when present.
     */
    private RechargeHelper payPresenter;
    // 1: 充值成功, -1: 充值失败, 0: 未完成
    private int resultCode = 0;

    /**
     * 发起一个充值
     */
    public static void startRechargeWithWindow(Activity activity, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, int requestCode) {
        // Passes windowId 0 and no title, keeping the caller's requestCode.
        startRechargeWithResult(activity,payAmount,planId,firstRechargePlanId,credits,creditsGift,0,requestCode);
    }
    
    /**
     * 指定金额 发起一个充值
     * @param windowId 充值窗口id
     */
    public static void startRechargeWithResult(Activity activity, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, int windowId, int requestCode) {
        startRechargeDialog(activity,payAmount,planId,firstRechargePlanId,credits,creditsGift,null,windowId,requestCode);
    }

    /**
     * 指定金额 发起一个充值
     */
    public static void startRechargeForTitle(Activity activity, int payAmount, int credits, String title) {
        // Uses zero for both plan ids and zero gift coins.
        startRechargeWithTitle(activity,payAmount,0,0,credits,0,title);
    }
    
    /**
     * 指定金额 发起一个充值
     * @param payAmount 充值金额
     * @param credits coin充值金额
     * @param title 充值展示标题
     */
    public static void startRechargeWithTitle(Activity activity, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, String title) {
        // Always passes windowId 0 and the fixed request code 1000.
        startRechargeDialog(activity,payAmount,planId,firstRechargePlanId,credits,creditsGift,title,0, 1000);
    }

    /**
     * Does nothing while UpdateChecker reports blocking. Otherwise it starts this activity for a
     * result with the "recharge_list" type, so initData takes the payment branch. Note that
     * firstRechargePlanId travels under the "packageId" key.
     */
    public static void startRechargeDialog(Activity activity, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, String title, int windowId, int requestCode) {

        if (UpdateChecker.getInstance().isBlocking()) {
            return;
        }


        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("rechargePlanId", planId);
        intent.putExtra("packageId", firstRechargePlanId);
        intent.putExtra("payAmount", payAmount);
        intent.putExtra("credits", credits);
        intent.putExtra("creditsGift", creditsGift);
        intent.putExtra("windowId", windowId);
        intent.putExtra("title", title);
        intent.putExtra("type", "recharge_list");
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * @param bindAccount 是否绑定account
     */
    public static void showRechargeDialog(Context context, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, String title, boolean bindAccount) {
        // Unlike startRechargeDialog, this path uses startActivity, so no result returns to the
        // caller. The outcome is reported only through PurchaseManager.notifyResult.
        launchRechargeDialog(context,payAmount,planId,firstRechargePlanId,credits,creditsGift,title,bindAccount);
    }

    /**
     * 使用参数启动充值页面
     */
    static void startWithParam(Activity activity, RechargeParam param, int requestCode) {
        // No "type" extra is set, so initData stops after the RechargeParam branch and finish does
        // not call notifyResult.
        Intent intent = new Intent(activity,DialogActivity.class);
        intent.putExtra("recharge_param",param);
        
        // If this activity already exists in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Sets the same extras as startRechargeDialog plus bindAccount, but no windowId, so
     * loadPayType later reads windowId as 0.
     */
    private static void launchRechargeDialog(Context context, int payAmount, long planId, long firstRechargePlanId, int credits, int creditsGift, String title, boolean bindAccount) {
        if (UpdateChecker.getInstance().isBlocking()) {
            return;
        }
        
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("rechargePlanId", planId);
        intent.putExtra("packageId", firstRechargePlanId);
        intent.putExtra("payAmount", payAmount);
        intent.putExtra("credits", credits);
        intent.putExtra("creditsGift", creditsGift);
        intent.putExtra("title", title);
        intent.putExtra("bindAccount", bindAccount);
        intent.putExtra("type", "recharge_list");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the only visible UI is the loading dialog from initViews.
        return 0;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(this);
        // Shown as soon as the views are set up. Each recharge path later dismisses it, and the
        // RechargeParam path passes it to RechargeHelper.recharge.
        loadingDialog.show(R.string.zx_loading_to_load);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();

        //1.使用充值参数
        if (intent != null) {
            // Steps 1 and 2 are not exclusive. An intent that carries only recharge_param returns
            // at the empty-type check below.
            Serializable serializableExtra=intent.getSerializableExtra("recharge_param");
            if (serializableExtra != null) {
                RechargeParam param= (RechargeParam) serializableExtra;
                payPresenter = new RechargeHelper(this);
                payPresenter.recharge(param,loadingDialog,true,null);
            }
        }

        //2.使用普通参数
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) {
            return;
        }
        type = intent.getStringExtra("type");
        // Only "recharge_list" triggers a payment.
        switch (type) {
            case "recharge_list":
                // Huawei and Vivo builds pay at once through PurchaseManager with a fixed PayType.
                // Any other build first asks the server which pay types are offered.
                if (BuildFlags.IS_HUAWEI) {
                    int payAmount = intent.getIntExtra("payAmount", 0);
                    //直接调华为充值
                    rechargeHw("",intent.getLongExtra("rechargePlanId",0),intent.getLongExtra("packageId",0),payAmount, intent.getIntExtra("credits", 0), intent.getIntExtra("creditsGift", 0));
                } else if (BuildFlags.IS_VIVO){
                    int payAmount = intent.getIntExtra("payAmount", 0);
                    //直接调用Vivo充值
                    rechargeVivo("vivo_pay",intent.getLongExtra("rechargePlanId",0),intent.getLongExtra("packageId",0),payAmount, intent.getIntExtra("credits", 0), intent.getIntExtra("creditsGift", 0));
                } else {
                    loadPayType(intent);
                }
                break;
        }
    }

    private void rechargeVivo(String title, long planId, long firstRechargePlanId, final int payAmount, final int credits, final int creditsGift) {
        final PayType payType = PayType.VIVO;
        RechargeParam param = new RechargeParam(payType,title,planId,firstRechargePlanId,payAmount,credits,creditsGift);
        // PurchaseManager.recharge emits its outcome as a Boolean. The callbacks are moved to the
        // main thread because they touch the dialog and finish the activity.
        Disposable disposable = PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(tag,"rechargeVivo success");
                        Map<String,String> trackerData = new HashMap<>();
                        trackerData.put( "pay_type", payType.toString());
                        StatTracker2.trackEvent("recharge_success","recharge_dialog",trackerData);

                        // Returns the paid amount and credited coins to the caller under result
                        // code 1001. resultCode is set to 1 before finish, so notifyResult reports
                        // success.
                        Intent intent = new Intent();
                        intent.putExtra("payAmount",payAmount);
                        intent.putExtra("credits",credits);
                        intent.putExtra("creditsGift",creditsGift);
                        ToastUtil.showShort("");
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        resultCode = 1;
                        DialogActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag,"rechargeVivo exception : " + throwable);

                        Map<String,String> trackerData = new HashMap<>();
                        // The message may be null for exceptions built without one; HashMap
                        // accepts a null value.
                        trackerData.put( "error_message", throwable.getMessage());
                        trackerData.put( "pay_type", payType.toString());
                        StatTracker2.trackEvent("recharge_error","recharge_dialog",trackerData);

                        loadingDialog.dismiss();
                        ToastUtil.showShort("");
                        // A failure returns result code 1002 with no data and records -1 for
                        // notifyResult.
                        setResult(1002);
                        resultCode = -1;
                        DialogActivity.this.finish();
                    }
                });
        // Handed to the base activity's addDisposable so the subscription is tracked with this
        // activity.
        addDisposable(disposable);
    }

    /**
     * Follows the same flow as rechargeVivo but uses PayType.HW and the title from initData, which
     * is empty. Success returns 1001 with the amounts; failure returns 1002.
     */
    private void rechargeHw(String title, long planId, long firstRechargePlanId, final int payAmount, final int credits, final int creditsGift) {
        final PayType payType = PayType.HW;
        RechargeParam param = new RechargeParam(payType,title,planId,firstRechargePlanId,payAmount,credits,creditsGift);
        Disposable disposable = PurchaseManager.getInstance().recharge(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(tag,"rechargeHw success");
                        Map<String,String> trackerData = new HashMap<>();
                        trackerData.put( "pay_type", payType.toString());
                        StatTracker2.trackEvent("recharge_success","recharge_dialog",trackerData);

                        Intent intent = new Intent();
                        intent.putExtra("payAmount",payAmount);
                        intent.putExtra("credits",credits);
                        intent.putExtra("creditsGift",creditsGift);
                        ToastUtil.showShort("");
                        setResult(1001, intent);
                        loadingDialog.dismiss();
                        resultCode = 1;
                        DialogActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag,"rechargeHw exception : " + throwable);

                        Map<String,String> trackerData = new HashMap<>();
                        trackerData.put( "error_message", throwable.getMessage());
                        trackerData.put( "pay_type", payType.toString());
                        StatTracker2.trackEvent("recharge_error","recharge_dialog",trackerData);

                        loadingDialog.dismiss();
                        ToastUtil.showShort("");
                        setResult(1002);
                        resultCode = -1;
                        DialogActivity.this.finish();
                    }
                });
        addDisposable(disposable);
    }
    
    private void loadPayType(final Intent intent) {
        // Missing extras fall back to 0 or null, but bindAccount defaults to true. True is
        // therefore what a launch from startRechargeDialog sees, since that starter never sets the
        // extra.
        final int payAmount = intent.getIntExtra("payAmount", 0);
        final long planId = intent.getLongExtra("rechargePlanId", 0);
        final long packageId = intent.getLongExtra("packageId", 0);
        final int credits = intent.getIntExtra("credits", 0);
        final int creditsGift = intent.getIntExtra("creditsGift", 0);
        final int windowId = intent.getIntExtra("windowId", 0);
        final String title = intent.getStringExtra("title");
        final boolean bindAccount = intent.getBooleanExtra("bindAccount", true);
        // The request runs on the io scheduler, and its result is handled on the main thread.
        Disposable disposable = ApiServiceFactory.getInstance().create(UserService.class)
                .getPayType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<String>>>() {
                    @Override
                    public void accept(HttpResultBean<List<String>> resultBean) throws Exception {
                        Logger.d(tag,"accept() called with: resultBean = [" + resultBean + "]");
                        if (resultBean.isSuccess()) {
                            // The allowed pay type names are serialized into one JSON string so
                            // they can travel to RechargeActivity as a single value.
                            String payTypes = JsonUtil.toJson(resultBean.getValue());
                            openRechargeActivity(title, payAmount, credits, creditsGift, planId, packageId, windowId,payTypes,bindAccount);
                        } else {
                            // Throwing inside the success consumer routes the failure to the error
                            // consumer below. A non-success response and a request error therefore
                            // end the same way.
                            throw new Exception(resultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag,"init data exception : " + throwable);
                        ToastUtil.showShort("");
                        // Marks failure so finish reports -1. No result intent is set on this
                        // path.
                        resultCode = -1;
                        DialogActivity.this.finish();
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Dismisses the loading dialog before RechargeActivity covers this one; this activity stays
     * underneath until onActivityResult finishes it. The parameter order differs from
     * RechargeActivity.start, which takes payAmount, rechargePlanId, firstRechargePlanId, credits
     * and creditsGift first.
     */
    private void openRechargeActivity(String title, int payAmount, int credits, int creditsGift, long rechargePlanId, long firstRechargePlanId, int windowId,String payTypes,boolean bindAccount) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        RechargeActivity.start(DialogActivity.this, payAmount, rechargePlanId, firstRechargePlanId, credits, creditsGift, title, windowId,payTypes,bindAccount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 maps a result of 1001 to success (1) and 1002 to failure (-1).
        // Any other code leaves the field unchanged.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                this.resultCode = 1; 
            } else if (resultCode == 1002) {
                this.resultCode = -1;
            }
        }
        
        //传递结果到原Activity
        setResult(resultCode, data);
        // The setResult call just above forwards the resultCode parameter, which shadows the
        // field, so the caller receives the child's code and data unchanged. finish then reports
        // the updated field to notifyResult.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back ends the flow at once through finish. An unfinished recharge therefore reports 0 to
        // notifyResult when the type is "recharge_list".
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payPresenter is null unless the RechargeParam path ran.
        if (payPresenter != null) {
            payPresenter.dispose();
        }
    }

    @Override
    public void finish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        
        // Intents without this type, such as those from startWithParam, never reach notifyResult.
        // Example: a Vivo failure sets resultCode to -1, and this call passes -1 to
        // PurchaseManager.
        if (TextUtils.equals(type, "recharge_list")) {
            PurchaseManager.getInstance().notifyResult(resultCode);
        }
        
        super.finish();
    }
}
