/*
 * Shows a two-column grid of book-coin recharge packages loaded from the server, and starts a
 * recharge when one is tapped. showFragment stores three arguments: which toolbar is visible, what
 * follows a successful charge, and whether the page-show stat waits for the first tap.
 * CombosListLoader fetches the combo info, and onDataLoaded turns its packages into ComboItem rows
 * and sets the subtitle; null or empty data shows an empty view offering settings or a retry. A
 * tap checks the network, schedules a loading dialog and calls purchaseManager.recharge. Every
 * listener callback dismisses that dialog, cancels pending handler work and clears the selection,
 * and failures show at most one error dialog at a time through errorDialogShowing.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ChargeSuccessActivity;
import com.meizu.media.ebook.adapter.CoinComboGridAdapter;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.data.ComboItem;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 书币充值房
 */
public class CoinComboChargeFragment extends LoaderRecyclerViewFragment<ServerApi.ComboInfo.Value> {
    /**
     * Keys read in onCreateView. Bundle.getInt returns 0 for a missing key, so an absent mode or
     * jump type means TOOLBAR_WITH_BACK and JUMP_TYPE_TIP.
     */
    public static final String PARAM_TOOLBAR_MODE = "toolbar_mode";             //参数:Toolbar 的显示方式
    public static final String PARAM_JUMP_TYPE = "jump_type";                   //参数: 成功充值后跳转的行为
    public static final String PARAM_IS_NESTED = "is_nested";                   //是否以被嵌套的形式运行，
    /**
     * Extras in the RESULT_OK intent set on the host activity after a successful charge for any
     * jump type other than JUMP_TYPE_TIP.
     */
    public static final String EXTRA_BOOKCOIN_COUNT = "bookcoin_count";         //返回值:充值的书币个数
    public static final String EXTRA_BOOKCOIN_BONUS = "bookcoin_bonus";         //返回值:充值的赠送个数
    //Toolbar 显示方式 0:带返回按钮 1:带侧边标题栏 2:无按钮
    public static final int TOOLBAR_WITH_BACK = 0;
    public static final int TOOLBAR_WITH_BAR = 1;
    public static final int TOOLBAR_NORMAL = 2;
    /**
     * Same layout as TOOLBAR_WITH_BACK, but onCreateView swaps the back icon for a close icon; the
     * button still just finishes the activity.
     */
    public static final int TOOLBAR_WITH_CLOSE  = 3;

    //跳转类型 0:跳转到充值成功界面 1:退出该界面,返回充值数量给CallerActivity 2:退出该界面,返回充值数量给CallerFragment
    public static final int JUMP_TYPE_TIP = 0;
    public static final int JUMP_TYPE_BUY = 1;
    /**
     * Any value other than 0 or 1 takes this path. It matches JUMP_TYPE_BUY, except that the toast
     * is shown only while an activity is attached.
     */
    public static final int JUMP_TYPE_FINISH = 2;

    /**
     * Created in onCreate, so it posts to the main thread. It carries the 250 ms selection reset
     * and the 500 ms loading dialog, and each removeCallbacksAndMessages(null) call drops both.
     */
    private Handler handler;

    /**
     * Set by ButterKnife.inject in onCreateView and nulled again by ButterKnife.reset in
     * onDestroyView. Touch them only while the view exists.
     */
    @InjectView(R.id.toolbar_area)
    FrameLayout toolbarContainer;
    @InjectView(R.id.toolbar)       // 标准的toolbar, 电子书中用
    View toolbar;
    @InjectView(R.id.toolbar2)      // 另一种类型的toolbar, 只有充值中心单独使用
    RelativeLayout toolbar2;
    @InjectView(R.id.sub_title)
    TextView toolbarSubTitle;
    @InjectView(R.id.title)
    TextView toolbarTitle;
    @InjectView(R.id.title2)
    TextView toolbarTitle2;
    @InjectView(R.id.toolbar_btn)
    ImageButton btnBack;
    @InjectView(R.id.sub_title2)
    TextView toolbarSubTitle2;
    @InjectView(R.id.my_progress_container)
    View mProgressContainer;
    @InjectView(R.id.vertical_bar)
    View verticalBar;
    @InjectView(android.R.id.empty)
    EBEmptyView myEmptyView;

