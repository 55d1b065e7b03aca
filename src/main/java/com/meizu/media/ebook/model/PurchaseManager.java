/*
 * Runs coin purchases and recharges against the server and the pay SDK. BookCoinOrderTask buys a
 * whole book or chapters with coins and checks the MD5 signature of the reply. If a whole book
 * lacks balance, or GenerateOrderTask creates a recharge order, the order goes to the pay SDK
 * through startPay or startAutoPay. A paid or pending order then passes through startOrderCheck or
 * startAutoOrderCheck, which reset the shared retry and result fields and run CheckOrderStatusTask
 * on the executor to poll checkOrderStatus. The task posts the outcome to SafeHandler, which
 * closes the shared wait dialog and calls the PurchaseListener; the manager also tracks the coin
 * balance, caches whole-purchased book ids and keeps each user's auto-buy agreement in
 * preferences.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.meizu.account.pay.OutTradeOrderInfo;
import com.meizu.account.pay.PayListener;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.model.serverapi.Pay;
import com.meizu.media.ebook.util.EBookStatus;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.open.pay.sdk.MzOpenPayPlatform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;

@Singleton
public class PurchaseManager {
    /**
     * Injected collaborators: the user HTTP client, the signed-in user's id and token, and the
     * store of cached content such as whole-purchased book ids.
     */
    @Inject
    HttpClientManager httpClientManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    BookContentManager bookContentManager;

    /**
     * Runs CheckOrderStatusTask, whose polling loop sleeps between requests, off the calling
     * thread; a cached pool starts a new thread when none is idle.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bundle keys for the message that CheckOrderStatusTask and GenerateOrderTask.handleOrder send
     * to SafeHandler; handleMessage reads the same keys back, so both sides must change together.
     */
    public static final String PURCHASE_TYPE = "purchase_value";
    public static final String BOOK_ID = "book_id";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String REQUEST_VALUE = "request_value";
    public static final String ORDER_ID = "order_id";
    public static final String DUPLICATE = "duplicate";

    HashSet<String> requestedOrders = new HashSet<>();

    /**
     * Marks int parameters that take PURCHASETOTAL, PURCHASECHAPTERS or PURCHASESINGLECHAPTER;
     * with SOURCE retention the compiler drops it, so nothing is checked at run time. It can share
     * its name with the String constant above because Java keeps field and type names apart.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PURCHASE_TYPE {
    }

    /**
     * Only PURCHASETOTAL is tested directly; for stats, buy maps 2 to CHAPTERS and any value other
     * than 1 or 2 to SINGLE_CHAPTER.
     */
    public static final int PURCHASETOTAL = 1;//全本
    public static final int PURCHASECHAPTERS = 2;//多章
    public static final int PURCHASESINGLECHAPTER = 3;//单章
    /**
     * Static, so the static SafeHandler can dismiss the dialog that startOrderCheck shows; each
     * new check replaces the reference.
     */
    private static ProgressDialog progressDialog;
    /**
     * Carries the current order check's result to its listener on the looper of the thread that
     * created it; startPay, startAutoPay and handleOrder replace it, setActivity(null) drops it,
     * and CheckOrderStatusTask sends nothing while it is null.
     */
    private SafeHandler handler;
    /**
     * startOrderCheck writes these and CheckOrderStatusTask reads them once polling ends, for the
     * message bundle and the whole-book cache update; startAutoOrderCheck leaves bookId and
     * purchaseType as an earlier check set them.
     */
    private long bookId;
    private int purchaseType;
    private boolean duplicate;
    /**
     * retryCount holds the remaining status polls and is reset to 5 for each check; requestDone
     * ends polling early; errorCode picks the failure code sent to SafeHandler, where -1 sends
     * 120023 instead.
     */
    private int retryCount;
    private int errorCode;
    private boolean requestDone;
    private Activity activity;
    /**
     * Set by checkOrderStatus from the server reply; CheckOrderStatusTask reports success only
     * when it is true.
     */
    private boolean signVerified = false;
    /**
     * -1 stands for an unknown balance; purchase replies, recharge checks and loadLeftCurrency set
     * it, and resetLeftCurrency clears it.
     */
    private int leftCurrency = -1;//剩余书币

    /**
     * Appended to the text that is MD5-hashed for the book-order status sign and for book-order
     * creation in GenerateOrderTask.
     */
    private static String signKey = EBookUtils.c;
    /**
     * Opened lazily under the name auto_buy from the current activity, by GetAgreementStateTask or
     * saveAutoBuyState, whichever runs first.
     */
    private SharedPreferences preferences;

    @Inject
    public PurchaseManager() {
    }

    /**
     * Attaches a fresh SafeHandler for this activity and listener, then opens the pay SDK. Result
     * 0 checks the order as new and 5 checks it with duplicate set; 2 fails with 123123. Result 1
     * reports onException and then, having no break, also onFailed(0); any other code fails with
     * 0. The autoBuy flag is passed to the check, where it selects the recharge-status endpoint
     * and nonce-based sign.
     */
    private void startPay(final Activity activity, OutTradeOrderInfo orderInfo1,
                          final PurchaseListener listener,
                          final int purchaseType1, final long bookId1, final String extra,
                          boolean autoBuy) {
        // CheckOrderStatusTask reads manager.handler only when it finishes, so a result goes to
        // whichever handler is current at that moment.
        if (handler != null) {
            handler = null;
        }
        this.activity = activity;
        handler = new SafeHandler(activity);
        handler.setListener(listener);
        MzOpenPayPlatform.openPay(activity, orderInfo1, extra, new PayListener() {

            @Override
            public void onPayResult(int resultCode, OutTradeOrderInfo orderInfo, String errorMsg) {
                switch (resultCode) {
                    case 0:
                        startOrderCheck(orderInfo, purchaseType1, bookId1, false, autoBuy);
                        break;
                    case 5:
                        startOrderCheck(orderInfo, purchaseType1, bookId1, true, autoBuy);
                        break;
                    case 2:
                        listener.onFailed(123123);
                        break;
                    case 1:
                        listener.onException(errorMsg);
                    default:
                        listener.onFailed(0);
                        break;
                }
            }
        });
    }

    /**
     * Same flow as startPay for recharge orders: result 0 or 5 polls through startAutoOrderCheck,
     * with 5 marking the order as duplicate, while 2, 1 and other codes reach the listener as in
     * startPay, including the fall-through from 1.
     */
    private void startAutoPay(final Activity activity, OutTradeOrderInfo orderInfo,
                              final PurchaseListener listener,
                              final long rechargeId1, final String extra) {
        if (handler != null) {
            handler = null;
        }
        this.activity = activity;
        handler = new SafeHandler(activity);
        handler.setListener(listener);
        MzOpenPayPlatform.openPay(activity, orderInfo, extra, new PayListener() {

            @Override
            public void onPayResult(int resultCode, OutTradeOrderInfo orderInfo, String errorMsg) {
                switch (resultCode) {
                    case 0:
                        startAutoOrderCheck(orderInfo, rechargeId1, false);
                        break;
                    case 5:
                        startAutoOrderCheck(orderInfo, rechargeId1, true);
                        break;
                    case 2:
                        listener.onFailed(123123);
                        break;
                    case 1:
                        listener.onException(errorMsg);
                    default:
                        listener.onFailed(0);
                        break;
                }
            }
        });

    }


    /**
     * Resets the shared poll state and stores this order's purchase type, book id and duplicate
     * flag before submitting the task, so the task reads values for this order. It then shows a
     * non-cancelable wait dialog if the activity is still alive; SafeHandler closes that dialog
     * when the result message arrives.
     */
    private void startOrderCheck(OutTradeOrderInfo info, int purchaseType,
                                 long bookId, boolean duplicate, boolean autoBuy) {
        retryCount = 5;
        requestDone = false;
        signVerified = false;
        this.purchaseType = purchaseType;
        this.bookId = bookId;
        this.duplicate = duplicate;
        // The three-argument task constructor leaves fastPoll at 0, so polls are 1000 ms apart and
        // the result bundle carries book id, purchase type and duplicate flag.
        executor.execute(new CheckOrderStatusTask(info.getOutTrade(), autoBuy, PurchaseManager.this));
        if (this.activity != null && !this.activity.isFinishing()) {
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage(this.activity.getResources().getString(
                    R.string.mzuc_wait_tip));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The recharge id travels as the task's fastPoll, so a positive id polls every 500 ms and
     * leaves the book fields out of the result bundle; autoBuy true selects the recharge-status
     * endpoint.
     */
    private void startAutoOrderCheck(OutTradeOrderInfo info,
                                     long bookId, boolean duplicate) {
        retryCount = 5;
        requestDone = false;
        signVerified = false;
        this.duplicate = duplicate;
        executor.execute(new CheckOrderStatusTask(info.getOutTrade(), true,
                bookId, PurchaseManager.this));
        if (this.activity != null && !this.activity.isFinishing()) {
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage(this.activity.getResources().getString(
                    R.string.mzuc_wait_tip));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Makes one order-status request and records the outcome in requestDone, signVerified,
     * errorCode and, for recharges, leftCurrency. It returns signVerified as it stands when post
     * returns. CheckOrderStatusTask reads the fields directly, so it depends on the response
     * handler having run by then.
     */
    public boolean checkOrderStatus(String orderId, final boolean autoBuy) {
        RequestParams params = new RequestParams();
        String url;
        String sign;
        final Hasher hasher = Hashing.md5().newHasher();

        // Recharge checks sign with signUserParams over the order id and a millisecond nonce,
        // which is also sent as sign_nonce.
        if (autoBuy) {
            url = Pay.OrderStatus.getRechargeUrl();
            long signNonce = System.currentTimeMillis();
            params.put("sign_nonce", signNonce);
            sign = EBookUtils.signUserParams(orderId, signNonce);
        } else {
            url = Pay.OrderStatus.getUrl();
            // Book checks sign the lowercase hex MD5 of the order id followed by signKey, encoded
            // with the platform default charset; for order A1 the hashed text is A1 followed by
            // the key.
            sign = hasher.putString(orderId + signKey, Charset.defaultCharset()).hash().toString().toLowerCase();
        }

        params.put("id", orderId);
        params.put("sign", sign);
        AsyncHttpClient client = httpClientManager.getUserSyncClient();
        client.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A transport failure leaves requestDone false, so the loop polls again until
                // retries run out; signVerified and errorCode keep their earlier values.
                requestDone = false;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // An empty body changes nothing, and the loop treats it like an unfinished check.
                if (!TextUtils.isEmpty(responseString)) {
                    Pay.OrderStatus.Value v;
                    if (autoBuy) {
                        // Recharge replies carry a string map. Result 1 means the order is paid,
                        // and the reply's sign must then match the local MD5 over error_code,
                        // left_currency, order_id, result and sign_nonce, plus the user id and
                        // EBookUtils.d, in that order.
                        Pay.OrderStatus.Value2 v2 = EBookUtils.getUnderscoreGson().fromJson(responseString, Pay.OrderStatus.Value2.class);
                        Map<String, String> resultParams = v2 != null ? v2.value : null;
                        if (resultParams != null) {
                            String result = resultParams.containsKey("result") ? resultParams.get("result") : null;
                            if (result != null && result.equals("1")) {
                                String orderId = resultParams.get("order_id");
                                String signNonce = resultParams.get("sign_nonce");
                                String sign = resultParams.get("sign");
                                String errorCode = resultParams.get("error_code");
                                String leftCurrency = resultParams.get("left_currency");
                                // The balance is taken from the reply before the signature is
                                // compared, so it is updated even when verification fails.
                                PurchaseManager.this.leftCurrency = Integer.parseInt(leftCurrency);

                                String result2 = EBookUtils.md5EncodeParams(errorCode,
                                        leftCurrency, orderId, result, signNonce,
                                        authorityManager.getUid(), EBookUtils.d);

                                signVerified = TextUtils.equals(sign, result2);

                                // A paid reply ends polling whether or not the sign matched;
                                // signVerified alone decides success.
                                requestDone = true;
                                PurchaseManager.this.errorCode = 0;
                            } else {
                                try {
                                    PurchaseManager.this.errorCode = Integer.parseInt(resultParams.get("error_code"));
                                } catch (Exception e) {
                                    PurchaseManager.this.errorCode = 0;
                                    LogUtils.e("checkorder error code failed " + PurchaseManager.this.errorCode);
                                }
                            }
                        } else {
                            // With no value map the envelope code is used, or -1 when the reply
                            // did not parse, which makes CheckOrderStatusTask report 120023.
                            PurchaseManager.this.errorCode = v2 != null ? v2.code : -1;
                            signVerified = false;
                        }
                    } else {
                        // For book orders the reply's boolean value becomes the verified flag, and
                        // any reply that parses, true or false, ends polling.
                        v = EBookUtils.getUnderscoreGson().fromJson(responseString, Pay.OrderStatus.Value.class);
                        signVerified = v != null ? v.value : false;
                        requestDone = true;
                        errorCode = 0;
                    }
                }
            }
        });
        return signVerified;

    }

    /**
     * Copies the server's order fields into the SDK's order object; total_fee becomes its decimal
     * string, which handleOrder later parses as a float to detect free orders.
     */
    private OutTradeOrderInfo toOutTradeInfo(Pay.OrderDetail value) {
        OutTradeOrderInfo orderInfo = new OutTradeOrderInfo();
        orderInfo.setBody(value.body).setExtContent(value.ext_content)
                .setNotifyUrl(value.notify_url).setOutTrade(value.out_trade_no)
                .setPartner(value.partner).setPayAccounts(value.pay_accounts)
                .setSign(value.sign).setSignType(value.sign_type)
                .setSubject(value.subject)
                .setTotalFee(String.valueOf(value.total_fee));
        return orderInfo;
    }


    /**
     * Clearing the activity also detaches the listener from the current handler and drops the
     * handler, so a check still running finishes without calling back.
     */
    public void setActivity(Activity act) {
        activity = act;
        if (activity == null) {
            if (handler != null) {
                handler.setListener(null);
                handler = null;
            }
        }
    }



    /**
     * Sends requestAmount 0, so any shortfall the server reports leads to needConfirm.
     */
    public void buy(long bookId, List<Long> chapterIds, PurchaseListener listener,
                    Activity activity, int purchaseType, boolean showProgressDialog,
                    String extra, boolean autoBuy, int pageType, int pageOrigin, boolean fromULike) {
        buy(bookId, chapterIds, listener, activity, purchaseType, showProgressDialog,
                extra, autoBuy, 0, pageType, pageOrigin, fromULike);
    }

    /**
     * Starts a coin purchase on a BookCoinOrderTask and records a stats event at once, before the
     * server answers. For whole books requestAmount is sent as need_amount; passing back the
     * needAmount from a needConfirm callback stops a second call from asking again for the same
     * amount.
     */
    public void buy(long bookId, List<Long> chapterIds, PurchaseListener listener,
                    Activity activity, int purchaseType, boolean showProgressDialog,
                    String extra, boolean autoBuy, int requestAmount, int pageType, int pageOrigin, boolean fromULike) {
        this.activity = activity;
        BookCoinOrderTask task = new BookCoinOrderTask(bookId, chapterIds,
                purchaseType, listener, activity, showProgressDialog, extra, autoBuy, requestAmount, this);
        task.execute();

        // Stats record the chapter count and the first chapter id, or 0 and -1 when no chapters
        // are given.
        int chapterAmount = chapterIds == null ? 0 : chapterIds.size();
        long chapterId = -1;
        if (chapterAmount > 0)
            chapterId = chapterIds.get(0);
        StatsUtils.purchaseOrderCreated(EBookStatus.getPayTypeFromPurchaseType(purchaseType == PURCHASETOTAL ? PurchaseType.TOTAL
                : purchaseType == PURCHASECHAPTERS ? PurchaseType.CHAPTERS : PurchaseType.SINGLE_CHAPTER),
                bookId, pageType, pageOrigin, chapterId, autoBuy, chapterAmount, fromULike);
    }


    /**
     * Creates a recharge order for the given package; the access token goes to the task as its
     * extra and later to the pay SDK along with the order.
     */
    public void createRechargeOrder(long rechargeId, int price, int currencyAmount,
                                    int presentAmount, Activity activity,
                                    PurchaseListener listener) {
        GenerateOrderTask task = new GenerateOrderTask(rechargeId, price, listener,
                activity, true, currencyAmount, presentAmount, authorityManager.getAssessToken(), this);
        task.execute();
    }

    /**
     * Sets the balance back to unknown (-1), the same value loadLeftCurrency stores after a failed
     * fetch.
     */
    public void resetLeftCurrency() {
        leftCurrency = -1;
    }

    public long getLeftCurrency() {
        return leftCurrency;
    }

    /**
     * Holds the activity weakly, so a pending result message does not keep a finished activity
     * alive; it delivers at most one callback and then drops its listener.
     */
    static class SafeHandler extends Handler {
        WeakReference<Activity> activityRef;
        PurchaseListener listener = null;

        boolean autoBuy;

        SafeHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void setListener(PurchaseListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // The shared wait dialog is closed for every message, even when the activity is gone
            // or no listener is set.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (listener != null) {
                Bundle data = msg.getData();
                // Messages sent by sendEmptyMessage carry an empty bundle, so REQUEST_VALUE reads
                // false and the code comes from msg.what.
                if (data.getBoolean(REQUEST_VALUE)) {
                    if (autoBuy) {
                        listener.onAutoBuySuccess(data.getLong(BOOK_ID),
                                data.getLong(CHAPTER_ID), data.getString(ORDER_ID));
                    } else {
                        listener.onSuccess(data.getInt(PURCHASE_TYPE),
                                data.getLong(BOOK_ID), data.getBoolean(DUPLICATE),
                                data.getString(ORDER_ID));
                    }
                } else {
                    // Only these four codes pass through. Anything else, including the 888 that
                    // CheckOrderStatusTask sends for a server 120031, reaches the listener as
                    // onFailed(0).
                    switch (msg.what) {
                        case 999:
                        case 120023:
                        case 120026:
                        case 120031:
                            listener.onFailed(msg.what);
                            break;
                        default:
                            LogUtils.w("未知购买异常:" + msg.what);
                            listener.onFailed(0);
                            break;
                    }
                }
            }
            // One callback per handler: later messages still close the dialog but find no
            // listener.
            listener = null;
        }

    }

    /**
     * Polls checkOrderStatus on an executor thread until requestDone is set or retryCount reaches
     * 0, then sends one result message to the manager's handler. For a verified whole-book order
     * it also adds the book to the cached whole-purchased list. It holds the manager weakly and
     * reads the state that startOrderCheck or startAutoOrderCheck set just before submitting it.
     */
    static class CheckOrderStatusTask implements Runnable {
        String orderId;
        /**
         * Neither constructor sets chapterId, so the bundle gets 0. fastPoll holds the recharge id
         * from the four-argument constructor and is 0 otherwise.
         */
        long chapterId;
        long fastPoll;

        boolean autoBuy = false;
        WeakReference<PurchaseManager> managerRef;

        public CheckOrderStatusTask(String orderId, boolean autoBuy, long bookId,
                                    PurchaseManager manager) {
            this.orderId = orderId;
            this.autoBuy = autoBuy;
            this.fastPoll = bookId;
            managerRef = new WeakReference<>(manager);
        }

        public CheckOrderStatusTask(String orderId, boolean autoBuy,
                                    PurchaseManager manager) {
            this.orderId = orderId;
            this.autoBuy = autoBuy;
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            PurchaseManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // poll the order status until it is confirmed or the retries run out
            do {
                // Each pass makes one request and spends one retry, so retryCount 5 allows at most
                // five requests. Each unfinished one is followed by a 500 ms sleep when fastPoll
                // is positive or 1000 ms otherwise, about 2.5 s or 5 s of waiting in all.
                manager.checkOrderStatus(orderId, autoBuy);
                manager.retryCount--;
                if (manager.requestDone) {
                    break;
                }
                try {
                    if (fastPoll > 0) {
                        Thread.sleep(500);
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (manager.retryCount > 0 && !manager.requestDone);

            Message msg = new Message();
            Bundle data = new Bundle();
            // Book fields are added for book orders and for recharges without a positive id;
            // ORDER_ID is always included.
            data.putBoolean(REQUEST_VALUE, manager.signVerified);
            if (!autoBuy || fastPoll == 0) {
                data.putLong(BOOK_ID, manager.bookId);
                data.putBoolean(DUPLICATE, manager.duplicate);
                data.putInt(PURCHASE_TYPE, manager.purchaseType);
                data.putLong(CHAPTER_ID, chapterId);
            }
            data.putString(ORDER_ID, orderId);
            msg.setData(data);
            // Success needs a verified sign and a live handler; a new Message has what 0 and here
            // REQUEST_VALUE true, so SafeHandler calls onSuccess.
            if (manager.signVerified && manager.handler != null) {
                manager.handler.sendMessage(msg);
            } else if (manager.errorCode != -1) {
                if (manager.handler != null) {
                    if (manager.errorCode == 120031) {
                        manager.errorCode = 888;
                    } else if (manager.errorCode == 120005) {
                        manager.errorCode = 999;
                    }
                    manager.handler.sendEmptyMessage(manager.errorCode);
                }
            } else {
                if (manager.handler != null) {
                    manager.handler.sendEmptyMessage(120023);
                }
            }
            // Runs on this worker thread after the message is queued, so the listener may be
            // called before the cache below is stored. Only verified whole-book orders of a
            // signed-in user are recorded: the stored list is read, bookId is appended and the
            // list is written back to memory and storage.
            if (manager.purchaseType == PURCHASETOTAL && manager.signVerified && manager.authorityManager.isFlymeAuthenticated()) {
                long userId = Long.parseLong(manager.authorityManager.getUid());
                ServerApi.WholePurchasedBooks.Value value = (ServerApi.WholePurchasedBooks.Value) manager.bookContentManager.getStoreContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
                if (value == null || value.ids == null) {
                    value = new ServerApi.WholePurchasedBooks.Value();
                    value.ids = new ArrayList<>();
                }
                // The id is appended without checking for duplicates; isBookFullPurchased uses
                // contains, so repeated ids do not change its answer.
                value.ids.add(manager.bookId);
                manager.bookContentManager.cacheContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId, value);
                manager.bookContentManager.storeCachedContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
                LogUtils.d("增加已购全本图书:" + manager.bookId + "到缓存已购列表");
                //处理当当书籍
                BookshelfRecord record = BookshelfRecord.loadUserMZBook(manager.bookId, manager.authorityManager.getUid());
                if (record != null && record.cpId == CP.DANGDANG.getId()) {
                    // 改变书籍文件路径
                    record.path = DangDangBookDownloadManager.getContentFilePath(manager.bookId, false, false);
                    record.fileSize = -1;
                    record.onShelf = 1;
                    record.save();
                }
            }
        }
    }

    /**
     * Creates an order on the server in the background, then on the UI thread either completes a
     * zero-fee order at once, hands a payable one to the pay SDK, or re-checks an order the server
     * reports as not new. The constructor shown is the recharge one, which sets recharge true; the
     * book-order fields keep their defaults.
     */
    static class GenerateOrderTask extends AsyncTask<Void, Void, Pay.OrderDetail> {
        long bookId;
        List<Long> chapterIds;
        int purchaseType;

        long rechargeId;
        boolean recharge = false;
        int price;
        int rechargeAmount;
        int presentAmount;

        WeakReference<Activity> activityRef;
        WeakReference<PurchaseManager> managerRef;
        PurchaseListener listener;
        boolean showProgress;
        ProgressDialog progressDialog;
        String extra;

        /**
         * Envelope code of a reply that had no order; it stays 0 for transport failures, so the
         * listener then gets onFailed(0).
         */
        int errorCode;

        @Override
        protected Pay.OrderDetail doInBackground(Void... params) {
            return requestOrder(params);
        }

        @Override
        protected void onPostExecute(Pay.OrderDetail result) {
            handleOrder(result);
        }


        public GenerateOrderTask(long rechargeId, int price, PurchaseListener listener,
                                 Activity activity, boolean showProgressDialog,
                                 int rechargeAmount, int presentAmount, String extra, PurchaseManager manager) {
            activityRef = new WeakReference<>(activity);
            managerRef = new WeakReference<>(manager);
            this.listener = listener;
            this.showProgress = showProgressDialog;
            this.extra = extra;
            this.recharge = true;
            this.rechargeId = rechargeId;
            this.price = price;
            this.rechargeAmount = rechargeAmount;
            this.presentAmount = presentAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();
            if (activity != null && showProgress) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(activity.getString(R.string.mzuc_wait_tip));
                progressDialog.show();
            }
        }

        /**
         * Builds and posts the signed create-order request. Returns the order detail, or null when
         * the manager is gone, the request failed or the reply had no value.
         */
        protected Pay.OrderDetail requestOrder(Void... params) {
            ServerApi.HttpResult<Pay.OrderDetail> result;
            PurchaseManager manager = managerRef.get();
            if (manager == null) {
                return null;
            }
            AsyncHttpClient client = manager.httpClientManager.getUserSyncClient();
            GsonHttpResponseHandler<ServerApi.HttpResult<Pay.OrderDetail>> handler = new GsonHttpResponseHandler<ServerApi.HttpResult<Pay.OrderDetail>>(
                    new Gson(), new TypeToken<ServerApi.HttpResult<Pay.OrderDetail>>() {
            });
            RequestParams rp = new RequestParams();
            String sign;
            // Book orders sign the lowercase hex MD5 of bookId, the JSON chapter id list and
            // signKey. With no chapters, cids is sent empty while the signed text uses the empty
            // list's toString [], so book 42 signs 42[] followed by signKey.
            if (!recharge) {
                rp.put("bid", bookId);
                final Hasher hasher = Hashing.md5().newHasher();
                if (chapterIds != null) {
                    String ids = new Gson().toJson(chapterIds);
                    rp.put("cids", ids);
                    sign = hasher.putString(String.valueOf(bookId) + ids + signKey, Charset.defaultCharset()).hash().toString().toLowerCase();
                } else {
                    chapterIds = new ArrayList<>();
                    rp.put("cids", "");
                    sign = hasher.putString(String.valueOf(bookId) + chapterIds + signKey, Charset.defaultCharset()).hash().toString().toLowerCase();
                }
            } else {
                // Recharge orders send the package id, price, and bought and bonus coin counts,
                // but only rechargeId goes into signParams.
                rp.put("id", rechargeId);
                rp.put("price", price);
                rp.put("recharge_currency_amount", rechargeAmount);
                rp.put("present_currency_amount", presentAmount);
                sign = EBookUtils.signParams(rechargeId);
            }

            rp.put("sign", sign);
            client.post(recharge ? Pay.makeHttpsOauthUrl(Pay.PATH_CREATE_RECHARGE_ORDER) : Pay.makeHttpsOauthUrl(Pay.PATH_CREATE_ORDER), rp, handler);
            // The handler's state is read right after post returns.
            if (handler.isFailure()) {
                return null;
            }
            result = handler.getData();
            if (result != null) {
                Pay.OrderDetail orderDetail = result.value;
                if (orderDetail == null) {
                    errorCode = result.code;
                    return null;
                }
                return orderDetail;
            }
            return null;
        }

        /**
         * Runs on the UI thread after requestOrder and returns at once if the manager or activity
         * is gone.
         */
        protected void handleOrder(Pay.OrderDetail result) {
            PurchaseManager manager = managerRef.get();
            Activity activity = activityRef.get();
            if (manager == null || activity == null) {
                return;
            }
            if (result == null) {
                if (listener != null) {
                    listener.onFailed(errorCode);
                }
            } else {
                // order_status 0 marks a new order. A total fee of zero or less needs no payment,
                // so success is posted straight to a new SafeHandler with duplicate true. For
                // example, total_fee 0 gives the string 0, 0.0 <= 0, and onSuccess fires without
                // opening the pay SDK.
                if (result.order_status == 0) {
                    OutTradeOrderInfo info = manager.toOutTradeInfo(result);
                    if (info != null) {
                        if (Float.valueOf(info.getTotalFee()) <= 0) {
                            if (manager.handler != null) {
                                manager.handler = null;
                            }
                            manager.handler = new SafeHandler(activity);
                            manager.handler.setListener(listener);
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putBoolean(REQUEST_VALUE, true);
                            data.putInt(PURCHASE_TYPE, purchaseType);
                            data.putLong(BOOK_ID, bookId);
                            data.putBoolean(DUPLICATE, true);
                            data.putString(ORDER_ID, info.getOutTrade());
                            msg.setData(data);
                            manager.handler.sendMessage(msg);
                        } else {
                            // Payable orders go to startAutoPay for recharges and to startPay
                            // otherwise, the latter with autoBuy true so its check uses the
                            // recharge-status endpoint.
                            if (recharge) {
                                manager.startAutoPay(activity, info, listener, rechargeId, extra);
                            } else {
                                manager.startPay(activity, info, listener, purchaseType, bookId, extra, true);
                            }
                        }
                    }
                } else {
                    // Any other status skips payment and polls the existing order as a duplicate
                    // through the recharge-status check.
                    LogUtils.e("订单状态错误," + result.order_status + ",尝试重新校验订单");
                    if (manager.handler != null) {
                        manager.handler = null;
                    }
                    manager.handler = new SafeHandler(activity);
                    manager.handler.setListener(listener);
                    OutTradeOrderInfo info = manager.toOutTradeInfo(result);
                    if (info != null) {
                        manager.startOrderCheck(info, purchaseType, bookId, true, true);
                    }
                }
            }
            // This task's dialog is closed after payment or the check has been started.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Buys a whole book or chapters with coins. The server either charges the balance and returns
     * a signed order, or reports a shortfall with the amounts needed and, for whole books, a
     * recharge order to pay. onPostExecute turns the outcome into a success, a recharge payment, a
     * needConfirm prompt or a failure callback.
     */
    public static class BookCoinOrderTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<Activity> activityRef;
        WeakReference<PurchaseManager> managerRef;
        long bookId;
        List<Long> chapterIds;
        int purchaseType;
        PurchaseListener listener;
        boolean showProgress;
        ProgressDialog progressDialog;
        String extra;
        String orderId;
        boolean autoBuy;
        int errorCode;
        Pay.OrderDetail purchaseInfo;//余额不足 充值时用
        int requestAmount;
        /**
         * needAmount and bookPrice are filled only when the server reports a non-zero shortfall;
         * needAmount then decides whether needConfirm is raised.
         */
        int needAmount;//差额
        int bookPrice;
        long nonce;

        public BookCoinOrderTask(long bookId, List<Long> chapterIds,
                                 int purchaseType, PurchaseListener listener, Activity activity,
                                 boolean showProgress, String extra, boolean autoBuy, int requestAmount, PurchaseManager manager) {
            activityRef = new WeakReference<>(activity);
            managerRef = new WeakReference<>(manager);
            this.bookId = bookId;
            // The chapter list is copied and null becomes empty, so later changes to the caller's
            // list do not alter the request or the chapter id reported on auto-buy callbacks.
            if (chapterIds != null) {
                this.chapterIds = new ArrayList<Long>();
                this.chapterIds.addAll(chapterIds);
            } else {
                this.chapterIds = new ArrayList<Long>();
            }
            this.purchaseType = purchaseType;
            this.listener = listener;
            this.showProgress = showProgress;
            this.extra = extra;
            this.autoBuy = autoBuy;
            this.requestAmount = requestAmount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an indeterminate wait dialog only when one was requested and the activity is
            // still held.
            if (showProgress && activityRef.get() != null) {
                progressDialog = new ProgressDialog(activityRef.get());
                if (!progressDialog.isShowing()) {
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(activityRef.get().getString(R.string.mzuc_wait_tip));
                    progressDialog.show();
                }
            }
        }

        private boolean isWholeBook() {
            return purchaseType == PURCHASETOTAL;
        }

        /**
         * Runs on a worker thread and returns true only for a charged order whose reply signature
         * matches. Every failure leaves errorCode, and possibly purchaseInfo or needAmount, for
         * onPostExecute to act on.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            final PurchaseManager manager = managerRef.get();
            if (manager == null) {
                return false;
            }
            HttpRequestHelper<ServerApi.HttpResult<Pay.OrderInfo>> helper = new HttpRequestHelper<ServerApi.HttpResult<Pay.OrderInfo>>(HttpMethod.POST, true) {

                @Override
                public String getUrl() {
                    return isWholeBook() ? Pay.makeHttpsOauthUrl(Pay.PATH_BUY_WHOLE) : Pay.makeHttpsOauthUrl(Pay.PATH_BUY_CHAPTER);
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return manager.httpClientManager.getUserSyncClient();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                    params.put("bid", bookId);

                    // A fresh millisecond nonce is part of both the params and the sign, so each
                    // request signs different text.
                    long nonce = System.currentTimeMillis();
                    BookCoinOrderTask.this.nonce = nonce;
                    params.put("sign_nonce", nonce);

                    String sign;
                    if (isWholeBook()) {
                        // need_amount echoes the amount the caller agreed to, 0 on a first
                        // attempt.
                        params.put("need_amount", requestAmount);

                        sign = EBookUtils.signUserParams(bookId, nonce);
                    } else {
                        String ids = new Gson().toJson(chapterIds);
                        // An empty list is sent as cids 0, yet the sign is still built over the
                        // JSON text [].
                        if (chapterIds.size() == 0) {
                            params.put("cids", 0);
                        } else {
                            params.put("cids", ids);
                        }

                        sign = EBookUtils.signUserParams(bookId, ids, autoBuy, nonce);


                        params.put("is_auto", Boolean.valueOf(autoBuy));
                    }
                    params.put("sign", sign);
                }
            };

            helper.doRequest();
            ServerApi.HttpResult<Pay.OrderInfo> result = helper.getData();

            // A missing reply, a missing value or a result other than 1 is a failed purchase; the
            // balance and shortfall in the value are still kept.
            if (result == null || result.value == null || !(result.value.result == 1)) {
                LogUtils.w("订单：" + bookId + " mPurchaseType：" + purchaseType + "购买失败");
                if (isWholeBook() && result != null && result.value != null)
                    purchaseInfo = result.value.purchaseInfor;
                if (result != null && result.value != null) {
                    errorCode = result.value.errorCode;
                    manager.leftCurrency = result.value.leftCurrency;
                    if (result.value != null && result.value.needAmount != 0) {
                        needAmount = result.value.needAmount;
                        bookPrice = result.value.bookPrice;
                    }
                    manager.leftCurrency = result.value.leftCurrency;
                } else if (result != null) {
                    // Without a value, the envelope code becomes the error.
                    errorCode = result.code;
                }

                return false;
            }


            Pay.OrderInfo v = result.value;
            String result2;
            // Verification recomputes the MD5 over the reply fields in a fixed order plus the user
            // id and EBookUtils.d; whole-book replies put bookPrice and needAmount first. Changing
            // the order makes every check fail.
            if (isWholeBook()) {

                result2 = EBookUtils.md5EncodeParams(v.bookPrice,
                        v.errorCode, v.leftCurrency, v.needAmount,
                        v.orderId, v.result, v.signNonce,
                        manager.authorityManager.getUid(), EBookUtils.d);
            } else {
                result2 = EBookUtils.md5EncodeParams(v.errorCode,
                        v.leftCurrency, v.orderId, v.result, v.signNonce,
                        manager.authorityManager.getUid(), EBookUtils.d);
            }
            // The balance is recorded before the signature check, so a rejected reply still
            // updates it.
            manager.leftCurrency = result.value.leftCurrency;

            // On a match the order id is kept and bookId is added to the stored whole-purchased
            // list, and the shelf record is updated as CheckOrderStatusTask does after a verified
            // check.
            if (result2.equals(result.value.sign)) {
                LogUtils.i("订单：" + bookId + "购买成功,订单号：" + result.value.orderId);

                // 购买成功
                orderId = result.value.orderId;
                long userId = Long.parseLong(manager.authorityManager.getUid());
                ServerApi.WholePurchasedBooks.Value purchaseInfo = (ServerApi.WholePurchasedBooks.Value) manager.bookContentManager.getStoreContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
                if (purchaseInfo == null || purchaseInfo.ids == null) {
                    purchaseInfo = new ServerApi.WholePurchasedBooks.Value();
                    purchaseInfo.ids = new ArrayList<Long>();
                }
                purchaseInfo.ids.add(bookId);
                manager.bookContentManager.cacheContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId, purchaseInfo);
                manager.bookContentManager.storeCachedContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
                LogUtils.d("增加已购全本图书:" + bookId + "到缓存已购列表");
                //处理当当书籍
                BookshelfRecord record = BookshelfRecord.loadUserMZBook(manager.bookId, manager.authorityManager.getUid());
                if (record != null && record.cpId == CP.DANGDANG.getId()) {
                    // 改变书籍文件路径
                    record.path = DangDangBookDownloadManager.getContentFilePath(manager.bookId, false, false);
                    record.fileSize = -1;
                    record.onShelf = 1;
                    record.save();
                }
                return true;
            } else {

                LogUtils.i("订单：" + bookId + "签名校验失败,订单号：" + result.value.orderId);
                // A signature mismatch is reported with this fixed code.
                errorCode = 198001;
            }

            return false;
        }

        /**
         * Runs on the UI thread. Callbacks need a non-null listener and a manager that is still
         * alive, but the dialog is closed either way.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            final PurchaseManager manager = managerRef.get();
            if (manager != null) {
                if (result) {
                    // Auto-buy callbacks report chapterIds.get(0), so an auto-buy needs at least
                    // one chapter id or this throws.
                    if (autoBuy) {
                        listener.onAutoBuySuccess(bookId, chapterIds.get(0), String.valueOf(orderId));
                    } else {
                        listener.onSuccess(purchaseType, bookId, false, String.valueOf(orderId));
                    }
                } else {
                    // A whole-book shortfall that comes with a recharge order opens payment for
                    // it; once paid, startOrderCheck verifies it and SafeHandler reports the
                    // result.
                    if (isWholeBook() && purchaseInfo != null) {
                        // 全本时返回充值借口
                        LogUtils.d("订单余额不足，充值");
                        if (activityRef.get() != null) {
                            OutTradeOrderInfo orderInfo = manager.toOutTradeInfo(purchaseInfo);
                            manager.startPay(activityRef.get(), orderInfo, listener, purchaseType, bookId, extra, true);
                        } else {
                            LogUtils.e("mActivityWeakReference.get return null");
                        }

                    } else if (needAmount != 0 && needAmount != requestAmount) {
                        listener.needConfirm(bookId, bookPrice, manager.leftCurrency, needAmount);
                    } else {
                        // Auto-buy failures go to onAutoBuyFailed with the first chapter; others
                        // go to onFailed with errorCode.
                        if (autoBuy) {
                            listener.onAutoBuyFailed(bookId, chapterIds.get(0), errorCode);
                        } else {

                            listener.onFailed(errorCode);
                        }

                    }
                }

            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }


    /**
     * Finds out whether the signed-in user has accepted auto-buy. A stored answer in the auto_buy
     * preferences wins; otherwise the server is asked and its answer stored. The listener then
     * gets hasAgreement or needRequestAgreement in onPostExecute.
     */
    static class GetAgreementStateTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<Activity> activityRef;
        WeakReference<PurchaseManager> managerRef;

        private GetAgreementStateListener listener;

        protected GetAgreementStateTask(GetAgreementStateListener listener,
                                        Activity activity, PurchaseManager manager) {
            this.listener = listener;
            activityRef = new WeakReference<>(activity);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkAgreement(params);

        }

        /**
         * Returns false, so the listener hears needRequestAgreement, when the manager or activity
         * is gone, the user is not signed in, no activity is available for preferences, the
         * request fails or the server says no.
         */
        protected Boolean checkAgreement(Void... params) {
            PurchaseManager manager = managerRef.get();
            Activity activity = activityRef.get();
            if (manager == null || activity == null) {
                return false;
            }
            if (!manager.authorityManager.isFlymeAuthenticated()) {
                return false;
            }
            // Preferences are opened from the manager's current activity, not from this task's own
            // reference.
            if (manager.preferences == null) {
                if (manager.activity != null) {
                    manager.preferences = manager.activity.getSharedPreferences("auto_buy", Activity.MODE_PRIVATE);
                } else {
                    LogUtils.e("activity null");
                    return false;
                }

            }

            // The key is per user, so each account on a device keeps its own answer.
            String key = "argument:" + manager.authorityManager.getUid();

            // saveAutoBuyState writes only true and removes the key on refusal, so a present key
            // means agreement and a refusal is asked of the server again next time.
            if (manager.preferences.contains(key)
                    ) {
                return manager.preferences.getBoolean(key, false);
            }

            // doRequest returns the parsed reply here; a null reply or value leaves the stored
            // answer untouched.
            ServerApi.HttpResult<ServerApi.AutoBuyAgreementCheck.Value> result = new HttpRequestHelper<ServerApi.HttpResult<ServerApi.AutoBuyAgreementCheck.Value>>(ServerApi.AutoBuyAgreementCheck.METHOD, true) {

                @Override
                public String getUrl() {
                    return ServerApi.AutoBuyAgreementCheck.getUrl();
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return manager.httpClientManager.getUserSyncClient();
                }

                @Override
                public void getParams(RequestParams params) {
                    super.getParams(params);
                }

            }.doRequest();

            if (result != null && result.value != null) {
                if (result.value.hasAgreement) {

                    manager.saveAutoBuyState(true);
                    return true;
                } else {

                    manager.saveAutoBuyState(false);

                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyAgreementState(result);

        }

        /**
         * true calls hasAgreement and false calls needRequestAgreement; nothing is called when the
         * listener is null.
         */
        protected void notifyAgreementState(Boolean hasAgreement) {
            super.onPostExecute(hasAgreement);
            if (listener != null) {
                if (hasAgreement) {
                    listener.hasAgreement();
                } else {

                    listener.needRequestAgreement();
                }
            }
        }

    }

    /**
     * Stores an agreement as true under argument:<uid> and removes the key on refusal, so only
     * agreements are remembered. Nothing happens for a signed-out user, and with no preferences
     * yet and no activity the call is logged and skipped.
     */
    private void saveAutoBuyState(boolean agree) {
        String key;
        if (authorityManager != null && authorityManager.isFlymeAuthenticated()) {
            key = "argument:" + authorityManager.getUid();
            if (preferences == null) {
                if (activity != null) {
                    preferences = activity.getSharedPreferences("auto_buy", Activity.MODE_PRIVATE);
                } else {
                    LogUtils.e("activity null");
                    return;
                }

            }
            SharedPreferences.Editor editor = preferences.edit();
            if (agree) {
                editor.putBoolean(key, true);
            } else {
                editor.remove(key);
            }
            // commit writes synchronously, so the calling thread, a worker thread in
            // GetAgreementStateTask, waits for the write.
            editor.commit();
        }
    }


    /**
     * Answer from getAgreementState; when a listener is given, one of its two methods is called
     * per request.
     */
    public interface GetAgreementStateListener {
        void hasAgreement();

        void needRequestAgreement();
    }

    /**
     * Callbacks for the purchase and recharge flows, invoked by SafeHandler or a task's
     * onPostExecute; in startPay and startAutoPay, onException is followed by onFailed(0).
     */
    public interface PurchaseListener {
        void onSuccess(@PurchaseManager.PURCHASE_TYPE int purchaseType, long bookId,
                       boolean duplicate, String orderId);

        void onException(String exceptionMessage);

        void onFailed(int resultCode);

        void needConfirm(long bookId, int bookPrice, int leftCurrency, int amount);

        void onAutoBuySuccess(long bookId, long chapterId, String orderId);

        void onAutoBuyFailed(long bookId, long chapterId, int errorCode);
    }

    /**
     * Uses the activity last passed to buy, setActivity or a pay flow; with none, the task returns
     * false and the listener gets needRequestAgreement.
     */
    public void getAgreementState(GetAgreementStateListener listener) {
        GetAgreementStateTask task = new GetAgreementStateTask(listener, activity, this);
        task.execute();
    }

    //是否全本图书
    public boolean isBookFullPurchased(long bookId) {
        // Looks the book up in the in-memory whole-purchased list first; only when nothing is
        // cached does it read stored content, which is then cached for next time. Non-positive ids
        // and signed-out users give false.
        boolean purchased = false;
        if (bookId > 0 && authorityManager.isFlymeAuthenticated()) {
            long userId = Long.parseLong(authorityManager.getUid());
            List<Long> purchasedBookIds = null;
            ServerApi.WholePurchasedBooks.Value cachedPurchasedBookIds = null;
            cachedPurchasedBookIds = (ServerApi.WholePurchasedBooks.Value) bookContentManager.getCachedContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
            if (cachedPurchasedBookIds != null)
                purchasedBookIds = cachedPurchasedBookIds.ids;
            // A cached value whose id list is null counts as not purchased; storage is read only
            // when nothing is cached.
            if (cachedPurchasedBookIds == null) {
                ServerApi.WholePurchasedBooks.Value storedPurchasedBookIds = (ServerApi.WholePurchasedBooks.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId);
                if (storedPurchasedBookIds != null) {
                    bookContentManager.cacheContent(BookContentManager.ContentType.USER_WHOLE_PURCHASED_BOOK_IDS, userId, storedPurchasedBookIds);
                    purchasedBookIds = storedPurchasedBookIds.ids;
                }

            }
            if (purchasedBookIds != null && purchasedBookIds.contains(bookId)) {
                purchased = true;
            }

        }
        LogUtils.d("isBookFullPurchased:" + bookId + " purchased:" + purchased);
        return purchased;
    }

    /**
     * Fetches the coin balance for a signed-in user and returns it, also storing it in
     * leftCurrency. A failed or empty reply sets leftCurrency to -1 and returns -1; a signed-out
     * user gets -1 and leftCurrency is left as it was.
     */
    public long loadLeftCurrency() {
        long ret = -1;
        if (authorityManager.isFlymeAuthenticated()) {
            HttpRequestHelper<ServerApi.HttpResult<ServerApi.BookCoins.Value>> req = new HttpRequestHelper<ServerApi.HttpResult<ServerApi.BookCoins.Value>>(ServerApi.BookCoins.METHOD, true) {
                @Override
                public void onFailure(int method, ServerApi.HttpResult<ServerApi.BookCoins.Value> result, Throwable arg2) {
                    handleError(method, result, arg2);
                }

                @Override
                public void onSuccess(int method, ServerApi.HttpResult<ServerApi.BookCoins.Value> result) {
                    handleResult(method, result);
                }

                // The success callback also saves the balance as coin_balance in the sp_book_coin
                // preferences when an activity is known.
                public void handleResult(int method, ServerApi.HttpResult<ServerApi.BookCoins.Value> result) {
                    if (result != null && result.value != null) {
                        LogUtils.d("获取书币余额：" + result.value.total_currency);
                        leftCurrency = result.value.total_currency;
                        if (activity != null) {

                            SharedPreferences sp = activity.getSharedPreferences("sp_book_coin", 32768);
                            sp.edit().putInt("coin_balance", leftCurrency).apply();
                        }
                    }
                }

                // Errors are ignored here; the caller sees them as getData giving no usable value.
                public void handleError(int method,
                                        ServerApi.HttpResult<ServerApi.BookCoins.Value> result, Throwable arg2) {
                }

                @Override
                public String getUrl() {
                    return ServerApi.BookCoins.getUrl();
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return httpClientManager.getUserSyncClient();
                }
            };
            // The result is read from getData right after doRequest returns, and it overrides
            // whatever the callback set.
            req.doRequest();
            ServerApi.HttpResult<ServerApi.BookCoins.Value> result = req.getData();
            if (result != null && result.value != null) {
                ret = leftCurrency = result.value.total_currency;
            } else {
                leftCurrency = -1;
            }
        }
        return ret;
    }
}
