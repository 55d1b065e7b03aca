/*
 * Decides whether a recharge or redeem dialog appears when the reader is exited, and handles the
 * clicks and recharge results that come back from it. loadDialogData fetches a DialogBean on an IO
 * thread into dialogData. tryShowDialog later reads that field through findAvailableDialog, which
 * checks the post-recharge window, then the recharge window, then the general window list, in that
 * priority order. The dialogShown flag limits this presenter to one shown dialog. Clicks return
 * through the ExitView callbacks: onRechargeClick stores the chosen item in pendingRecharge, and
 * chargeFinished reads it to buy gift chapters and report the result to StatTracker2.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.R;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargeActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitReaderPresenter implements ExitView {

    private final ReaderActivity activity;
    private final FragmentManager fragmentManager;
    /**
     * Per-key display records kept under the "reader_exit" store; showAvailableDialog records each
     * shown key, and canShowWindow hands that record to item.canShow.
     */
    private ExitPrefs exitPrefs;
    /**
     * Written on the IO thread by loadDialogData and stays null until the first load ends;
     * findAvailableDialog copies it into a local before reading it.
     */
    private DialogBean dialogData;
    private ExitDialog exitDialog;
    private boolean redeemAvailable; // 是否可兑换
    /**
     * Once true, tryShowDialog returns false for the rest of this presenter's life; reload does
     * not clear it.
     */
    private boolean dialogShown = false; // 是否已经展示过弹窗
    /**
     * Only when true does findAvailableDialog consider the dedicated recharge window.
     */
    private boolean rechargeTriggered = false; // 是否触发过充值
    /**
     * When true, tryShowDialog skips the dialog search entirely and only sends its stat event.
     */
    private boolean balanceEnough = false; // 余额充足
    private ReaderPresenter readerController;
    /**
     * Set by onRechargeClick before the recharge screen opens and read by chargeFinished; it is
     * never cleared, so a later chargeFinished call reuses the same item.
     */
    private ExitWindowItem pendingRecharge; // 待充值的请求
    /**
     * Holds the gift-chapter purchase subscriptions made by buyRedeemWelfare.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public ExitReaderPresenter(ReaderActivity activity, ReaderPresenter readerPresenter) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.exitPrefs = new ExitPrefs(activity, "reader_exit");
        this.readerController = readerPresenter;
    }

    @Override
    public void loadDialogData() {
        // On the IO thread the redeem check runs first. A user who has neither purchased nor
        // recharged gets the new-user dialog, otherwise the current book's dialog is loaded when
        // book info exists, otherwise EMPTY. For example, with redeem available and a past
        // purchase, the book dialog for the open book id is returned. Any exception in this
        // callable reaches doOnError.
        Observable.fromCallable(() -> {
            this.redeemAvailable = ExitDialogApi.isRedeemAvailable();
            if (redeemAvailable) {
                long userId = UserManager.getInstance().getUserId();
                UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
                boolean newUser = !PurchaseManager.getInstance().hasPurchased(userId) && !userInfo.hadRecharge;
                if (newUser) {
                    return ExitDialogApi.loadNewUserDialog();
                }
                if (this.readerController.getBookInfo() != null) {
                    return ExitDialogApi.loadBookDialog(this.readerController.getBookInfo().getBookId());
                }
            }
            return DialogBean.EMPTY;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(data -> {
                    dialogData = data;
                })
                .doOnError(error -> {
                    // Falling back to EMPTY makes findAvailableDialog return null instead of
                    // reusing older data.
                    dialogData = DialogBean.EMPTY;
                })
                .subscribe(new EmptyObserver());

    }

    @Override
    public void onRechargeTriggered() {
        rechargeTriggered = true;
    }

    /**
     * 更新余额
     */
    @Override
    public void setBalanceEnough(boolean balanceEnough) {
        this.balanceEnough = balanceEnough;
    }

    @Override
    public void reload() {
        // Only refetches; dialogShown, rechargeTriggered and balanceEnough keep their current
        // values.
        loadDialogData();
    }

    @Override
    public boolean tryShowDialog() {
        if (dialogShown) {
            return false;
        }
        Map<String, String> extras = new HashMap<>();
        // 是否有兑换按钮
        extras.put("redeem", String.valueOf(redeemAvailable));
        // 当前章节是否为预览
        extras.put("preview", String.valueOf(isPreviewMode(readerController)));
        // show stays false on the balance-enough path, so a caller told false can go on exiting.
        boolean show = false;
        // 余额充足
        if (balanceEnough) {
            extras.put("balance_enough", String.valueOf(balanceEnough));
        } else {
            ExitWindowItem item = showAvailableDialog();
            show = item != null;
            // dialogShown becomes true only when an item was actually shown, so a failed search
            // lets a later call try again.
            dialogShown = show;
            if (dialogShown) {
                extras.put("had_recharge", String.valueOf(item.isHadRecharge()));
                extras.put("key", String.valueOf(item.key));
                extras.put("type", String.valueOf(item.type));
                extras.put("window_id", String.valueOf(item.getWindowId()));
            }
            extras.put("shown", String.valueOf(dialogShown));
        }
        // Sent on every call that gets past the dialogShown guard, whether or not a dialog
        // appeared.
        StatTracker2.onEvent("redeem_dialog_check", "reader", extras);
        return show;
    }

    private boolean isPreviewMode(ReaderPresenter readerPresenter) {
        // Reports preview only for a loaded book whose current chapter is a BaseChapter flagged as
        // preview; anything else counts as false.
        BookModel bookModel = readerPresenter.getBookInfo();
        if (bookModel == null) {
            return false;
        }
        Chapter chapter = bookModel.getCurrentChapter();
        if (chapter instanceof BaseChapter) {
            return ((BaseChapter) chapter).isPreview();
        }
        return false;
    }

    private ExitWindowItem showAvailableDialog() {
        ExitWindowItem item = findAvailableDialog();
        if (item == null) {
            return null;
        }
        // The presenter becomes the dialog's callback, so clicks arrive at onWindowClick and
        // onRechargeClick. Recording the key lets canShow limit repeats, and the clicked flag is
        // reset for this showing.
        exitDialog = ExitDialog.showDialog(getFragmentManager(), item);
        exitDialog.setCallback(this);
        exitPrefs.recordShown(item.key);
        item.setClicked(false);
        return item;
    }

    @Nullable
    public ExitWindowItem findAvailableDialog() {
        final DialogBean data = dialogData;
        if (DialogBean.isEmpty(data)) {
            return null;
        }
        // 根据优先级，找出可展示的弹窗信息
        // 首先检测充值后弹窗中是否有可展示的窗口
        if (data.hasRecharged && data.window != null && data.window.hasWindow) {
            ExitWindowItem item = createWindow(data.window.windowContent, data.markExpose(), true);
            // Example: a cost of 50 against a balance of 30 fails here, and the method returns
            // null without looking at any other window.
            if (canShowWindow(item) && !isRechargeBlocked(item) && item.getCost() <= readerController.getBalance()) {
               return item;
            } else {
                return null;
            }
        }

        ExitWindowItem rechargeItem = null;
        // 检测所有窗口
        // 先检测是否有充值窗口
        boolean checkOtherWindow = true;
        // 触发过充值时，会检查充值窗口是否可展示
        if (rechargeTriggered && data.rechargeWindow != null && data.rechargeWindow.hasWindow && data.rechargeWindow.windowContent != null) {
            rechargeItem = createWindow(data.rechargeWindow.windowContent, data.markExpose(), false);
            if (canShowWindow(rechargeItem)) {
                if (!isRechargeBlocked(rechargeItem) && rechargeItem.getCost() <= readerController.getBalance()) {
                    return rechargeItem;
                } else {
                    // The recharge window passed canShowWindow but is blocked or costs more than
                    // the balance, so the general list is skipped. If canShowWindow had failed
                    // instead, the general list is still searched.
                    checkOtherWindow = false;
                }
            }
        }

        if (!checkOtherWindow) {
            return null;
        }

        if (data.windows == null) {
            return null;
        }

        List<RecommendDialogBean> windows = data.windows;
        // List order is priority order: the first window that passes both checks wins. No balance
        // check is made for general windows.
        for (int i = 0; i < windows.size(); i++) {
            RecommendDialogBean window = windows.get(i);
            if (window != null && window.hasWindow) {
                ExitWindowItem ri = createWindow(window.windowContent, data.markExpose(), false);
                if (canShowWindow(ri) && !isRechargeBlocked(ri)) {
                    return ri;
                }
            }
        }
        return null;
    }

    // 仅在已加载的预览章节中展示
    private boolean canShowWindow(ExitWindowItem item) {
        if (item == null || readerController.getBookInfo() == null) {
            return false;
        }
        String key = item.key;
        if (item.canShow(exitPrefs.getRecord(key))) {
            Chapter chapter = readerController.getBookInfo().getCurrentChapter();
            if (!(chapter instanceof BaseChapter)) {
                return false;
            }
            BaseChapter baseChapter = (BaseChapter) chapter;
            if (chapter.isLoaded() && baseChapter.isPreview()) {
                item.setChapterIndex(baseChapter.getIndex());
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 无书籍信息，或限免书籍遇到有花费的弹窗时，不展示
     */
    private boolean isRechargeBlocked(ExitWindowItem item) {
        // A missing book blocks every window. For a free OnlineBook only windows with a positive
        // cost are blocked, so a cost of 0 still passes.
        BookModel bookModel = readerController.getBookInfo();
        if (bookModel == null) {
            return true;
        }
        return bookModel instanceof OnlineBook && ((OnlineBook) bookModel).isFreeBook() && item.getCost() > 0;
    }

    @Nullable
    private static ExitWindowItem createWindow(RecommendDialogBean.WindowContentBean windowBean, boolean isExposed, boolean hadRecharge) {
        if (windowBean == null) {
            return null;
        }
        final ExitDialog.WindowType windowType = ExitDialog.WindowType.fromValue(windowBean.windowType);
        if (windowType == null) {
            return null;
        }
        return new ExitWindowItem(windowBean, isExposed, hadRecharge);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public void dismissDialog() {
        // exitDialog exists only after showAvailableDialog has run, hence the null check.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onWindowClick(ExitWindowItem item) {
        String uri = item.uri;
        if (item.type == ExitDialog.WindowType.CLAIM) {
            if (!TextUtils.isEmpty(uri)) {
                Router2.handleUri(activity, Uri.parse(uri));
                exitDialog.dismiss();
            } else {
                receiveWelfare();
            }
        } else if (item.type == ExitDialog.WindowType.LINK) {
            Router2.handleUri(activity, Uri.parse(uri));
            // showAvailableDialog sets this flag back to false each time the item is shown.
            item.setClicked(true);
            exitDialog.dismiss();
        } else if (item.type == ExitDialog.WindowType.WELFARE) {
            if (!TextUtils.isEmpty(uri)) {
                Router2.handleUri(activity, Uri.parse(uri));
            } else {
                MainActivity.startWelfare(activity);
            }
            exitDialog.dismiss();
        } else {
            exitDialog.dismiss();
            return;
        }

        // Reached only for the CLAIM, LINK and WELFARE branches.
        final Map<String, String> extras = new HashMap<>();
        extras.put("key", item.key);
        extras.put("type", String.valueOf(item.type));
        extras.put("window_id", String.valueOf(item.getWindowId()));
        StatTracker2.onEvent("redeem_tips_page_click", "reader", extras);
    }

    private void receiveWelfare() {
        // claimWelfare's result is treated as a progress value. Zero counts as failure and leaves
        // the dialog open. A non-zero value dismisses the dialog and is passed to
        // readerController.setProgress. A thrown error only shows the failure toast.
        Observable.fromCallable(ExitDialogApi::claimWelfare)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer<>(() -> new LoadingDialog(activity, "正在领取..")))
                .doOnError(error -> {
                    ToastUtil.showShort("领取失败");
                })
                .doOnNext(progress -> {
                    if (progress != 0) {
                        exitDialog.dismiss();
                        readerController.setProgress(progress);
                        ToastUtil.showShort("领取成功");
                    } else {
                        ToastUtil.showShort("领取失败");
                    }
                })
                .subscribe(new EmptyObserver());
    }

    @Override
    public void onRechargeClick(ExitWindowItem dialog, PayType payType) {
        if (dialog.packagesBean == null) {
            return;
        }
        // 充值方式校验
        String packageName = null;
        if (PayType.WX == payType) {
            packageName = "com.tencent.mm";
        } else if (PayType.ALI == payType) {
            packageName = "com.eg.android.AlipayGphone";
        }
        if (!TextUtils.isEmpty(packageName) && !PackageUtil.checkInstall(activity, packageName)) {
            new AlertDialogs.AlertDialogBuilder(activity)
                    .setContent("请先安装应用")
                    .setPositiveText(R.string.zx_confirm)
                    .setPositiveColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                    .setPositiveListener((dialog1, which) -> dialog1.dismiss())
                    .show();
            return;
        }

        // 开始充值
        pendingRecharge = dialog;
        final RechargePlanBean.PackagesBean packagesBean = dialog.packagesBean;
        // The window id is passed along with the package fields, so the recharge request stays
        // tied to the window it came from.
        RechargeParam param = new RechargeParam(payType, payType.getChannelName(),
                packagesBean.planId,
                packagesBean.id,
                packagesBean.money,
                packagesBean.credits,
                packagesBean.creditsGift,
                dialog.getWindowId()
        );
        RechargeActivity.startDialog(activity, param, 3006);

        // 埋点
        Map<String, String> extras = new HashMap<>();
        extras.put("key", dialog.key);
        extras.put("type", String.valueOf(dialog.type));
        extras.put("window_id", String.valueOf(dialog.getWindowId()));
        extras.put("package_id", String.valueOf(packagesBean.id));
        extras.put("plan_id", String.valueOf(packagesBean.planId));
        StatTracker2.onEvent("redeem_click_recharge", "reader", extras);
    }

    @Override
    public void chargeFinished(boolean success) {
        if (success) {
            exitDialog.dismiss();
        }
        final Map<String, String> extras = new HashMap<>();
        extras.put("result", String.valueOf(success));
        if (pendingRecharge == null) {
            Logger.e("ExitReaderPresenter", "chargeFinished: dialog is null!!!");
        } else {
            final RechargePlanBean.PackagesBean packagesBean = pendingRecharge.packagesBean;
            if (success) {
                if (packagesBean.giftChapters != 0) {
                    buyRedeemWelfare(packagesBean, pendingRecharge.getWindowId());
                }
            }
            extras.put("key", pendingRecharge.key);
            extras.put("type", String.valueOf(pendingRecharge.type));
            extras.put("window_id", String.valueOf(pendingRecharge.getWindowId()));
            extras.put("plan_id", String.valueOf(packagesBean.planId));
            extras.put("package_id", String.valueOf(packagesBean.id));
            extras.put("chapters_number", String.valueOf(packagesBean.giftChapters));
        }
        StatTracker2.onEvent("redeem_recharge_finish", "reader", extras);
    }

    /**
     * Works only for an OnlineBook whose reading chapter is a BaseChapter, and stops with a toast
     * when buying is disabled for the book. The extras map is built once and shared by the success
     * and error stat events.
     */
    private void buyRedeemWelfare(RechargePlanBean.PackagesBean packagesBean, int windowId) {
        BookModel bookModel = readerController.getBookInfo();
        if (!(bookModel instanceof OnlineBook)) {
            return;
        }
        final OnlineBook onlineBook = (OnlineBook) bookModel;
        Chapter c = onlineBook.getReadingChapter();
        if (!(c instanceof BaseChapter)) {
            return;
        }
        final BaseChapter chapter = (BaseChapter) c;
        if (onlineBook.isBuyDisabled()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }
        final Map<String, String> extras = new HashMap<>();
        extras.put("money", String.valueOf(packagesBean.money));
        extras.put("value", String.valueOf(packagesBean.giftChapters));
        extras.put("window_id", String.valueOf(windowId));
        extras.put("package_id", String.valueOf(packagesBean.id));
        extras.put("plan_id", String.valueOf(packagesBean.planId));
        boolean isNewUser = UserManager.getInstance().getUserInfo(readerController.getBookId()).newUser;
        extras.put("new_user", String.valueOf(isNewUser));
        Disposable disposable = Observable.fromCallable(() -> PurchaseManager.getInstance().buyWelfareChapters(onlineBook.getBookId(), chapter.getChapterId(), packagesBean.money, packagesBean.id))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(result -> {
                    // The shelf add and credit update run before the success check, so they happen
                    // for failed results too.
                    readerController.addToShelf("buy_by_chapter");
                    PurchaseManager.getInstance().updateCredits(result.remainingCredits, readerController.getBookId());
                    if (result.success) {
                        Logger.i("ExitReaderPresenter", "buyRedeemWelfare:  success!");
                    } else {
                        // Throwing inside doOnNext turns a failed result into onError, which sends
                        // the error stat and offers a retry.
                        throw new PurchaseException(1002, result);
                    }
                })
                .compose(new LoadingDialogTransformer<>(() -> new LoadingDialog(activity, AppUtils.getContext().getString(R.string.zx_purchasing))))
                .subscribe(result -> {
                    // Reopening the book lets the newly bought chapters load in place of the
                    // preview.
                    readerController.reOpenCurrentBook();
                    StatTracker2.onEvent("redeem_welfare_buy_success", "reader", extras);
                }, error -> {
                    Logger.e("ExitReaderPresenter", "buyRedeemWelfare error!: ", error);
                    StatTracker2.onEvent("redeem_welfare_buy_error", "reader", extras);
                    showBuyRetry(packagesBean, windowId);
                });
        disposables.add(disposable);
    }

    private void showBuyRetry(RechargePlanBean.PackagesBean packagesBean, int windowId) {
        // The alert cannot be cancelled or closed by an outside touch. Retry calls
        // buyRedeemWelfare again with the same package and window id, and each further failure
        // shows this dialog again.
        new AlertDialogs.AlertDialogBuilder(activity)
                .setMessageRes(R.string.zx_welfare_retry)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveColor(activity.getResources().getColor(R.color.zx_theme_color))
                .setPositiveText(R.string.zx_retry)
                .setPositiveListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        buyRedeemWelfare(packagesBean, windowId);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onExitReader(boolean redeemShown) {
        // 退出阅读器
        final Map<String, String> extras = new HashMap<>();
        // The redeemShown argument is reported under the "balance_enough" key, next to the redeem
        // flag from the last load.
        extras.put("balance_enough", String.valueOf(redeemShown));
        extras.put("redeem", String.valueOf(redeemAvailable));
        StatTracker2.onEvent("reader_exit", "reader", extras);
    }

    @Override
    public void onBookLoaded(BookModel bookModel) {

    }

    public static boolean isRedeemEnabled() {
        // The redeem config is chosen by channel. Builds outside the two checked channels and the
        // OEM flag read REDEEM_CBOOK; all others read REDEEM_MEIZU.
        Config config = isNotSpecialChannel() ? Config.REDEEM_CBOOK : Config.REDEEM_MEIZU;
        return config.getBooleanValue();
    }

    private static boolean isNotSpecialChannel() {
        // True only when neither channel check matches and the build is not flagged as an OEM
        // channel.
        return !ChannelUtil.isMeizu() && !ChannelUtil.isHuawei() && !BuildFlags.isOemChannel;
    }

}
