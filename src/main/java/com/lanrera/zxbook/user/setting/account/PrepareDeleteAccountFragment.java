/*
 * Shows the account-deletion conditions screen and moves it through three steps: the condition
 * list, an account-property detail page and a success page. One shared action button serves all
 * three, and its handler depends on step. initData fetches the preparation info on an io thread.
 * On the main thread it stores the info in deleteInfo and builds the list; every later view update
 * reads deleteInfo, so it must be set first. Confirming the give-up dialog sets removeConfirmed,
 * which unlocks the button and is sent with the removal request. A successful removal signs the
 * user out and sets RESULT_OK on the host activity.
 */
package com.lanrera.zxbook.user.setting.account;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PrepareDeleteAccountFragment extends BaseFragment {
    /**
     * Opens the hosting TitleActivity with the title and a type extra of prepare_delete_account
     * and waits for a result under requestCode. RequestRemoveAccountFragment uses code 100 and
     * finishes itself when this screen reports RESULT_OK.
     */
    public static void start(Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "prepare_delete_account");
        fragment.startActivityForResult(intent, requestCode);
    }

    private CommonTitleView titleView;
    private TextView actionButton;
    private PrepareRemoveAccountViewMain mainView;
    private PrepareDeleteAccountViewDetail detailView;
    private View successView;
    /**
     * Server answer from fetchPrepareInfo, null until initData's request succeeds. Its hasProperty
     * flag decides whether the first condition fails and whether removal needs the user's
     * confirmation.
     */
    private DeleteAccountPrepareInfo deleteInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_prepare_delete_account;
    }

    @Override
    public void initViews(View view) {
        titleView = getTitleView();
        actionButton = view.findViewById(R.id.view_action);
        mainView = view.findViewById(R.id.layout_main);
        detailView = view.findViewById(R.id.layout_detail);
        successView = view.findViewById(R.id.layout_success);
        // On the list the button requests removal, on the detail page it asks the user to give up
        // the property, and on the success page it closes the host activity.
        actionButton.setOnClickListener(v -> {
            switch (step) {
                case STEP_MAIN:
                    requestRemove();
                    break;
                case STEP_DETAIL:
                    showCancelDialog();
                    break;
                case STEP_SUCCESS:
                    getActivity().finish();
                    break;
            }
        });
    }

    /**
     * Only the positive button marks the condition accepted. Either button dismisses the dialog,
     * so cancelling leaves the user on the detail page.
     */
    private void showCancelDialog() {
        new AlertDialogs.AlertDialogBuilder(getActivity())
                .setTitle("放弃账号财产").setMessage("您将继续账号注销流程，以上业务相关数据将随追更小说账号的注销一同删除")
                .setPositiveButton(R.string.zx_confirm)
                .setNegativeButton(R.string.zx_cancel).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    acceptCondition();
                }
                dialog.dismiss();
            }
        }).create().show();

    }

    private void showErrorDialog(String message) {
        new AlertDialogs.AlertDialogBuilder(getActivity())
                .setMessage(message).setPositiveButton(R.string.zx_confirm).setOnClickListener((dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * The network call runs on an io thread and its outcome is handled on the main thread, where
     * views may be touched. Any exception thrown by removeAccountRemote, including one for a false
     * server value, becomes the message of an error dialog.
     */
    private void requestRemove() {
        addDisposable(Observable.fromCallable((Callable<Boolean>) () -> removeAccountRemote()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) result -> {
            showSuccessView();
        }, (Consumer<Throwable>) error -> {
            showErrorDialog(error.getMessage());
        }));
    }

    /**
     * Set only by acceptCondition and never cleared while this fragment lives. It turns the first
     * condition into passed, enables the action button and is sent to the server together with
     * hasProperty.
     */
    private boolean removeConfirmed;

    private void acceptCondition() {
        removeConfirmed = true;
        updateView(true);
    }

    // Current page: condition list, detail or success
    int step = STEP_MAIN;
    /**
     * Values stored in step; onBackPressed and the action button branch on them.
     */
    private static final int STEP_MAIN = 1;
    private static final int STEP_DETAIL = 2;
    private static final int STEP_SUCCESS = 3;

    /**
     * From the detail page, Back returns to the condition list without animation and consumes the
     * event. On the other pages the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (step == STEP_DETAIL) {
            updateView(false);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Loads the preparation info off the main thread, then stores it and shows the list with
     * animation. A failure leaves deleteInfo unset and only shows an error dialog.
     */
    @Override
    public void initData() {
        addDisposable(Observable.fromCallable((Callable<DeleteAccountPrepareInfo>) () -> fetchPrepareInfo()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<DeleteAccountPrepareInfo>) newData -> {
            deleteInfo = newData;
            updateView(true);
        }, (Consumer<Throwable>) error -> {
            showErrorDialog(error.getMessage());
        }));
    }

    @WorkerThread
    private DeleteAccountPrepareInfo fetchPrepareInfo() throws Exception {
        HttpResultBean<DeleteAccountPrepareInfo> beanBaseBean =
                ApiServiceFactory.getInstance().create(DeleteAccountApi.class).getPrepareDeleteInfo();
        // A null response and a response not marked successful both become an exception, so the
        // caller's error branch handles both.
        if (beanBaseBean != null && beanBaseBean.isSuccess()) {
            return beanBaseBean.getValue();
        }
        throw new Exception("");
    }

    @WorkerThread
    private boolean removeAccountRemote() throws Exception {
        HttpResultBean<Boolean> beanBaseBean = ApiServiceFactory.getInstance().create(DeleteAccountApi.class)
                .removeAccount(deleteInfo.hasProperty() && removeConfirmed);
        if (beanBaseBean != null && beanBaseBean.isSuccess()) {
            // A successful response can still carry false; then the server's message is thrown for
            // the error dialog. Only a true value signs the user out locally, passing false to
            // signOut.
            if (beanBaseBean.getValue()) {
                UserManager.getInstance().signOut(false);
                return true;
            }
            throw new Exception(beanBaseBean.getMessage());
        }
        throw new Exception("");
    }

    /**
     * Returns null when the host is not a TitleActivity. setTitle checks for that, so titles are
     * skipped in that case.
     */
    public CommonTitleView getTitleView() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TitleActivity) {
            return ((TitleActivity) activity).getTitleView();
        }
        return null;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setTitle(title);
        }
    }

    /**
     * Resets every page to the condition list and rebuilds its items from deleteInfo and
     * removeConfirmed. It runs after loading, after confirmation and on Back from the detail page,
     * and passes animate to setItems unchanged.
     */
    public void updateView(boolean animate) {
        setTitle("注销条件");
        actionButton.setText("申请注销");
        mainView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        step = STEP_MAIN;
        List<PrepareRemoveAccountViewMain.ItemData> items = new ArrayList<>();
        // The boolean is the failing flag that RemoveAccountItemView.bind reads. With property and
        // no confirmation this item shows as not passed; with no property, or once confirmed, it
        // shows as passed.
        items.add(new PrepareRemoveAccountViewMain.ItemData("1. 账号内无未使用的书币", deleteInfo.hasProperty() && !removeConfirmed));
        // Always shown as passed, since false is fixed here.
        items.add(new PrepareRemoveAccountViewMain.ItemData("2. 账号处于安全状态", false));
        // The listener given to setItems opens the detail page.
        mainView.setItems(items, view -> {
            showDetailView();
        }, animate);
        // Example: hasProperty true and removeConfirmed false give false, so the button stays
        // disabled until the user confirms on the detail page; every other combination enables it.
        actionButton.setEnabled(!deleteInfo.hasProperty() || removeConfirmed);
    }

    /**
     * The button is always enabled here because its action only opens the confirmation dialog.
     */
    public void showDetailView() {
        step = STEP_DETAIL;
        setTitle("账号财产");
        actionButton.setText("放弃财产，继续注销");
        actionButton.setEnabled(true);
        mainView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        detailView.setData(deleteInfo);
    }

    public void showSuccessView() {
        // RESULT_OK is set before the page changes, so the caller receives it however the host
        // activity is closed afterwards.
        getActivity().setResult(Activity.RESULT_OK);
        step = STEP_SUCCESS;
        setTitle("注销成功");
        actionButton.setText("完成");
        actionButton.setEnabled(true);
        mainView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

}
