/*
 * Shows a full-screen floating dialog built from a parcelable RecommendDialogBean passed in the
 * "recommend_dialog_bean" argument. onViewCreated styles the window and reads the bean.
 * showRecommend then maps the bean's window type to one of three sections: an image promotion, a
 * three-book picker, or a recharge offer with payment choices. Each section wraps a ViewStub that
 * is inflated only when its type is chosen. Clicks from the book grid and the plan list all arrive
 * at the dialog's onItemClick, user choices go back to the host through DialogListener, and every
 * Rx subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.zxbook.R;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RecommendFloatDialog extends DialogFragment implements ItemClickListener {

    /**
     * Host callback for the user's choices. It is nulled in onDestroy, and every call site checks
     * for null, so late events after destruction are silently dropped.
     */
    private DialogListener listener;
    private ImageSection imageSection;
    private BooksSection booksSection;
    private ChargeSection chargeSection;
    /**
     * Holds the login-check and recharge subscriptions so onDestroy can cancel them before they
     * touch views that no longer exist.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Maps grid position to book. It is created only in BooksSection.bindData, so the book branch
     * of onItemClick depends on that bind having run first.
     */
    private Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBooks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar, and the custom style supplies the rest of
        // the dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Zx_recommendDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the sections are created here; each stub stays uninflated until showSection picks
        // the one matching the dialog type.
        View view = inflater.inflate(R.layout.zx_layout_recommend_float_dialog, container, false);
        imageSection = new ImageSection(view.findViewById(R.id.vs_img));
        booksSection = new BooksSection(view.findViewById(R.id.vs_books));
        chargeSection = new ChargeSection(view.findViewById(R.id.vs_charge));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent background and MATCH_PARENT size let the layout draw its own card over the
        // whole screen, while the window dims what lies behind it by 0.4.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.4f;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }
        // Taps outside the content do nothing, so the dialog closes only through its close views
        // or its actions.
        getDialog().setCanceledOnTouchOutside(false);
        // Registers the book item layout and holder in the shared registry so the ItemAdapter can
        // build rows for BooksBean items; this must happen before showRecommend binds the book
        // grid.
        ViewHolderRegistry.getInstance().register(RecommendDialogBean.WindowContentBean.BooksBean.class,
                R.layout.zx_item_recmmend_float_book,
                FloatListViewHolder.class);
        Bundle bundle = getArguments();
        // With no arguments or no bean there is nothing to render, so the dialog closes at once
        // without tracking an exposure.
        if (bundle == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: args null!");
            dismiss();
            return;
        }

        RecommendDialogBean bean = bundle.getParcelable("recommend_dialog_bean");
        if (bean == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: data null!!!");
            dismiss();
            return;
        }

        showRecommend(bean);
    }


    /**
     * Five of the promotional types share the image section. Any type not listed falls through to
     * default and inflates nothing, so the exposure event is still tracked but the screen stays
     * empty.
     */
    private void showSection(@NonNull View contentView, @NonNull RecommendDialogBean recommendDialogBean, @NonNull RecommendDialogType dialogType) {
        switch (dialogType) {
            case PICTURE_SERVICE:
            case NEW_USES_GIFT:
            case FREE:
            case SUBSIDY:
            case FREE_RECEIVE_SUCCESS:
                imageSection.inflateView();
                imageSection.bindData(recommendDialogBean, dialogType);
                break;
            case RECOMMEND_BOOK:
                booksSection.inflateView();
                booksSection.bindData(recommendDialogBean, dialogType);
                break;
            case CHARGE:
                chargeSection.inflateView();
                chargeSection.bindData(recommendDialogBean, dialogType);
                break;
            default:
                break;

        }
    }

    /**
     * Plan clicks are forwarded to the charge section. Every other event is treated as a book
     * click, so its item must be a BooksBean; the book's selected flag, as it stands when the
     * event arrives, is mirrored into selectedBooks.
     */
    @Override
    public void onItemClick(ItemEvent event, Object itemData, int position) {
        if (event == ItemEvent.ITEM_RECHARGE_PLAN) {
            if (itemData instanceof RecommendItem) {
                chargeSection.selectPlan((RecommendItem) itemData);
            }
        } else {
            RecommendDialogBean.WindowContentBean.BooksBean booksBean = (RecommendDialogBean.WindowContentBean.BooksBean) itemData;
            boolean isSelected = booksBean.selected;
            // A true flag adds the position and a false flag removes it, so a repeated event with
            // the same state leaves the map unchanged.
            if (isSelected) {
                if (!selectedBooks.containsKey(position)) {
                    selectedBooks.put(position, booksBean);
                }
            } else {
                if (selectedBooks.containsKey(position)) {
                    selectedBooks.remove(position);
                }
            }
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the type first and closes the dialog for an unknown id. It then needs the content
     * view; before onCreateView or after the view is destroyed it returns quietly without
     * tracking.
     */
    public void showRecommend(@NonNull RecommendDialogBean bean) {
        RecommendDialogType dialogType = RecommendDialogType.fromId(bean.windowContent.windowType);
        if (dialogType == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: dialogType null!!!");
            dismiss();
            return;
        }
        View contentView = getView();
        if (contentView == null) {
            return;
        }
        // The exposure event is recorded before the section is bound, so it fires even when the
        // chosen section later dismisses itself, for example on bad charge data.
        Map<String, String> params = buildStatParams(bean);
        StatTracker2.track("exposed_main_float_dialog", null, params);
        showSection(contentView, bean, dialogType);
    }


    /**
     * Resolves the type again from the bean. Every caller runs only after showRecommend has
     * confirmed the id resolves. For example, a bean with id 7 yields {dialog_type: that type's
     * key, id: "7"}.
     */
    private Map<String, String> buildStatParams(RecommendDialogBean bean) {
        RecommendDialogType dialogType = RecommendDialogType.fromId(bean.windowContent.windowType);
        Map<String, String> params = new HashMap<>();
        params.put("dialog_type", dialogType.getKey());
        params.put("id", String.valueOf(bean.windowContent.id));
        return params;
    }

    /**
     * Skips showing once the manager has saved state. It commits with state loss allowed so that a
     * save racing with this call does not throw, and it logs any other failure instead of
     * propagating it.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.isStateSaved()) {
            Logger.d("RecommendFloatDialog", "show: isStateSaved = true");
            return;
        }
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.w("RecommendFloatDialog", "show error" + e);
        }
    }

    /**
     * Every close path, including the asynchronous login and payment callbacks, goes through this,
     * so a close after state is saved does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a pending login check or recharge result from running its callback
        // against a destroyed dialog.
        disposables.dispose();
        listener = null;
    }

    /**
     * Shows up to three recommended books in a three-column grid with an add button that hands the
     * chosen books to the host.
     */
    private class BooksSection extends BaseSection {

        private ImageView mCancelView;

        public BooksSection(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflateView() {
            super.inflateView();
            mCancelView = rootView.findViewById(R.id.iv_recommend_book_close);
            // Forces the inflated layout visible in case its XML starts hidden.
            rootView.setVisibility(View.VISIBLE);
            mCancelView.setOnClickListener(view -> {
                RecommendFloatDialog.this.dismiss();
            });
            return rootView;
        }

        public void bindData(final RecommendDialogBean dialogBean, RecommendDialogType dialogType) {
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_recommend);
            TextView addButton = rootView.findViewById(R.id.button_add);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(manager);
            ItemAdapter itemAdapter = new ItemAdapter();
            recyclerView.setAdapter(itemAdapter);
            // The map is rebuilt on every bind, so selections from an earlier bind are discarded.
            selectedBooks = new HashMap<>();
            List<RecommendDialogBean.WindowContentBean.BooksBean> books = new ArrayList<>();
            // Only the first three books are shown, all preselected
            for (int i = 0; i < dialogBean.windowContent.books.size(); i++) {
                // For example, with five books only indices 0, 1 and 2 are selected and added, and
                // 3 and 4 are skipped; with two books both are used. The flag is set on the bean
                // itself so the item views draw them as checked.
                if (i < 3) {
                    selectedBooks.put(i, dialogBean.windowContent.books.get(i));
                    dialogBean.windowContent.books.get(i).selected = true;
                    books.add(dialogBean.windowContent.books.get(i));
                }
            }
            itemAdapter.setClickListener(RecommendFloatDialog.this);
            itemAdapter.setItems(books);
            itemAdapter.notifyDataSetChanged();
            // The click is tracked even when nothing is selected. An empty selection shows a toast
            // and keeps the dialog open; otherwise the dialog's own map instance is passed to the
            // host before closing.
            addButton.setOnClickListener(view -> {
                Map<String, String> params = buildStatParams(dialogBean);
                StatTracker2.track("click_main_recommend_dialog", null, params);
                if (selectedBooks.size() == 0) {
                    ToastUtil.showShort(getString(R.string.zx_please_select_recommend_book));
                    return;
                }
                if (listener != null) {
                    listener.onBooksSelected(selectedBooks);
                }
                RecommendFloatDialog.this.dismiss();
            });
        }
    }

    /**
     * Shows a single promotional image; tapping the image area acts on the promotion and the close
     * icon simply dismisses.
     */
    private class ImageSection extends BaseSection {
        private ImageView cancelView;
        private ImageView imageView;

        public ImageSection(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflateView() {
            super.inflateView();
            cancelView = rootView.findViewById(R.id.iv_to_user_close);
            imageView = rootView.findViewById(R.id.img_show_to_user);
            cancelView.setOnClickListener(view -> RecommendFloatDialog.this.dismiss());
            return rootView;
        }

        public void bindData(final RecommendDialogBean dialogBean, RecommendDialogType dialogType) {
            // The login check runs on the io scheduler and its result is handled on the main
            // thread, because the handler touches views and the listener.
            io.reactivex.disposables.Disposable disposable = Observable.fromCallable((Callable<Boolean>) () -> UserManager.getInstance().isLoggedIn())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(aBoolean -> {
                        // A FREE offer for a user who is already logged in is never displayed. The
                        // host is told it was received, and the dialog closes straight away.
                        if (dialogType == RecommendDialogType.FREE && aBoolean) {
                            if (listener != null) {
                                listener.onFreeReceived(dialogType, dialogBean);
                            }
                            RecommendFloatDialog.this.dismiss();
                            return;
                        }
                        ImageLoader.load(AppUtils.getContext(), imageView, dialogBean.windowContent.img, 4);
                        // The whole inflated layout is the tap target. For FREE_RECEIVE_SUCCESS,
                        // or with no listener, a tap only closes the dialog, without a callback or
                        // click event.
                        rootView.setOnClickListener(v -> {
                            if (listener != null) {
                                if (dialogType != RecommendDialogType.FREE_RECEIVE_SUCCESS) {
                                    listener.onRecommendClick(dialogType, dialogBean);
                                    Map<String, String> params = buildStatParams(dialogBean);
                                    StatTracker2.track("click_main_recommend_dialog", null, params);
                                }
                            }
                            RecommendFloatDialog.this.dismiss();
                        });
                    }).subscribe();
            disposables.add(disposable);
        }
    }

    /**
     * Offers one recharge package parsed from the window's ext JSON, with a horizontal list of
     * payment options and a charge button.
     */
    private class ChargeSection extends BaseSection {

        View closeView;
        TextView tipsText;
        View chargeButton;

        private List<RecommendItem> planList;
        private ItemAdapter planAdapter;
        private RecommendItem selectedPlan;

        public ChargeSection(ViewStub stub) {
            super(stub);


        }

        @Override
        View inflateView() {
            super.inflateView();
            closeView = rootView.findViewById(R.id.iv_close);
            closeView.setOnClickListener(view -> RecommendFloatDialog.this.dismiss());
            tipsText = rootView.findViewById(R.id.tips);
            chargeButton = rootView.findViewById(R.id.btn_charge);
            return rootView;
        }

        public void bindData(final RecommendDialogBean dialogBean, RecommendDialogType dialogType) {
            // Without ext there is no package to sell, so the dialog closes.
            if (dialogBean == null || dialogBean.windowContent == null || dialogBean.windowContent.ext == null) {
                RecommendFloatDialog.this.dismiss();
                return;
            }
            // Registers the payment option layout and holder so the plan adapter can build rows
            // for RecommendItem.
            ViewHolderRegistry.getInstance().register(
                    RecommendItem.class,
                    R.layout.zx_item_recommend_dialog_charge,
                    RecommendItemViewHolder.class
            );
            // The button is wired before parsing, but when parsing fails the dialog closes, so the
            // button is never reachable without a parsed plan.
            chargeButton.setOnClickListener(v -> {
                Map<String, String> params = buildStatParams(dialogBean);
                StatTracker2.track("click_main_recommend_dialog", null, params);
                pay(selectedPlan);
            });

            RechargePlanBean.PackagesBean bean = JsonUtil.fromJson(dialogBean.windowContent.ext, RechargePlanBean.PackagesBean.class);
            if (bean == null) {
                RecommendFloatDialog.this.dismiss();
                return;
            }
            // The tip is built from the parsed package, with money converted by coin2money and
            // creditsGift shown as given.
            tipsText.setText(String.format(
                    "充%s元赠%s书币",
                    StringUtil.coin2money(bean.money),
                    bean.creditsGift
            ));
            // The window id is reused as the position value carried in each option and later
            // passed into RechargeParam.
            int position = dialogBean.windowContent.id;
            boolean wxPayDefault = PayType.isWxDefault();
            List<RecommendItem> planList = new ArrayList<>();
            // When PayType.isWxDefault is true the list holds the PayType.WX option followed by
            // PayType.ALI; otherwise it holds only PayType.ALI.
            if (wxPayDefault) {
                planList.add(
                        new RecommendItem(PayType.WX,
                                "wxpay",
                                "微信",
                                "微信",
                                PackageUtil.checkInstall(getContext(), "com.tencent.mm"),
                                true,
                                position,
                                bean));
            }
            planList.add(
                    new RecommendItem(PayType.ALI,
                            "alipay",
                            "支付宝",
                            "支付宝",
                            PackageUtil.checkInstall(getContext(), "com.eg.android.AlipayGphone"),
                            false,
                            position,
                            bean));
            // The first entry is preselected, so the charge button works without any tap: the
            // PayType.WX option when it is the default, otherwise PayType.ALI.
            selectedPlan = planList.get(0);
            selectedPlan.checked = true;
            this.planList = planList;
            planAdapter = new ItemAdapter();
            planAdapter.setClickListener(RecommendFloatDialog.this);
            planAdapter.setItems(this.planList);
            planAdapter.notifyDataSetChanged();
            RecyclerView recyclerView = rootView.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(planAdapter);
        }

        /**
         * Compares by reference, so exactly the passed item ends up checked. An item not in
         * planList leaves every entry unchecked while still becoming selectedPlan.
         */
        void selectPlan(RecommendItem item) {
            for (RecommendItem i : planList) {
                i.checked = (item == i);
            }
            selectedPlan = item;
            planAdapter.notifyDataSetChanged();
        }

        /**
         * A null plan does nothing. A disabled plan shows an alert naming its description and then
         * stops at the check below. Only an enabled plan with a parsed package starts a recharge.
         */
        private void pay(RecommendItem item) {
            if (item == null) {
                return;
            }
            if (!item.enabled) {
                new AlertDialogs.AlertDialogBuilder(getActivity())
                        .setMessage("请先安装" + item.description)
                        .setPositiveText(R.string.zx_confirm)
                        .setPositiveTextColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                        .setPositiveClickListener((dialog, which) -> dialog.dismiss())
                        .show();
            }
            RechargePlanBean.PackagesBean planBean = item.getPackagesBean();
            if (planBean == null || !item.enabled) {
                return;
            }
            // The request carries the option's source and subtitle, the package's plan id, id,
            // money, credits and gift, and the window id held as the option's position.
            RechargeParam param = new RechargeParam(item.source,
                    item.subtitle,
                    planBean.planId,
                    planBean.id,
                    planBean.money,
                    planBean.credits,
                    planBean.creditsGift,
                    item.getPosition());
            // The transformer shows a loading dialog while the recharge runs. A false result
            // leaves this dialog open so the user can pick another option and retry.
            io.reactivex.disposables.Disposable disposable = PurchaseManager.getInstance().recharge(param).compose(new LoadingDialogTransformer<>(() -> new LoadingDialog(getContext(), "正在支付...."))).doOnNext(aBoolean -> {
                if (aBoolean) {
                    // The section declares no dismiss of its own, so this call resolves to the
                    // outer dialog's dismiss.
                    dismiss();
                }
            }).subscribe();
            disposables.add(disposable);
        }
    }


    /**
     * Shared holder for a section's ViewStub and the view it inflates into; subclasses look up
     * their children after calling super.inflateView.
     */
    private static abstract class BaseSection {
        ViewStub stub;
        View rootView;

        public BaseSection(ViewStub stub) {
            this.stub = stub;
        }

        // Inflates the stub while it is still attached; otherwise reuses the inflated view
        @CallSuper
        View inflateView() {
            if (stub.getParent() != null || rootView == null) {
                rootView = stub.inflate();
            }
            return rootView;
        }
    }

    /**
     * Each callback is invoked on the main thread, just before the dialog dismisses itself.
     */
    public interface DialogListener {
        void onRecommendClick(RecommendDialogType dialogType, RecommendDialogBean dialogBean);

        /**
         * Receives the dialog's own selectedBooks instance, keyed by grid position.
         */
        void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBook);

        void onFreeReceived(RecommendDialogType dialogType, RecommendDialogBean dialogBean);
    }
}
