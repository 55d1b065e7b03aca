/*
 * Drives the recharge plan screen: it picks the payment channels to offer, loads the purchasable
 * plans and starts a payment for the chosen plan and channel, reporting through RechargeView. Vivo
 * and Huawei builds get one fixed channel and their own PayType. Other builds ask the server for
 * channel names and map them to RechargeItems. Every Rx subscription goes into one
 * CompositeDisposable through attachView, so dispose() cancels pending loads and payments
 * together, and anything started after dispose() is cancelled as soon as it subscribes.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargePlanPresenter extends RechargeContract.BasePresenter {
    private CompositeDisposable disposables = new CompositeDisposable();

    public RechargePlanPresenter(RechargeContract.RechargeView view) {
        super(view);
    }

    @Override
    void loadPayChannels() {
        final List<RechargeItem> rechargeItems = new ArrayList<>();
        if (BuildFlags.IS_VIVO) {
            rechargeItems.add(new RechargeItem("vivo_pay", R.drawable.zx_ic_vivo_pay, "vivo支付", "vivo", true, true, ""));
            view.showPayTypes(rechargeItems);
        } else if (BuildFlags.IS_HUAWEI) {
            rechargeItems.add(new RechargeItem("huawei_pay", R.drawable.zx_ic_huaweipay, "华为支付", "华为", true, true, ""));
            view.showPayTypes(rechargeItems);
        } else {
            loadPayTypes();
        }
    }

    /**
     * Only adds the subscription to the shared CompositeDisposable so dispose() can cancel it; it
     * does not touch the view.
     */
    void attachView(Disposable disposable) {
        disposables.add(disposable);
    }

    private void loadPayTypes() {
        // Requests the server's channel names on the io scheduler and handles them on the main
        // thread, where the view and the PackageUtil checks are used.
        attachView(ApiServiceFactory.getInstance().create(UserService.class).getPayType()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultBean -> {
                    Logger.d("RechargePlanPresenter", "accept() called with: resultBean = [" + resultBean + "]");
                    // Only a successful, non-null, non-empty list builds items; anything else is
                    // raised as an exception carrying the server message.
                    if (resultBean.isSuccess() && resultBean.getValue() != null && !resultBean.getValue().isEmpty()) {
                        List<String> list = resultBean.getValue();
                        List<RechargeItem> rechargeItems = new ArrayList<>();
                        for (String payType : list) {
                            Context context = view.getContext();
                            String title;
                            String shortTitle;
                            String packageName;
                            int icon;
                            // Each channel starts checked and the cases below narrow it. When
                            // WeChat is the default and both channels are listed, exactly one of
                            // the two stays checked.
                            boolean defaultChecked = true;
                            boolean installed;
                            switch (payType) {
                                case "wxpay":
                                    // WeChat is offered only when PayType.isWxDefault() is true;
                                    // otherwise the name is skipped and no item is built for it.
                                    if (!PayType.isWxDefault()) {
                                        continue;
                                    }
                                    icon = R.drawable.zx_ic_wechatpay;
                                    title = "微信支付";
                                    shortTitle = "微信";
                                    installed = PackageUtil.checkInstall(context, "com.tencent.mm");
                                    // WeChat loses the default only when it is not installed and
                                    // Alipay is.
                                    if (!installed && PackageUtil.checkInstall(context, "com.eg.android.AlipayGphone")) {
                                        defaultChecked = false;
                                    }
                                    packageName = "com.tencent.mm";
                                    break;
                                case "alipay":
                                    icon = R.drawable.zx_ic_alipay;
                                    title = "支付宝支付";
                                    shortTitle = "支付宝";
                                    installed = PackageUtil.checkInstall(context, "com.eg.android.AlipayGphone");
                                    // Alipay keeps the default unless WeChat is the default type
                                    // and either Alipay is not installed or WeChat is; e.g. with
                                    // WeChat as default, Alipay installed and WeChat absent,
                                    // Alipay stays checked.
                                    if (PayType.isWxDefault()
                                            && (!installed || PackageUtil.checkInstall(context, "com.tencent.mm"))) {
                                        defaultChecked = false;
                                    }
                                    packageName = "com.eg.android.AlipayGphone";
                                    break;
                                // An unknown channel name is still listed, but unchecked and not
                                // installed, with empty titles and icon -1.
                                default:
                                    title = "";
                                    packageName = "";
                                    shortTitle = "";
                                    icon = -1;
                                    defaultChecked = false;
                                    installed = false;
                                    break;
                            }
                            rechargeItems.add(new RechargeItem(payType, icon, title, shortTitle, defaultChecked, installed, packageName));
                        }
                        // 选中上次支付类型
                        String lastPayType = PurchaseManager.getInstance().getLastPayType();
                        // Selection is rewritten only when the last used channel is among the
                        // server's names: that item is selected and every other item deselected.
                        // Otherwise the flags stay as the RechargeItem constructor set them.
                        if (list.contains(lastPayType)) {
                            for (RechargeItem r : rechargeItems) {
                                r.selected = TextUtils.equals(lastPayType, r.payType);
                            }
                        }
                        view.showPayTypes(rechargeItems);
                    } else {
                        throw new Exception(resultBean.getMessage());
                    }
                }, throwable -> {
                    Logger.e("RechargePlanPresenter", "init data exception : " + throwable);
                    ToastUtil.showShort("支付失败");
                    view.finish();
                }));
    }


    @Override
    void requestPay(RechargeItem rechargeItem, RechargePlanItem mCurrentRechargePlanItem, int rechargeRequestCode) {
        Logger.i("RechargePlanPresenter", "recharge() called with: rechargeItem = [" + new Gson().toJson(rechargeItem) + "]");
        if (mCurrentRechargePlanItem == null) {
            ToastUtil.showShort("请选择充值方案");
            Logger.i("RechargePlanPresenter", "currentRechargePlan == null");
            return;
        }
        PayType type = null;
        // Vivo and Huawei builds ignore the item's channel name when choosing the PayType; other
        // builds derive it from that name.
        if (BuildFlags.IS_VIVO) {
            type = PayType.VIVO;
        } else if (BuildFlags.IS_HUAWEI) {
            type = PayType.HW;
        } else {
            type = PayType.fromChannelName(rechargeItem.payType);
        }
        RechargeParam param = new RechargeParam(
                type,
                rechargeItem.payType,
                mCurrentRechargePlanItem.planId,
                mCurrentRechargePlanItem.id,
                mCurrentRechargePlanItem.money,
                mCurrentRechargePlanItem.credits,
                mCurrentRechargePlanItem.creditsGift,
                0,
                rechargeRequestCode);
        // The lambdas below need an effectively final copy, because type is assigned more than
        // once above.
        PayType finalType = type;
        attachView(PurchaseManager.getInstance().recharge(param)
                .compose(new LoadingDialogTransformer<>(() -> new LoadingDialog(view.getContext(), view.getContext().getString(R.string.zx_loading_to_load))))
                .subscribe(aBoolean -> {
                    Logger.d("RechargePlanPresenter", "recharge success");
                    Map<String, String> params = new HashMap<>();
                    params.put("pay_type", finalType.toString());
                    StatTracker2.trackEvent("recharge_success", "recharge_dialog", params);
                    Intent intent = new Intent();
                    intent.putExtra("payAmount", param.getPayAmount());
                    intent.putExtra("credits", param.getCredits());
                    intent.putExtra("creditsGift", param.getCreditsGift());
                    // Success returns result 1001 with the paid amount and credits, then notifies
                    // PurchaseManager with code 1, the value that UserCoinsActivity.onResult
                    // treats as a completed recharge.
                    view.setResult(1001, intent);
                    view.dismissLoading();
                    PurchaseManager.getInstance().notifyResult(1);
                }, throwable -> {
                    Logger.e("RechargePlanPresenter", "recharge exception : " + throwable);
                    Map<String, String> params = new HashMap<>();
                    params.put("error_message", throwable.getMessage());
                    params.put("pay_type", finalType.toString());
                    StatTracker2.trackEvent("recharge_error", "recharge_dialog", params);
                    // A RechargeException with a non-empty message shows that message to the user;
                    // any other failure shows the generic text.
                    if (throwable instanceof RechargeException && !TextUtils.isEmpty(throwable.getMessage())) {
                        ToastUtil.showShort(throwable.getMessage());
                    } else {
                        ToastUtil.showShort("支付失败");
                    }
                    // Failure sets result 1002 with no data and does not finish the view.
                    view.setResult(1002, null);
                }));
    }

    @Override
    void loadRechargePlans() {
        attachView((BuildFlags.IS_HUAWEI ? ApiServiceFactory.getInstance().create(UserService.class).getRechargePlanHuawei(0) :
                ApiServiceFactory.getInstance().create(UserService.class).getRechargePlan(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultBean -> {
                    if (resultBean.isSuccess()) {
                        applyPlans(resultBean.getValue());
                    } else {
                        throw new Exception(resultBean.getMessage());
                    }
                }, throwable -> {
                    view.showError();
                    Logger.e("RechargePlanPresenter", "init data exception : " + throwable);
                }));
    }

    /**
     * Adds special packages first, flagged special, then basic ones, keeps that order and
     * preselects the first item, so a special plan wins when one exists. It also saves the largest
     * creditsGift of both groups, floored at 0. E.g. special gifts [50] and basic gifts [20, 100]
     * save 100 and select the special plan. A null bean saves nothing and shows an empty list.
     */
    private void applyPlans(RechargePlanBean bean) {
        final List<RechargePlanItem> rechargePlanItems = new ArrayList<>();
        if (bean != null) {
            int maxGift = 0;
            if (bean.specialPackages != null) {
                for (RechargePlanBean.PackagesBean packagesBean : bean.specialPackages) {
                    rechargePlanItems.add(new RechargePlanItem(
                            packagesBean.id,
                            packagesBean.planId,
                            packagesBean.money,
                            packagesBean.credits,
                            packagesBean.creditsGift,
                            packagesBean.giftTip,
                            true,
                            packagesBean.title,
                            packagesBean.rechargeCouponVos
                    ));
                    maxGift = Math.max(packagesBean.creditsGift, maxGift);
                }
            }
            if (bean.basicPackages != null) {
                for (RechargePlanBean.PackagesBean packagesBean : bean.basicPackages) {
                    rechargePlanItems.add(new RechargePlanItem(
                            packagesBean.id,
                            packagesBean.planId,
                            packagesBean.money,
                            packagesBean.credits,
                            packagesBean.creditsGift,
                            packagesBean.giftTip,
                            false,
                            packagesBean.title,
                            packagesBean.rechargeCouponVos
                    ));
                    maxGift = Math.max(packagesBean.creditsGift, maxGift);
                }
            }
            PurchaseManager.getInstance().saveGiftCoins(maxGift);
            if (!rechargePlanItems.isEmpty()) {
                rechargePlanItems.get(0).selected = true;
            }
        }
        view.showPlans(rechargePlanItems);
    }

    /**
     * Cancels every pending load and payment added through attachView.
     */
    public void dispose() {
        disposables.dispose();
    }
}
