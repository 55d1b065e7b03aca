/*
 * Shows a dimmed purchase sheet that fetches a signed price quote for either one book or a cart of
 * books. It checks the quote's signature, fills in the price and balance labels, and hands the
 * chosen amounts back to its caller through the activity result. onCreate reads the launch bundle,
 * and that decides whether loadOrderInfo goes to the cart request or the single-book request. Both
 * answers arrive on the main thread: success fills the views, and error codes open a dialog whose
 * dismissal sets the result and finishes. A login event, a return from the recharge screen and
 * taps on the error view all reload the quote, and onDestroy disposes any requests still pending.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.CoinComboActivity;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.OKHttpClientManager;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.model.serverapi.HttpObserver;
import com.meizu.media.ebook.model.serverapi.Pay;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BottomBuyDialogActivity extends Activity {

    /**
     * Callback that receives the amount still to pay when the buy button is pressed; it is called
     * only if one was set through setOnBuyClickListener.
     */
    public interface OnBuyBtnClickListener {
        void onClick(int needAmount);
    }

    /**
     * Services marked for injection. onCreate builds orderService from okHttpClientManager right
     * after InjectUtils.injects, so that call has to come first.
     */
    @Inject
    NetworkManager networkManager;
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    OKHttpClientManager okHttpClientManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    CartManager cartManager;

    /**
     * View fields bound by ButterKnife.inject in onCreate; they stay null until that call.
     */
    @InjectView(R.id.tts_btn_close)
    ImageButton btnClose;
    @InjectView(R.id.dialog_title)
    TextView dialogTitle;
    @InjectView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @InjectView(R.id.tv_bookcoin_count)
    TextView tvBookcoinCount;
    @InjectView(R.id.tv_real_price)
    TextView tvRealPrice;
    @InjectView(R.id.btn_charge_combo)
    TextView btnChargeCombo;
    @InjectView(R.id.btn_buy)
    Button btnBuy;
    @InjectView(R.id.toolbar)
    View toolbar;
    @InjectView(R.id.discount_info)
    TextView discountInfo;
    @InjectView(R.id.discount_info_area)
    RelativeLayout mDiscountInfoArea;

    @InjectView(R.id.content_root)
    View contentRoot;
    @InjectView(android.R.id.empty)
    EBEmptyView emptyView;
    @InjectView(R.id.progress_container)
    View loadingView;
    @InjectView(R.id.top_view)
    View topView;

    /**
     * buyAmount and needAmount both take the quote's needAmount. buyAmount goes to the listener
     * and needAmount into the result intent.
     */
    int buyAmount = 0;
    long bookId;
    int needAmount;
    /**
     * bookPrice is the quote's full price. payPrice is filled only by single-book quotes and is
     * returned only for them.
     */
    int bookPrice;
    int payPrice;
    /**
     * Read from the launch bundle; when true, onCreate warns at once that the coin balance
     * changed.
     */
    boolean reconfirm;
    /**
     * Retrofit service built in onCreate from the OAuth HTTPS client; both load methods call it.
     */
    private Pay.OrderService orderService;
    /** The order requests still running; disposed in onDestroy, so no answer reaches a closed sheet. */
    private final CompositeDisposable orderRequests = new CompositeDisposable();

    /**
     * Cart-only launch values. totalPrice is the cart's expected price, compared with the server's
     * bookPrice, and bookIds is the id list sent with the cart request.
     */
    private long totalPrice;
    private String bookIds;
    /**
     * Coins and bonus coins bought on the recharge screen while this sheet is open. They are
     * summed across recharges and returned on both buy and cancel.
     */
    private int bookcoinCount, bookcoinBonus;
    /**
     * Set once in onCreate. It is true when the bundle holds PARAM_BOOK_IDS, and that routes every
     * load to the cart request.
     */
    private boolean isCartOrder = false;

    private OnBuyBtnClickListener onBuyBtnClickListener;

    /**
     * Keys of the launch bundle, which is stored under EXTRAS_NAME, and of the price values in the
     * result intent.
     */
    public static final String EXTRAS_NAME = "data_bundle";
    public static final String PARAM_BOOK_ID = "book_id";
    public static final String PARAM_BOOK_TITLE = "book_title";
    public static final String PARAM_BOOK_IDS = "book_ids";
    public static final String PARAM_REAL_PRICE = "read_price";
    public static final String PARAM_BOOK_PRICE = "book_price";
    public static final String PARAM_PAY_PRICE = "pay_price";
    public static final String PARAM_TOTAL_PRICE = "total_price";
    public static final String PARAM_RECONFIRM = "reconfirm";

    /**
     * Result flags. Each flagged error dialog sets one of them before finishing, and the buy and
     * cancel results carry EXTRA_INSUFFICIENT_BALANCE.
     */
    public static final String EXTRA_INSUFFICIENT_BALANCE = "insufficient_balance";
    public static final String EXTRA_IS_OFFSHELF = "is_offshelf";
    public static final String EXTRA_IS_BOUGHT = "is_bought";
    public static final String EXTRA_IS_FREE = "is_free";

    /**
     * Set only by the first successful quote, because both handlers assign it only while it is -1.
     * Later reloads, even after a recharge, keep that first value.
     */
    private int balanceState = -1;  //余额够则为2，不够则为1，未赋值为-1
    /**
     * Reloads the quote whenever an authentication event arrives on the main thread. Listening
     * starts in onCreate and stops in onDestroy.
     */
    private MainThreadEventListener<AuthorityManager.FlymeAuthentication> authenticationListener = new MainThreadEventListener<AuthorityManager.FlymeAuthentication>() {
        @Override
        public void onEventMainThread(AuthorityManager.FlymeAuthentication event) {
            reloadOrderInfo();
        }
    };

    /**
     * Entry point used by the authentication listener; it only delegates to loadOrderInfo.
     */
    private void reloadOrderInfo() {
        loadOrderInfo();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made transparent and dims what lies behind it by half, so the layout reads
        // as a sheet over the previous screen.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        // Order matters here: services must be injected before orderService is built, and the
        // layout must be set before ButterKnife can find its views.
        InjectUtils.injects(this, this);
        setContentView(R.layout.bottom_buy_dialog);
        ButterKnife.inject(this);
        orderService = okHttpClientManager.getHttpsOauthRetrofit().create(Pay.OrderService.class);

        // Tapping the area above the sheet sets the cancel result, the same as the close button.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancel();
                finish();
            }
        });

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Without a bundle the activity stays in single-book mode with bookId 0 and reconfirm
        // false.
        Bundle bundle = getIntent().getBundleExtra(EXTRAS_NAME);
        if (bundle != null) {
            bookIds = bundle.getString(PARAM_BOOK_IDS);
            // A non-null id list alone selects cart mode. The title is then a fixed string instead
            // of the book title.
            if (bookIds != null) {
                isCartOrder = true;
                totalPrice = bundle.getLong(PARAM_TOTAL_PRICE);
                dialogTitle.setText(R.string.order_detail);
            } else {
                isCartOrder = false;
                String bookTitle = bundle.getString(PARAM_BOOK_TITLE);
                dialogTitle.setText(bookTitle);
                bookId = bundle.getLong(PARAM_BOOK_ID);
            }
            reconfirm = bundle.getBoolean(PARAM_RECONFIRM, false);
        }

        // Both the inner line layout and the whole empty view call onEmptyClick, so a tap anywhere
        // on the error view retries or opens settings.
        emptyView.findViewById(R.id.line_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onEmptyClick();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick();
            }
        });

        // The warning dialog does not block anything: the quote still loads right after it is
        // shown.
        if (reconfirm) {
            EBookUtils.showSingleButtonAlertDialog(this, null, null, getString(R.string.coin_remain_change_err_msg), null, null, false);
        }

        // Registered here and unregistered in onDestroy, so sendClosedIntent from elsewhere in the
        // app closes this sheet while it exists.
        LocalBroadcastManager.getInstance(BottomBuyDialogActivity.this).registerReceiver(closeReceiver, closeFilter);

        // The quote loads first and listening starts after it, so the first quote does not wait
        // for an authentication event.
        loadOrderInfo();
        authenticationListener.startListening();
    }

    /**
     * Matches the action set by sendClosedIntent; the receiver checks the action again before
     * closing.
     */
    private IntentFilter closeFilter = new IntentFilter("close_action");

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( TextUtils.equals(intent.getAction(), "close_action" )) {
                closeDialog();
            }
        }
    };

    /**
     * Broadcasts through LocalBroadcastManager, so only receivers in this process see it; with no
     * sheet registered, nothing happens.
     */
    public static void sendClosedIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("close_action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The error view's current text decides the action. With no network it opens system settings;
     * otherwise it puts back the loading state and requests the quote again.
     */
    private void onEmptyClick() {
        if (TextUtils.equals(emptyView.getMessage(), getString(R.string.no_network_to_setting))) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            contentRoot.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            loadOrderInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Chooses the text by the last digit of count. For example, 250 gives buy_coin_amount_hint and
     * 255 gives buy_coin_amount_hint2, and callers format both with the count and count / 100f,
     * here 2.5 or 2.55.
     */
    private String getCoinAmountHint(int count) {
        return count % 10 == 0 ? getString(R.string.buy_coin_amount_hint) :
                getString(R.string.buy_coin_amount_hint2);
    }

    /**
     * Routes by the mode fixed in onCreate; each path replaces the views when its answer arrives.
     */
    private void loadOrderInfo() {
        if (isCartOrder) {
            loadCartOrderInfo();
        } else {
            loadTotalOrderInfo();
        }
    }

    private void loadCartOrderInfo() {
        // The request is signed over the id list and the current time in milliseconds, sent as
        // text.
        String timestamp = System.currentTimeMillis() +"";
        String sign = EBookUtils.signUserParams(bookIds, timestamp);
        orderService.getCartOrderInfo(bookIds, timestamp, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver() {
                    // Each load adds one disposable. Repeated reloads add more, and onDestroy
                    // disposes them all together.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        orderRequests.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        handleCartResult((HttpResult<Pay.CartOrderResult>)o);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any transport failure maps to 194001. No case in handleRequestError
                        // matches it, so the network error view is shown.
                        handleRequestError(194001, null);
                    }

                    // A missing body or value goes to handleRequestError with the server's code
                    // and message. The message matters for code 120038, where it carries the ids
                    // of books already bought.
                    public void handleCartResult(@NonNull HttpResult<Pay.CartOrderResult> result) {
                        if ( result == null || result.value == null ) {
                            if ( result != null ) {
                                handleRequestError(result.code, result.message);
                            } else {
                                handleRequestError(194001, null);
                            }
                            return;
                        }
                        // 校验返回的数据的合法性
                        Pay.CartOrderResult value = result.value;
                        // The local hash covers price, balance, amount due and nonce, together
                        // with the user id and the value from MSecurity.getSSK. The quote is used
                        // only if the hash equals value.sign.
                        String signResultStr = EBookUtils.md5EncodeParams(value.bookPrice,
                                value.leftCurrency,
                                value.needAmount,
                                value.signNonce,
                                authorityManager.getUid(),
                                MSecurity.getSSK(Abase.getContext()));

                        // On a mismatch the server's code is passed on. A code that
                        // handleRequestError has no case for ends on the network error view.
                        if (!TextUtils.equals(signResultStr, value.sign) ) {
                            // 校验失败
                            handleRequestError(result.code, result.message);
                            return;
                        }
                        buyAmount = result.value.needAmount;
                        needAmount = result.value.needAmount;
                        bookPrice = result.value.bookPrice;
                        if (balanceState == -1) {
                            balanceState = result.value.leftCurrency < result.value.bookPrice ? 1 : 2;
                        }
                        tvTotalPrice.setText("¥" + EBookUtils.money2Chinese(result.value.bookPrice));
                        tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_100));
                        // When something is still due, the label shows the current balance, or an
                        // empty-balance text in a lighter colour when the balance is 0. When
                        // nothing is due, it shows bookPrice in the same format.
                        if (needAmount != 0) {
                            if (result.value.leftCurrency != 0) {
                                tvBookcoinCount.setText(String.format(getCoinAmountHint(result.value.leftCurrency), result.value.leftCurrency,
                                        result.value.leftCurrency / 100f));
                            } else {
                                tvBookcoinCount.setText(getString(R.string.coins_detail_empty));
                                tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_30));
                            }
                        } else {
                            tvBookcoinCount.setText(String.format(getCoinAmountHint(value.bookPrice), value.bookPrice, value.bookPrice / 100f));
                        }
                        tvRealPrice.setText("¥" + EBookUtils.money2Chinese(result.value.needAmount));
                        // Success shows the content and hides both the loading view and the error
                        // view.
                        contentRoot.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);

                        // The cart screen passed its own total. If the server price differs, for
                        // example 1200 sent and 1000 returned, an alert that outside taps do not
                        // close asks the user to buy again. Dismissing it reloads the cart, while
                        // this sheet stays open.
                        if (bookPrice != totalPrice) {
                            AlertDialog alertDialog = new AlertDialog.Builder(BottomBuyDialogActivity.this)
                                    .setTitle(R.string.price_change_try_buy_again)
                                    .setPositiveButton(R.string.okay, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            cartManager.reloadCartBooks();
                                        }
                                    })
                                    .create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * Same flow as the cart request, for one book. Errors go to handleOrderError, and the hash
     * also covers payPrice and the two discount totals.
     */
    private void loadTotalOrderInfo() {
        String timestamp = System.currentTimeMillis() +"";
        String sign = EBookUtils.signUserParams(bookId, timestamp);
        orderService.getTotalOrderInfo(bookId, timestamp, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        orderRequests.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        handleTotalResult((HttpResult<Pay.TotalBookPaymentInfo>)o);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Transport failures use 194001, which handleOrderError has no branch for,
                        // so the network error view appears.
                        handleOrderError(194001);
                    }

                    public void handleTotalResult(@NonNull HttpResult<Pay.TotalBookPaymentInfo> result) {
                        if (result.value != null) {
                            // 校验返回值的合法性
                            Pay.TotalBookPaymentInfo value = result.value;
                            String signResultStr = EBookUtils.md5EncodeParams(value.bookPrice,
                                    value.cutPriceTotal,
                                    value.fullPriceTotal,
                                    value.leftCurrency,
                                    value.needAmount,
                                    value.payPrice,
                                    value.signNonce,
                                    authorityManager.getUid(),
                                    MSecurity.getSSK(Abase.getContext()));

                            if (!TextUtils.equals(signResultStr, value.sign)) {
                                // 校验失败
                                handleOrderError(result.code);
                                return;
                            }

                            buyAmount = result.value.needAmount;
                            needAmount = result.value.needAmount;
                            bookPrice = result.value.bookPrice;
                            payPrice = result.value.payPrice;
                            if (balanceState == -1) {
                                balanceState = result.value.leftCurrency < result.value.bookPrice ? 1 : 2;
                            }
                            tvTotalPrice.setText("¥" + EBookUtils.money2Chinese(result.value.bookPrice));
                            tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_100));
                            if (needAmount != 0) {
                                if (result.value.leftCurrency != 0) {
                                    tvBookcoinCount.setText(String.format(getCoinAmountHint(result.value.leftCurrency), result.value.leftCurrency,
                                            result.value.leftCurrency / 100f));
                                } else {
                                    tvBookcoinCount.setText(getString(R.string.coins_detail_empty));
                                    tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_30));
                                }
                            } else {
                                // When nothing is due, the label shows payPrice, not bookPrice as
                                // in the cart path.
                                tvBookcoinCount.setText(String.format(getCoinAmountHint(value.payPrice), value.payPrice, value.payPrice / 100f));
                            }
                            // Hidden first, so a reload that no longer qualifies clears a discount
                            // line shown earlier.
                            mDiscountInfoArea.setVisibility(View.GONE);
                            // Shown only when both totals are non-zero and the price reaches the
                            // threshold. For example, fullPriceTotal 5000, cutPriceTotal 1000 and
                            // bookPrice 6000 fill the text with 50.0 and 10.0.
                            if (value.fullPriceTotal != 0 && value.cutPriceTotal != 0
                                    && value.bookPrice >= value.fullPriceTotal) {
                                mDiscountInfoArea.setVisibility(View.VISIBLE);
                                discountInfo.setText(getString(R.string.signal_book_discount,
                                        value.fullPriceTotal / 100f + "",
                                        value.cutPriceTotal / 100f + ""));
                            }
                            tvRealPrice.setText("¥" + EBookUtils.money2Chinese(result.value.needAmount));
                            contentRoot.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        } else if (result != null) {
                            handleOrderError(result.code);
                        } else {
                            handleOrderError(194001);
                        }
                    }
                });
    }

    /**
     * Turns the JSON id list from an error message into cart entries, in the order of the ids. Ids
     * not in the cart are skipped, a repeated id is added twice, and a null string gives null.
     * Entries come from cartManager as it stands at the call.
     */
    private List<Cart.CartBook> parseCartBooks(String idsStr) {
        if (idsStr == null) return null;
        List<Long> ids = new ArrayList<>();
        ids = EBookUtils.getIdentityGson().fromJson(idsStr,new TypeToken<ArrayList<Long>>(){}.getType());
        List<Cart.CartBook> cartBooks;
        cartBooks = cartManager.getCartBooks();

        List<Cart.CartBook> matchedBooks = new ArrayList<>();
        for (Long id : ids) {
            for(Cart.CartBook book : cartBooks) {
                // Compares after unboxing, so ids match by value rather than by Long identity.
                if ( book.id == id.longValue()) {
                    matchedBooks.add(book);
                    break;
                }
            }
        }
        return matchedBooks;
    }

    /**
     * Error handler for cart quotes. It returns at once when the activity is already destroyed, so
     * no dialog or view change happens after teardown.
     */
    private void handleRequestError(int errorCode, String value) {
        if (isDestroyed()) { return; }
        final Intent intent = new Intent();
        // The known codes zero the prices and show a dialog whose dismissal finishes with
        // RESULT_OK. Any other code keeps the sheet open on the error view.
        switch (errorCode) {
            case 120005:
                // 已下架
                resetPriceViews();
                intent.putExtra(EXTRA_IS_OFFSHELF, true);
                String tips = getString(R.string.message_off_the_shelf);
                showResultDialog(tips, "", intent);
                break;
            case 120038:
                // 部分书籍已购买，value 为已购书籍 id 的 JSON 数组
                resetPriceViews();
                List<Cart.CartBook> matchedBooks = parseCartBooks(value);
                String title;
                String message = "";
                // With matches, the title counts them and the message lists each name wrapped in 《
                // 》. With none, or with a null id list, a generic bought title is shown without a
                // message.
                if (matchedBooks != null && !matchedBooks.isEmpty()) {
                    title = getString(R.string.some_books_purchased, matchedBooks.size());
                    for (Cart.CartBook book : matchedBooks) {
                        message += "《" + book.name + "》";
                    }
                } else {
                    title = getString(R.string.book_purchased);
                }
                intent.putExtra(EXTRA_IS_BOUGHT, true);
                showResultDialog(title, message, intent);
                break;
            // These two codes finish with RESULT_OK and an intent that carries no flag.
            case 191001:
            case 198001:
                resetPriceViews();
                String message1 = getString(R.string.server_exception);
                android.app.AlertDialog alertDialog1 = new android.app.AlertDialog.Builder(this)
                        .setTitle(message1)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(RESULT_OK ,intent);
                                finish();
                            }
                        })
                        .create();
                alertDialog1.setCanceledOnTouchOutside(false);
                alertDialog1.show();
                break;
            default:
                if (!isDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    contentRoot.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                    emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                    // The message chosen here is the text onEmptyClick compares later to pick
                    // between opening settings and retrying.
                    if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
                        emptyView.setMessage(getString(R.string.no_network_to_setting),
                                getResources().getColor(R.color.text_color_black_40));

                    } else {
                        emptyView.setMessage(getString(R.string.network_exception),
                                getResources().getColor(R.color.text_color_black_40));

                    }
                }
                break;
        }
    }

    /**
     * Each result dialog ends the activity on dismiss with RESULT_OK and the given intent. Outside
     * taps do not dismiss it, and an empty or null message is left out.
     */
    private void showResultDialog(String title, String msg, final Intent intent) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(R.string.okay, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .create();
        if (msg != null && !msg.isEmpty()) {
            alertDialog.setMessage(msg);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Zeroes the three price labels and shows the content, so the dialog above never sits over an
     * old quote. The colour is set twice, and the lighter one is what remains.
     */
    private void resetPriceViews() {
        tvTotalPrice.setText("¥" + EBookUtils.money2Chinese(0.0));
        tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_100));
        tvBookcoinCount.setText(getString(R.string.coins_detail_empty));
        tvBookcoinCount.setTextColor(getResources().getColor(R.color.text_color_black_30));
        tvRealPrice.setText("¥" + EBookUtils.money2Chinese(0.0));
        contentRoot.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Single-book counterpart of handleRequestError, with its own codes. 120005, 120045 and 120048
     * finish with RESULT_OK and a flag; 120046 and the server-error codes finish with
     * RESULT_CANCELED; any other code shows the error view.
     */
    private void handleOrderError(int errorCode) {
        if (isDestroyed()) { return; }
        if (errorCode == 120005) {
            // 已下架：记录为未购买
            OrderRecordRepository orderRecordRepository = OrderRecordRepository.getInstance();
            // The not-purchased record is saved for the current bookId and user before the dialog
            // opens.
            BookOrderRecord bookOrderRecord = new BookOrderRecord();
            bookOrderRecord.bookId = bookId;
            bookOrderRecord.setPurchased(false);
            bookOrderRecord.uid  = authorityManager.getUid();
            orderRecordRepository.saveRecord(bookOrderRecord);
            resetPriceViews();
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.message_off_the_shelf)
                    .setPositiveButton(R.string.okay, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_IS_OFFSHELF, true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (errorCode == 120045) {
            resetPriceViews();
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.purchase_already)
                    .setPositiveButton(R.string.okay, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_IS_BOUGHT, true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (errorCode == 120046) {
            resetPriceViews();
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.order_being_processed)
                    .setMessage(R.string.order_being_processed_info)
                    .setPositiveButton(R.string.okay, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (errorCode == 120048) {
            resetPriceViews();
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.server_exception)
                    .setPositiveButton(R.string.okay, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_IS_FREE, true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else if (errorCode == 120001 ||
                errorCode == 191001 ||
                errorCode == 198001) {
            resetPriceViews();
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.server_exception)
                    .setPositiveButton(R.string.okay, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            if (!isDestroyed()) {
                loadingView.setVisibility(View.GONE);
                contentRoot.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
                    emptyView.setMessage(getString(R.string.no_network_to_setting),
                            getResources().getColor(R.color.text_color_black_40));

                } else {
                    emptyView.setMessage(getString(R.string.network_exception),
                            getResources().getColor(R.color.text_color_black_40));

                }
            }
        }
    }

    /**
     * Also reached through the close broadcast. It cancels with the balance flag and the recharge
     * totals.
     */
    @OnClick(R.id.tts_btn_close)
    public void closeDialog() {
        setCancel();
        finish();
    }

    /**
     * Returns the last quote's amounts; if no quote has arrived, they are still 0. The listener is
     * told first, then the result is set and the activity finishes.
     */
    @OnClick(R.id.btn_buy)
    void onBuyBtnClick() {
        if (onBuyBtnClickListener != null) {
            onBuyBtnClickListener.onClick(buyAmount);
        }
        Intent intent = new Intent();
        intent.putExtra(PARAM_REAL_PRICE, needAmount);
        intent.putExtra(PARAM_BOOK_PRICE, bookPrice);
        if (!isCartOrder) {
            intent.putExtra(PARAM_PAY_PRICE, payPrice);
        }
        // True only when the first quote showed a balance below the price.
        intent.putExtra(EXTRA_INSUFFICIENT_BALANCE, balanceState == 1);
        intent.putExtra("bookcoin_count", bookcoinCount);
        intent.putExtra("bookcoin_bonus", bookcoinBonus);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Request code 999 is the one onActivityResult checks.
     */
    @OnClick(R.id.btn_charge_combo)
    void goToChargeCombo() {
        StatsUtils.onBookCoinDepositClick(2);
        Intent intent = new Intent(this, CoinComboActivity.class);
        startActivityForResult(intent, 999);
    }

    public void setOnBuyClickListener(OnBuyBtnClickListener listener) {
        onBuyBtnClickListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recharge screen's answer counts, and only when it carries data. Its coin counts
        // are added to the running totals (100 and then 50 gives 150), and the quote reloads to
        // show the new balance.
        if (requestCode == 999 && data != null) {
            bookcoinCount += data.getIntExtra("bookcoin_count", 0);
            bookcoinBonus += data.getIntExtra("bookcoin_bonus", 0);
            loadOrderInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sets the cancel result before the default handling closes the activity.
        setCancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and cancels pending requests, so late answers
        // do not reach the destroyed views.
        super.onDestroy();
        LocalBroadcastManager.getInstance(BottomBuyDialogActivity.this).unregisterReceiver(closeReceiver);
        authenticationListener.stopListening();
        orderRequests.dispose();
    }

    /**
     * Every way out, including dialog dismissals, passes through here and plays the closing
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.mz_edit_new_close_enter, R.anim.mz_edit_new_close_exit);
    }

    /**
     * The cancel result still carries the recharge totals, so the caller learns about coins bought
     * even when nothing was purchased.
     */
    public void setCancel() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INSUFFICIENT_BALANCE, balanceState == 1);
        intent.putExtra("bookcoin_count", bookcoinCount);
        intent.putExtra("bookcoin_bonus", bookcoinBonus);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Page statistics start in onStart and stop in onStop, so they cover the time the sheet is
     * visible.
     */
    @Override
    protected void onStart() {
        StatsUtils.pageStartBottomBuy();
        super.onStart();
    }

    @Override
    protected void onStop() {
        StatsUtils.pageStopBottomBuy();
        super.onStop();
    }
}