    /**
     * Expected to be set by InjectUtils.injects in onCreate. onCreateLoader, the item click
     * handler and showEmptyView all dereference them.
     */
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    NetworkManager networkManager;
    @Inject
    PurchaseManager purchaseManager;

    private CoinComboGridAdapter comboAdapter;
    /**
     * The same list instance is handed to the adapter when it is built and again through setData.
     * onDataLoaded clears and refills it in place.
     */
    private List<ComboItem> comboItems = new ArrayList<>();
    private String benefit;                                                             //动态标题
    /**
     * The server's isPromotion value, passed unchanged to every stats call for a combo click,
     * success or cancel.
     */
    private int promotion;                                                              //是否限时促销
    private int toolbarMode;                                                            //Toolbar显示方式
    private int jumpType;                                                               //成功充值的跳转方式
    private boolean nested;                                                             //是否以嵌套方式启动
    private LoadingDialog loadingDialog;                                                //菊花
    /**
     * Set before a failure dialog is shown and cleared by that dialog's dismiss callback. While it
     * is true, further onFailed calls show nothing, so repeated failures do not stack dialogs.
     */
    private boolean errorDialogShowing = false;                                         //专为 alterdialog 设计的控制开关

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so the managers exist before onViewCreated and onCreateLoader use
        // them.
        InjectUtils.injects(getContext(), this);
        handler = new Handler();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Every mode except TOOLBAR_NORMAL hides the host action bar, because the fragment's
        // layout supplies its own toolbar.
        if (actionBar != null && toolbarMode != TOOLBAR_NORMAL) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coin_combo_charge_fragment, container, false);
        // The views must be bound before the mode switch below, because that switch changes their
        // visibility.
        ButterKnife.inject(this, view);
        // Without arguments, toolbarMode, jumpType and nested keep their field values from any
        // earlier view of this instance, or 0/false on a new one.
        Bundle b = getArguments();
        if (b != null) {
            toolbarMode = b.getInt(PARAM_TOOLBAR_MODE);
            jumpType = b.getInt(PARAM_JUMP_TYPE);
            nested = b.getBoolean(PARAM_IS_NESTED);
        }
        // Mode to toolbar: BAR shows toolbar2, BACK shows toolbar, CLOSE shows toolbar with a
        // close icon, and NORMAL or any unknown value shows toolbar2.
        if (toolbarMode == TOOLBAR_WITH_BAR) {
            toolbar2.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        } else if (toolbarMode == TOOLBAR_WITH_BACK) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar2.setVisibility(View.GONE);
        }else if(toolbarMode == TOOLBAR_WITH_CLOSE){
            toolbar.setVisibility(View.VISIBLE);
            toolbar2.setVisibility(View.GONE);
            btnBack.setImageResource(R.drawable.ic_close);
        } else {
            toolbar.setVisibility(View.GONE);
            toolbar2.setVisibility(View.VISIBLE);
        }
        // A nested instance skips this stat here. The first tap on a combo logs it instead and
        // then clears nested.
        if(!nested){
            StatsUtils.onBookCoinDepositePageShow();
        }
        return view;
    }

    /**
     * Writes title2 for BAR and NORMAL and title for BACK. CLOSE and any other mode set the
     * activity title.
     */
    public void setToolbarTitle(String title) {
        if (toolbarMode == TOOLBAR_WITH_BAR || toolbarMode == TOOLBAR_NORMAL) {
            toolbarTitle2.setText(title);
        } else if (toolbarMode == TOOLBAR_WITH_BACK) {
            toolbarTitle.setText(title);
        } else {
            getActivity().setTitle(title);
        }
    }

    public void setToolbarSubTitle(String title) {
        // In the toolbar2 layouts the vertical bar follows the subtitle. A null or empty subtitle
        // hides it and uses the half-height dimension; any text shows it at full height.
        if (toolbarMode == TOOLBAR_WITH_BAR || toolbarMode == TOOLBAR_NORMAL) {
            toolbarSubTitle2.setText(title);
            ViewGroup.LayoutParams layoutParams = verticalBar.getLayoutParams();
            int align = (int) getResources().getDimension(R.dimen.distance_16);
            // TextUtils.isEmpty is true for both null and "". When data is null, onDataLoaded
            // passes null, which hides the subtitle.
            if (TextUtils.isEmpty(title)) {
                toolbarSubTitle2.setVisibility(View.GONE);
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.toolbar_vertical_bar_half_height);
            } else {
                toolbarSubTitle2.setVisibility(View.VISIBLE);
                layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.toolbar_vertical_bar_full_height);
            }
            verticalBar.setLayoutParams(layoutParams);
        } else if (toolbarMode == TOOLBAR_WITH_BACK || toolbarMode==TOOLBAR_WITH_CLOSE) {
            toolbarSubTitle.setText(title);
            if (TextUtils.isEmpty(title)) {
                toolbarSubTitle.setVisibility(View.GONE);
            } else {
                toolbarSubTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached only for a mode value outside the four constants. The subtitle goes to the
            // host's support action bar when there is one.
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(title);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter for each created view, backed by the fragment's comboItems list, which
        // survives across views.
        comboAdapter = new CoinComboGridAdapter(comboItems);
        getResources();
        getRecyclerView().setHasFixedSize(true);
        // 15 is the spacing value handed to the adapter's item decoration between grid cells.
        getRecyclerView().addItemDecoration(new CoinComboGridAdapter.SpacesItemDecoration(15));
        getRootView().setBackgroundColor(this.getResources().getColor(R.color.preference_layout_color));
        setAdapter(comboAdapter);
        //使 ScrollView 能够控制滑动不穿透
        getRecyclerView().setNestedScrollingEnabled(false);
        comboAdapter.setOnItemClickListener(new CoinComboGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ComboItem comboItem, final int position) {
                // With no network, or an unknown network type, a notice is shown and the highlight
                // cleared at once, and no purchase starts.
                NetworkManager.NetworkType networkType = networkManager.getNetworkType();
                if (networkType == NetworkManager.NetworkType.NONE || networkType == NetworkManager.NetworkType.UNKNOWN) {
                    EBookUtils.showNetworkNotAvailable(getActivity());
                    comboAdapter.setSelectedIndex(-1);
                } else {
                    //250ms 后清除 adapter 中 item 高亮
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            comboAdapter.setSelectedIndex(-1);
                        }
                    }, 250);
                    StatsUtils.onBookCoinDepositComboClick(comboItem, promotion);
                    // The first tap in a nested instance logs the page-show stat that onCreateView
                    // skipped. Clearing nested keeps later taps from logging it again.
                    if(nested) {
                        StatsUtils.onBookCoinDepositePageShow();
                        nested = false;
                    }
                    // The dialog appears only if no callback arrives within 500 ms, since each
                    // callback cancels the pending runnable. Fast replies therefore never flash a
                    // dialog.
                    handler.postDelayed(showLoadingRunnable, 500);
                    // Every callback below checks isAdded first, because the result can arrive
                    // after the fragment has been detached. It then undoes the dialog, pending
                    // posts and highlight before acting.
                    purchaseManager.recharge(comboItem.id, comboItem.price, comboItem.bookCoinCount, comboItem.bonusCoinCount, getActivity(), new PurchaseListener() {
                        @Override
                        public void onSuccess(PurchaseType purchaseType, List<Long> chapterIds, boolean isBatchBuy, String orderId) {
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // Cancels the pending loading dialog and the 250 ms selection
                                // reset. The selection is then cleared directly on the next lines.
                                handler.removeCallbacksAndMessages(null);
                                StatsUtils.onBookCoinDepositSuccess(comboItem, promotion);
                                comboAdapter.setSelectedIndex(-1);
                                // Only JUMP_TYPE_TIP leaves the host activity open; it starts
                                // ChargeSuccessActivity on top of it.
                                if (jumpType == JUMP_TYPE_TIP) {              //0:跳转到充值成功界面
                                    Intent intent = new Intent(getActivity(), ChargeSuccessActivity.class);
                                    startActivity(intent);
                                }else if(jumpType == JUMP_TYPE_BUY){           //1:退出该界面,返回充值数量给CallerActivity
                                    CompleteToast.makeText(getApplicationContext(), getString(R.string.charge_success), Toast.LENGTH_SHORT).show();
                                    if(getActivity()!=null) {
                                        Intent intent = new Intent();
                                        intent.putExtra(EXTRA_BOOKCOIN_COUNT, comboItem.bookCoinCount);
                                        intent.putExtra(EXTRA_BOOKCOIN_BONUS, comboItem.bonusCoinCount);
                                        // Example: a combo of 600 coins plus 60 bonus returns
                                        // bookcoin_count 600 and bookcoin_bonus 60 to the caller
                                        // before the activity finishes.
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }else{                                         //2:退出该界面,返回充值数量给CallerFragment
                                    if(getActivity() != null) {
                                        CompleteToast.makeText(getApplicationContext(), getString(R.string.charge_success), Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.putExtra(EXTRA_BOOKCOIN_COUNT, comboItem.bookCoinCount);
                                        intent.putExtra(EXTRA_BOOKCOIN_BONUS, comboItem.bonusCoinCount);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errMsg) {
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                Log.e("wtf", "充值失败 " + errorCode);
                                handler.removeCallbacksAndMessages(null);
                                // Code 123123 is counted with the deposit-cancel stat. Further
                                // down it shows no dialog.
                                if(errorCode == 123123){
                                    StatsUtils.onBookCoinDepositCancel(comboItem, promotion);
                                }
                                comboAdapter.setSelectedIndex(-1);
                                if (getActivity() == null || !isAdded()) {
                                    return;
                                }
                                // The builder is prepared before the guard below. Its OK button
                                // reloads the combo list through restartLoader.
                                final AlertDialog.Builder reChargeDialogBuilder = new AlertDialog.Builder(getActivity());
                                reChargeDialogBuilder.setCancelable(false);
                                reChargeDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        restartLoader();
                                    }
                                });

                                // Clears the guard when the dialog closes by any means.
                                reChargeDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        errorDialogShowing = false;
                                    }
                                });
                                // The flag is claimed before a message is chosen. Every branch
                                // below must either show a dialog whose dismissal clears it or
                                // clear it directly, or later failures stay silent.
                                if(errorDialogShowing){
                                    return;
                                }else{
                                    errorDialogShowing = true;
                                }
                                // Code mapping: 198005 shows the too-frequent message, 120025 and
                                // 120032 the invalid-combo message, and 120026 the
                                // order-may-be-available-later message. 0 and 1001 depend on the
                                // network, 123123 shows nothing, and any other code shows the
                                // server-exception message.
                                if (errorCode == 198005) {
                                    reChargeDialogBuilder.setMessage(getString(R.string.too_freq_err_msg));
                                    reChargeDialogBuilder.show();
                                } else if (errorCode == 120025 || errorCode == 120032) {
                                    reChargeDialogBuilder.setMessage(getString(R.string.coin_combo_invalid_err_msg));
                                    reChargeDialogBuilder.show();
                                } else if (errorCode == 120026) {
                                    reChargeDialogBuilder.setMessage(getString(R.string.order_may_be_available_later));
                                    reChargeDialogBuilder.show();
                                } else if (errorCode == 0 || errorCode == 1001) {
                                    // These two dialogs come from EBookUtils rather than
                                    // reChargeDialogBuilder, so each passes its own callbacks to
                                    // release the guard when it closes.
                                    if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
                                        EBookUtils.showNetworkNotAvailable(getActivity(), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                errorDialogShowing = false;
                                            }
                                        });
                                    } else {
                                        EBookUtils.showSingleButtonAlertDialog(getActivity(), new Runnable() {
                                            @Override
                                            public void run() {
                                                errorDialogShowing = false;
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                                errorDialogShowing = false;
                                            }
                                        }, getString(R.string.server_exception), null, null, false);
                                    }
                                } else if(errorCode == 123123){
                                    // No dialog is shown for this code, so the guard is released
                                    // at once; otherwise every later failure would be suppressed.
                                    errorDialogShowing = false;
                                } else {
                                    reChargeDialogBuilder.setMessage(getString(R.string.server_exception));
                                    reChargeDialogBuilder.show();
                                }
                            }
                        }

                        @Override
                        public void onException(String errMsg) {
                            // Exceptions are logged and cleaned up only. The user gets no dialog
                            // and errorDialogShowing is left untouched.
                            Log.e("wtf", "充值失败 " + errMsg);
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                comboAdapter.setSelectedIndex(-1);
                            }
                        }

                        @Override
                        public void needConfirm(int balance, int currencyNeedConfirm, int allCurrency) {
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                comboAdapter.setSelectedIndex(-1);
                                // SINGLE_TOP with CLEAR_TOP reuses an existing
                                // BottomBuyDialogActivity in the task: activities above it are
                                // finished and it gets the intent instead of a new instance.
                                Intent intent = new Intent(getActivity(), BottomBuyDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onAutoBuySuccess(long bookId, long chapterId, String orderId) {
                            // The auto-buy callbacks only undo the loading state; neither
                            // navigates nor shows a message.
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                comboAdapter.setSelectedIndex(-1);
                            }
                        }

                        @Override
                        public void onAutoBuyFailed(long bookId, long chapterId, int errCode) {
                            if(isAdded()) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                comboAdapter.setSelectedIndex(-1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posted 500 ms after a tap. It builds the LoadingDialog on first use and reuses that one
     * instance on later taps.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog == null) {//弹出 progressDialog
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setMessage(getString(R.string.mzuc_wait_tip));
            loadingDialog.show();
        }
    };


    @Override
    public void onDataLoaded(Loader<ServerApi.ComboInfo.Value> loader, ServerApi.ComboInfo.Value data) {
        // Null data shows the empty view and clears the subtitle with null, which hides it as
        // described in setToolbarSubTitle.
        if (data == null) {
            showEmptyView();
            setToolbarSubTitle(null);
        } else {
            // The list is cleared before refilling so a reload does not append duplicates.
            comboItems.clear();
            benefit = data.benefit;
            promotion = data.isPromotion;
            setToolbarSubTitle(benefit);
            //仅在动态标题的 toolbar 中有效
            if(toolbarMode == TOOLBAR_WITH_BACK || toolbarMode==TOOLBAR_WITH_CLOSE) {
                // Only an isHighlight value of exactly 1 turns the subtitle red; any other value
                // gives the 40% black color.
                if (data.isHighlight == 1) {
                    toolbarSubTitle.setTextColor(getResources().getColor(R.color.text_color_red));
                } else {
                    toolbarSubTitle.setTextColor(getResources().getColor(R.color.text_color_black_40));
                }
            }
            // Null packages leave comboItems empty, which leads to the empty view below.
            if (data.packages != null) {
                for (ServerApi.ComboInfo.ComboItemFromServer p : data.packages) {
                    ComboItem item = new ComboItem();
                    // The server's recharge amount becomes the coin count and the present amount
                    // becomes the bonus. These are the values returned in the result extras.
                    item.bookCoinCount = p.rechargeCurrencyAmount;
                    item.bonusCoinCount = p.presentCurrencyAmount;
                    item.name = p.name;
                    item.price = p.price;
                    item.id = p.id;
                    comboItems.add(item);
                }
            }
            comboAdapter.setData(comboItems);
            // A successful response with no packages also shows the empty view, with the same
            // network-based message as a failed load.
            if (comboItems.isEmpty()) {
                showEmptyView();
            }
        }
    }

    @Override
    protected void initEmptyView() {
        // Default text before any load. showEmptyView replaces it according to the network
        // state.
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        emptyView.setInfoPic(null);
        emptyView.showLine(false, getResources().getColor(R.color.text_color_black_40));
        emptyView.setMessage(getString(R.string.network_exception), getResources().getColor(R.color.text_color_black_40));
        emptyView.setMessageTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_16));
    }

    /**
     * Hides progress and the list and shows the empty view. A NONE network gets the open-settings
     * message; any other type, including UNKNOWN, gets the network-exception message and a retry.
     */
    private void showEmptyView() {
        final EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        hideProgress(true);
        hideRecyclerView(false);
        emptyView.setVisibility(View.VISIBLE);
        if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
            emptyView.setMessage(getString(R.string.no_network_to_setting), getResources().getColor(R.color.text_color_black_40));
        } else {
            emptyView.setMessage(getString(R.string.network_exception), getResources().getColor(R.color.text_color_black_40));
        }
        // The same handler goes on both the line layout and the whole empty view. The action is
        // chosen at click time by comparing the current message text, so it follows whatever
        // message was set last.
        emptyView.findViewById(R.id.line_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(emptyView.getMessage(), getString(R.string.no_network_to_setting))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    // NEW_TASK starts the system settings screen in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Retry shows progress, hides the empty view and restarts the loader. The
                    // result comes back through onDataLoaded.
                    showProgress(true);
                    emptyView.setVisibility(View.GONE);
                    restartLoader();
                }
            }

        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(emptyView.getMessage(), getString(R.string.no_network_to_setting))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    showProgress(true);
                    emptyView.setVisibility(View.GONE);
                    restartLoader();
                }

            }
        });
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Uses the shared client from httpClientManager and the ComboInfo method; the loader
        // supplies the URL itself through getUrl.
        return new CombosListLoader(getActivity(), httpClientManager.getAsyncHttpClient(), ServerApi.ComboInfo.METHOD);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending loading dialog or selection reset so they cannot run against a
        // destroyed view. ButterKnife.reset then nulls the bound fields.
        handler.removeCallbacksAndMessages(null);
        ButterKnife.reset(this);
    }

    @OnClick(R.id.toolbar_btn)
    void onBackBtnClick() {
        this.getActivity().finish();
    }

    /**
     * A static nested class, so the loader holds no implicit reference to the fragment.
     */
    static class CombosListLoader extends AsyncHttpLoader<HttpResult<ServerApi.ComboInfo.Value>, ServerApi.ComboInfo.Value> {

        public CombosListLoader(Context context, AsyncHttpClient httpClient, HttpMethod method) {
            super(context, httpClient, method);
        }

        @Override
        public String getUrl() {
            return ServerApi.ComboInfo.getUrl();
        }

        public ServerApi.ComboInfo.Value extractValue(HttpResult<ServerApi.ComboInfo.Value> httpResult) {
            // A null response gives null, which onDataLoaded turns into the empty view.
            return (httpResult != null) ? httpResult.value : null;
        }

        @Override
        public ServerApi.ComboInfo.Value convertResponseToTarget(HttpResult<ServerApi.ComboInfo.Value> userData) {
            return extractValue(userData);
        }
    }

    /**
     * * Activity中按如下操作
     * FragmentManager fragmentManager = getSupportFragmentManager();
     * CoinComboChargeFragment.showFragment(fragmentManager, R.id.id_layout, TOOLBAR_MODE, jumpType);
     * @param fm                  FragmentManager;
     * @param toolbarContainerId  嵌套fragment 的id
     * @param TOOLBAR_MODE        toolbar 形式
     * @param jumpType            跳转模式
     */
    public static void showFragment(FragmentManager fm, int toolbarContainerId, int TOOLBAR_MODE, int jumpType){
        // Same as the five-argument form with nested set to false, so the page-show stat is logged
        // when the view is created.
        showFragment(fm, toolbarContainerId, TOOLBAR_MODE, jumpType, false);
    }

    /**
     *
     * Activity中按如下操作
     *  FragmentManager fm = getSupportFragmentManager();
     *  CoinComboChargeFragment.showFragment(fm, R.id.id_layout, TOOLBAR_MODE, jumpType, nested);
     * @param fm                  FragmentManager
     * @param toolbarContainerId  嵌套fragment 的id
     * @param TOOLBAR_MODE        toolbar 形式
     * @param jumpType            跳转模式
     * @param nested              是否以嵌套形式出现
     */
    public static void showFragment(FragmentManager fm, int toolbarContainerId, int TOOLBAR_MODE, int jumpType, boolean nested) {
        // Each call builds a new instance that replaces whatever fragment is in the container.
        // commitAllowingStateLoss lets the commit run even after the host saved its state, at the
        // risk of the change being lost if that state is restored.
        Fragment comboChargeFragment = new CoinComboChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CoinComboChargeFragment.PARAM_TOOLBAR_MODE, TOOLBAR_MODE);
        bundle.putInt(CoinComboChargeFragment.PARAM_JUMP_TYPE, jumpType);
        bundle.putBoolean(CoinComboChargeFragment.PARAM_IS_NESTED, nested);
        comboChargeFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(toolbarContainerId, comboChargeFragment).commitAllowingStateLoss();
    }

    @Override
    protected View getEmptyView() {
        // The base class shows and hides this injected view, android.R.id.empty. It is null after
        // onDestroyView.
        return myEmptyView;
    }

    @Override
    protected void showProgress(boolean animate) {
        // The animate argument is not consulted; the progress container is always shown with
        // animation over 500 ms. The getView check skips the call when no view exists.
        if (getView() != null) {
            showView(this.mProgressContainer, true, 500L);
        }
    }

    @Override
    protected void hideProgress(boolean animate) {
        // Likewise hides the progress container with animation whatever animate says, and only
        // while a view exists.
        if (getView() != null) {
            hideView(this.mProgressContainer, true);
        }
    }

}
