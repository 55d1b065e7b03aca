/*
 * Runs the purchase flow for books, chapters and coin top-ups against a signed order service, then
 * brings local state into line with the result. buy and recharge build RxJava chains that create a
 * signed order, send a payment order to pay when the account must be topped up, and confirm the
 * order with checkOrder. On success they write order records, put bought books on the user's shelf
 * and report to a PurchaseListener on the main thread. A response is accepted only when an MD5
 * over its fields, the user id and a salt or key equals the server's sign. leftCurrency caches the
 * coin balance, with -1 meaning unknown, and is rewritten by order, check and balance responses;
 * saveOrderRecords, loadFullPurchasedBooks and isBookFullPurchased share the local order records.
 */
package com.meizu.media.ebook.model.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.meizu.account.pay.OutTradeOrderInfo;
import com.meizu.compaign.task.CompaignTaskManager;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.OrderStatus;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.OKHttpClientManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.serverapi.BookInfo;
import com.meizu.media.ebook.model.serverapi.HttpObserver;
import com.meizu.media.ebook.model.serverapi.Pay;
import com.meizu.media.ebook.util.EBookStatus;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FileUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import hugo.weaving.DebugLog;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Call;

/**
 * One shared instance. The injected managers are set by field injection after the constructor
 * runs, so the constructor may use only its own argument.
 */
@Singleton
public class PurchaseManager {
    @Inject
    AuthorityManager authorityManager;
    @Inject
    DownloadManager downloadManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    NetworkManager networkManager;
    /**
     * Order, balance and full-purchase calls go through the OAuth HTTPS client built in the
     * constructor. bookInfoService uses the plain HTTP client and serves only the book detail
     * fetch, while oauthBookInfoService carries the shelf upload.
     */
    Pay.OrderService orderService;
    BookInfo.BookInfoService bookInfoService;
    BookInfo.BookInfoService oauthBookInfoService;
    /**
     * Coin balance taken from the last order, check or balance response; -1 means not known.
     * Response handlers write it on io threads, and buy's main-thread observer reads it for
     * needConfirm.
     */
    private int leftCurrency = -1;
    OKHttpClientManager httpClientManager;

    @Inject
    public PurchaseManager(OKHttpClientManager clientManager) {
        httpClientManager = clientManager;
        orderService = httpClientManager.getHttpsOauthRetrofit().create(Pay.OrderService.class);
        bookInfoService = httpClientManager.getHttpRetrofit().create(BookInfo.BookInfoService.class);;
        oauthBookInfoService = httpClientManager.getHttpsOauthRetrofit().create(BookInfo.BookInfoService.class);
    }

    /**
     * Wraps the payment step in a PaySubscribe. It gets the activity from the params' activityRef,
     * the converted order, the result to fill, and the access token read when pay is called rather
     * than on subscription. buy and recharge both reach it with a result whose status is RECHARGE.
     */
    public io.reactivex.Observable<PurchaseResult> pay(final OutTradeOrderInfo orderInfo, final PurchaseResult result) {
        return io.reactivex.Observable.create(
                new PaySubscribe(result.params.activityRef.get(), orderInfo, result, authorityManager.getAssessToken()));
    }

    /**
     * Asks the server to confirm one order and emits true when confirmed or false on a final
     * failure. A business failure makes the mapper return null, and a transport error reaches
     * onErrorReturn. Either way RxJava turns the null into an error, one retry is spent in
     * onErrorReturn, and retryWhen resubscribes after a growing delay. The method also writes
     * status and code into the passed result and may update leftCurrency.
     */
    public io.reactivex.Observable<Boolean> checkOrder(final PurchaseResult purchaseResult) {
        // The nonce and its signature are computed once, so every retried request resends the same
        // pair.
        final String signNonce = "" + System.currentTimeMillis();
        // Created outside the chain, so its count survives the resubscriptions done by retryWhen;
        // each checkOrder call starts with four retries.
        final Retry retry = new Retry();
        final String orderId = purchaseResult.outTradeNo;
        final String sign = EBookUtils.signUserParams(orderId, signNonce);
        return orderService.checkOrder(orderId, signNonce, sign)
                .subscribeOn(Schedulers.io())
                .map(new io.reactivex.functions.Function<HttpResult<Pay.OrderCheckResult>, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull HttpResult<Pay.OrderCheckResult> orderCheckResultHttpResult) throws Exception {
                        if (orderCheckResultHttpResult != null
                                && orderCheckResultHttpResult.value != null) {
                            Pay.OrderCheckResult orderResult = orderCheckResultHttpResult.value;
                            if (orderResult.result == 1) {
                                // The server signature covers errorCode, leftCurrency, orderId,
                                // result and signNonce, then the current uid and the salt, in that
                                // order.
                                String md5Data = EBookUtils.md5EncodeParams(orderResult.errorCode,
                                        orderResult.leftCurrency,
                                        orderResult.orderId,
                                        orderResult.result,
                                        orderResult.signNonce,
                                        authorityManager.getUid(),
                                        EBookUtils.SIGN_SALT);
                                if (TextUtils.equals(md5Data, orderResult.sign)) {
                                    leftCurrency = orderResult.leftCurrency;
                                    purchaseResult.code = 200;
                                    purchaseResult.orderStatus = OrderStatus.CHECK;
                                    return true;
                                } else {
                                    // A mismatch leaves status and code as they were and falls
                                    // through to the retry rules below, so it is retried like any
                                    // failed check.
                                    LogUtils.w("签名不一致");
                                }
                            } else {
                                // Any result other than 1 puts the server's errorCode into the
                                // result, and the rules below classify it.
                                purchaseResult.orderStatus = OrderStatus.FAILED;
                                purchaseResult.code = orderResult.errorCode;
                            }
                        } else if (orderCheckResultHttpResult != null) {
                            // A response without a value keeps the transport-level code instead.
                            purchaseResult.orderStatus = OrderStatus.FAILED;
                            purchaseResult.code = orderCheckResultHttpResult.code;
                        }
                        // Read after the branches above, so after a signature mismatch this is
                        // whatever code the result already held.
                        int errorCode = purchaseResult.code;
                        // 191001 is final and reported to the caller as 999. 120031 and 120041 are
                        // final as they are. Any other code is retried while retries remain.
                        if (errorCode == 191001){
                            purchaseResult.code = 999;
                            return false;
                        }
                        if (errorCode == 120031 || errorCode == 120041) {
                            return false;
                        } else if (!retry.canRetry()) {
                            LogUtils.d("check order:" + orderId + " 失败");
                            return false;
                        }
                        LogUtils.d("check order:" + orderId + " 失败,retry");
                        // Returning null from an RxJava 2 mapper raises a NullPointerException
                        // downstream; onErrorReturn and retryWhen use that error to schedule
                        // another attempt.
                        return null;
                    }
                })
                .onErrorReturn(new io.reactivex.functions.Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // Reached both by real network errors and by the null from the mapper.
                        // With retries left, one is spent and null is returned, which fails again
                        // and so reaches retryWhen.
                        if (!retry.canRetry()) {
                            return false;
                        } else {
                            retry.consumeRetry();
                        }
                        return null;
                    }
                })
                .retryWhen(new io.reactivex.functions.Function<io.reactivex.Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(@io.reactivex.annotations.NonNull io.reactivex.Observable<Throwable> throwableObservable) throws Exception {
                        // Each error is paired with the next number from range(1, 5) and waits i ×
                        // 500 ms before resubscribing. With four retries there are at most five
                        // requests, with waits of 500, 1000, 1500 and 2000 ms. On the fifth
                        // attempt canRetry is false and false is emitted.
                        return throwableObservable
                                .zipWith(io.reactivex.Observable.range(1, 5), new BiFunction<Throwable, Integer, Integer>() {
                                    @Override
                                    public Integer apply(@io.reactivex.annotations.NonNull Throwable throwable, @io.reactivex.annotations.NonNull Integer i) throws Exception {
                                        return i;
                                    }
                                })
                                .flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Integer i) throws Exception {
                                        return io.reactivex.Observable.timer(i * 500, TimeUnit.MILLISECONDS);
                                    }
                                });
                    }
                });
    }

    /**
     * Copies the server's payment order field by field into the payment SDK's order object.
     * total_fee becomes its decimal string, and the server's sign is copied as given.
     */
    private OutTradeOrderInfo convertOrderInfo(Pay.OrderDetail detail) {
        OutTradeOrderInfo tmp = new OutTradeOrderInfo();
        tmp.setBody(detail.body)
                .setExtContent(detail.ext_content)
                .setNotifyUrl(detail.notify_url)
                .setOutTrade(detail.out_trade_no)
                .setPartner(detail.partner)
                .setPayAccounts(detail.pay_accounts)
                .setSign(detail.sign)
                .setSignType(detail.sign_type)
                .setSubject(detail.subject)
                .setTotalFee(String.valueOf(detail.total_fee));
        return tmp;
    }

    /**
     * Starts a purchase described by params. It returns nothing, keeps no subscription and reports
     * only through params.listener. The type picks the endpoint, whose fields are signed with a
     * timestamp. handleOrderResult then yields success, a top-up through pay, or an error, and a
     * result in CHECK state is confirmed with checkOrder.
     */
    public void buy(final PurchaseParams params) {
        //购物车中书籍会有(books==null||books.isEmpty())为true的情况，所以购物车的统计数据未采用book中的参数
        List<Long> chapterIDs = params.getChapterIDs();
        // No chapter list counts as zero chapters, with -1 as the first chapter id in the stats.
        int chapterCnt = chapterIDs == null ? 0 : chapterIDs.size();
        long firstChapterId = chapterCnt > 0 ? chapterIDs.get(0) : -1;
        // The last stats argument says whether the price exceeds the cached balance. While the
        // balance is unknown (-1), any positive price counts as exceeding it.
        StatsUtils.purchaseOrderCreated(EBookStatus.getPayTypeFromPurchaseType(params.type), params.getFirstBookID(), params.totalPrice, params.originalPrice, firstChapterId, params.autoBuy, chapterCnt, params.totalPrice > leftCurrency);
        String timeStr = String.valueOf(System.currentTimeMillis());
        String sign;
        String idStr;
        io.reactivex.Observable<HttpResult<Pay.OrderInfo>> orderInfoObservable = null;
        switch (params.type) {
            // For a whole book the signature covers book id, total price, pay price and timestamp;
            // needAmount is sent but not signed.
            case TOTAL:
                long wholeBookId = params.getFirstBookID();
                sign = EBookUtils.signUserParams(wholeBookId, params.totalPrice, params.payPrice, timeStr);
                orderInfoObservable = orderService.buyWholeBook(sign, wholeBookId, params.payPrice, params.needAmount, params.totalPrice, timeStr);
                break;
            // A single chapter and a chapter list share one endpoint, which takes the chapter ids
            // as one string plus the auto-buy flag.
            case SINGLE_CHAPTER:
            case CHAPTERS:
                idStr = params.getChapterIDStr();
                sign = EBookUtils.signUserParams(params.getFirstBookID(), idStr, params.autoBuy, timeStr);
                orderInfoObservable = orderService.buyChapters(sign, idStr, params.getFirstBookID(), params.autoBuy, timeStr);
                break;
            // A cart purchase signs only the book id string and the timestamp.
            case BULK:
                idStr = params.getBookIDStr();
                sign = EBookUtils.signUserParams(idStr, timeStr);
                orderInfoObservable = orderService.buyCartBooks(params.getBookIDStr(), params.needAmount, params.totalPrice, timeStr, sign);
                break;
            // An unknown type leaves the observable null, so no request is made and the listener
            // is never called.
            default:
                LogUtils.w("错误的购买类型:" + params);
                break;
        }
        if (orderInfoObservable != null) {
            // All network, verification and database work runs on io threads; only the final
            // observer runs on the main thread.
            orderInfoObservable
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .map(new Function<HttpResult<Pay.OrderInfo>, PurchaseResult>() {
                        @Override
                        public PurchaseResult apply(@io.reactivex.annotations.NonNull HttpResult<Pay.OrderInfo> orderInfoHttpResult) throws Exception {
                            return handleOrderResult(orderInfoHttpResult, params);
                        }
                    })
                    .flatMap(new Function<PurchaseResult, ObservableSource<PurchaseResult>>() {
                        @Override
                        public ObservableSource<PurchaseResult> apply(@io.reactivex.annotations.NonNull PurchaseResult result) throws Exception {
                            // RECHARGE means the order must be paid first. The payment order in
                            // orderDetail goes to pay, and the result pay emits continues down the
                            // chain.
                            if (result.orderStatus == OrderStatus.RECHARGE) {
                                return pay(convertOrderInfo(result.orderDetail), result);
                            }
                            return io.reactivex.Observable.just(result);
                        }
                    })
                    .flatMap(new Function<PurchaseResult, ObservableSource<PurchaseResult>>() {
                        @Override
                        public ObservableSource<PurchaseResult> apply(@io.reactivex.annotations.NonNull final PurchaseResult result) throws Exception {
                            io.reactivex.Observable<PurchaseResult> observable;
                            // Only CHECK, SUCCEED and CHANGED go on; any other status ends the
                            // chain with the result's code.
                            if (result.orderStatus == OrderStatus.CHECK) {
                                observable = checkOrder(result)
                                        .map(new Function<Boolean, PurchaseResult>() {
                                            @Override
                                            public PurchaseResult apply(@io.reactivex.annotations.NonNull Boolean verified) throws Exception {
                                                if (verified) {
                                                    result.orderStatus = OrderStatus.SUCCEED;
                                                    return result;
                                                }
                                                // A false from checkOrder becomes an error. 120031
                                                // is logged as insufficient balance and keeps its
                                                // code, 120005 is logged as a book no longer on sale
                                                // and reported as 999, and other codes pass through.
                                                result.orderStatus = OrderStatus.FAILED;
                                                int error = result.code;
                                                if (result.code == 120031) {
                                                    LogUtils.w("check时书币余额不足");
                                                } else if (error == 120005) {
                                                    LogUtils.w("check时图书已下架");
                                                    error = 999;
                                                }
                                                throw new PurchaseException(error, "订单check失败");
                                            }
                                        });
                            } else if (result.orderStatus == OrderStatus.SUCCEED) {
                                observable = io.reactivex.Observable.just(result);
                            } else if (result.orderStatus == OrderStatus.CHANGED) {
                                observable = io.reactivex.Observable.just(result);
                            } else {
                                throw new PurchaseException(result.code, "未知错误");
                            }
                            return observable;
                        }
                    })
                    .doOnNext(new Consumer<PurchaseResult>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull PurchaseResult result) throws Exception {
                            // Local records and the shelf are updated only for SUCCEED, on the io
                            // thread, before the listener is told.
                            if (result.orderStatus == OrderStatus.SUCCEED) {
                                saveOrderRecords(params);
                                addBookToShelf(params);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<PurchaseResult>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                            LogUtils.d("onSubscribe");
                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull PurchaseResult purchaseResult) {
                            LogUtils.d("onNext");
                            PurchaseListener listener = purchaseResult.params.listener;
                            final PurchaseParams params = purchaseResult.params;
                            if (listener != null) {
                                // CHANGED asks the user to confirm the new total, with the cached
                                // balance and the amount still needed.
                                if (purchaseResult.orderStatus == OrderStatus.CHANGED) {
                                    listener.needConfirm(params.totalPrice, leftCurrency, params.needAmount);
                                } else {
                                    // Auto-buy purchases report the first book and chapter ids;
                                    // other purchases report the type and all book ids.
                                    if(params.autoBuy)
                                        listener.onAutoBuySuccess(params.getFirstBookID(), params.getFirstChapterID(), purchaseResult.outTradeNo);
                                    else
                                        listener.onSuccess(params.type, params.getBookIDs(), false, purchaseResult.outTradeNo);
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            LogUtils.d("onError:" + e);
                            // Errors that are not a PurchaseException are reported with code 1001
                            // and their own message.
                            int errorCode = 1001;
                            String msg = e.getMessage();
                            if (e instanceof PurchaseException) {
                                errorCode = ((PurchaseException) e).getErrorCode();
                                msg = ((PurchaseException) e).getErrorMessage();
                            }
                            PurchaseListener listener = params.listener;
                            if (listener != null) {
                                // The same auto-buy split as in onNext picks the failure callback.
                                if(params.autoBuy)
                                    listener.onAutoBuyFailed(params.getFirstBookID(), params.getFirstChapterID(), errorCode);
                                else
                                    listener.onFailed(errorCode, msg);
                            }
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.d("onComplete");
                        }
                    });
        }
    }

    /**
     * Looks for a stored full detail, then a stored compact one, and fetches from the server only
     * if neither exists. The stored cases give a single value and complete; the server case emits
     * its value but never completes.
     */
    private io.reactivex.Observable<ServerApi.BookDetail.Value> loadBookDetail(long bookId) {
        ServerApi.BookDetail.Value detail = (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, bookId);
        if (detail == null) {
            detail = (ServerApi.BookDetail.Value) bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL_COMPACT, bookId);
        }
        return detail != null ? io.reactivex.Observable.just(detail) : io.reactivex.Observable.create(new BookDetailSubscribe(bookId));
    }

    /**
     * A one-element stream that starts addBookToShelf's chain.
     */
    private io.reactivex.Observable<PurchaseParams> toObservable(PurchaseParams params) {
        return io.reactivex.Observable.just(params);
    }

    /**
     * Runs on io threads after a successful purchase. Books already on the user's shelf only get a
     * fresh favor time and a shelf upload. The others have their detail loaded, cached and saved
     * as new shelf entries. Errors end the stream without being reported, and the disposable is
     * not kept.
     */
    private void addBookToShelf(final PurchaseParams params) {
        toObservable(params)
                .map(new Function<PurchaseParams, List<Long>>() {
                    @Override
                    public List<Long> apply(@io.reactivex.annotations.NonNull PurchaseParams params) throws Exception {
                        // A working copy: ids are removed from it below, not from the list
                        // getBookIDs returned.
                        List<Long> bookIds = new ArrayList<>();
                        bookIds.addAll(params.getBookIDs());
                        List<Long> exits = new ArrayList<>();
                        for (Long id : bookIds) {
                            BookshelfRecord record = loadShelfRecord(id);
                            if (record != null) {
                                exits.add(id);
                                BookshelfRecord.updateFavorTime(record, params.activityRef.get());
                                uploadBookshelfAdd(EBookUtils.convertBookShelfRecord(params.activityRef.get(), record), params.activityRef.get());
                            }
                        }
                        // Removing after the loop avoids changing the list while iterating it. tmp
                        // is a Long, so remove(Object) is chosen and the value, not an index, is
                        // removed. Example: ids [7, 9] with 7 already shelved leave [9].
                        for (Long tmp : exits) {
                            bookIds.remove(tmp);
                        }
                        return bookIds;
                    }
                })
                .flatMap(new Function<List<Long>, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(@io.reactivex.annotations.NonNull List<Long> list) throws Exception {
                        // Each remaining id is loaded on its own, and flatMap may finish them in
                        // any order.
                        return io.reactivex.Observable.fromIterable(list);
                    }
                })
                .flatMap(new Function<Long, ObservableSource<ServerApi.BookDetail.Value>>() {
                    @Override
                    public ObservableSource<ServerApi.BookDetail.Value> apply(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        return loadBookDetail(aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<ServerApi.BookDetail.Value>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ServerApi.BookDetail.Value bookDetailValue) {
                        saveDetail(bookDetailValue);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Caches the detail and persists it, writes the shelf entry, then completes
                    // any pending add-to-shelf campaign task.
                    public void saveDetail(@io.reactivex.annotations.NonNull ServerApi.BookDetail.Value bookDetailValue) {
                        if (bookDetailValue != null) {
                            //缓存书籍详情
                            bookContentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL, bookDetailValue.id, bookDetailValue);
                            bookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, bookDetailValue.id);
                            Context context = params.activityRef.get();
                            // Falls back to the application context when the activity is gone, so
                            // the shelf entry is still saved.
                            saveBookToShelf(bookDetailValue, params.contextParam, context != null ? context : Abase.getContext());
                            // Gets the possibly null activity; finishAddShelfTask does nothing in
                            // that case.
                            finishAddShelfTask(params.activityRef.get());
                        }
                    }
                });
    }

    /**
     * Completes the pending campaign task only when a context exists and the pending action is
     * adding to the shelf. The stored type, param and action are then cleared, so the task is
     * completed once.
     */
    public void finishAddShelfTask(Activity context){
        if(context != null){
            int type = EBookUtils.getCompaignType();
            String param = EBookUtils.getCompaignParam();
            if(EBookUtils.getActionType() == EBookUtils.TASK_ADD_BOOKSHELF){
                CompaignTaskManager.finishTask(context,type,param);
                EBookUtils.setCompaignParam(null);
                EBookUtils.setCompaignType(-1);
                EBookUtils.setActionType(-1);
            }
        }
    }

    /**
     * posts is a JSON list of shelf books. The pending flag is set first with commit, and only a
     * server result of 1 clears it. So it stays set when the user is not authenticated, when the
     * network type is unknown or none, and when the upload fails.
     */
    public void uploadBookshelfAdd(String posts, final Context context) {
        context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit().putBoolean("shelf_has_un_update", true).commit();
        if (authorityManager != null && authorityManager.isFlymeAuthenticated()
                && networkManager != null && networkManager.getNetworkType() != NetworkManager.NetworkType.UNKNOWN
                && networkManager.getNetworkType() != NetworkManager.NetworkType.NONE) {

            // Fire and forget on io threads; clearing the flag uses the context captured from the
            // caller.
            oauthBookInfoService.addBooksToShelf(posts).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new HttpObserver() {
                @Override
                public void onNext(@io.reactivex.annotations.NonNull Object result) {
                    handleAddShelfResult((HttpResult<BookInfo.ShelfAddBooks>) result);
                }

                public void handleAddShelfResult(@io.reactivex.annotations.NonNull HttpResult<BookInfo.ShelfAddBooks> result) {
                    if (context != null && result != null && result.value != null) {
                        if (result.value.result == 1)
                             context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit().putBoolean("shelf_has_un_update", false).commit();
                    }
                }
            });
        }
    }

    /**
     * Builds or refreshes the current user's shelf record from the book detail and the entry
     * params. It then stores the record, fetches or copies the cover, records stats and uploads
     * the entry. It runs on io threads from addBookToShelf.
     */
    private void saveBookToShelf(ServerApi.BookDetail.Value book, ContextParam param, Context context) {
        BookshelfRecord shelfRecord =
                BookshelfRecord.loadUserMZBook(book.id, authorityManager.getUid());
        if (shelfRecord == null) {
            shelfRecord = new BookshelfRecord();
            // Update pushes are switched on only for a newly added book with endStatus 0; an
            // existing record keeps its push setting.
            if (book.endStatus == 0) {
                EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), book.id, true);
            }
        } else {
            shelfRecord.init();
        }
        // Entry fields come from params only when params is present. Otherwise a new record keeps
        // its defaults, and a reused one keeps whatever init() left.
        if (param != null) {
            shelfRecord.entryType = String.valueOf(param.getEntryType());
            shelfRecord.entryId = param.getEntryId();
            shelfRecord.entryName = param.getEntryName();
        }
        shelfRecord.bookId = book.id;
        shelfRecord.serialCount = book.catalogTotal;
        shelfRecord.bookType = book.endStatus;
        // use the cover image url from bookDetail
        shelfRecord.imageOnline = book.image;
        shelfRecord.updateTime = book.time;
        shelfRecord.onShelf = 1;
        shelfRecord.reportStatus = 0;
        //dangdang book
        shelfRecord.cpId = book.cp_id;
        // For provider 3 the content path depends on whether the whole book is owned: the last
        // argument is true when it is not fully purchased.
        if (shelfRecord.cpId == 3) {
            boolean isBuyAll = isBookFullPurchased(shelfRecord.bookId);
            shelfRecord.path = DangDangBookDownloadManager.getContentFilePath(shelfRecord.bookId, false, !isBuyAll);
            shelfRecord.fileSize = -1;
        }
        shelfRecord.cpBookId = book.cpBookId;
        if (null != param) {
            // Content type 2 with a positive id records the source content. Every other case,
            // including no params, records type 1 with id 0.
            if (param.getContentId() > 0 && param.getContentType() == 2) {
                shelfRecord.fromType = 2;
                shelfRecord.fromId = param.getContentId();
            } else {
                shelfRecord.fromType = 1;
                shelfRecord.fromId = 0;
            }
        } else {
            shelfRecord.fromType = 1;
            shelfRecord.fromId = 0;
        }

        // The stats call gets the read choice and first-start preference from the app state
        // preferences, plus a flag for book type 3.
        SharedPreferences sp = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        if (sp != null) {
            int readChoice = sp.getInt("read_choice", 0);
            int preferenceType = sp.getInt("preference_for_first_start", 0);
            StatsUtils.addBookshelfBook(1, 0, book.id, readChoice, preferenceType, shelfRecord.bookType == 3);
            shelfRecord.favorTime = EBookUtils.getCurrentTime(context);
            shelfRecord.uid = authorityManager.getUid();

            // download book cover
            String thumbnailName = BookShelfManager.getCoverFilePathAndDeleteOldFile(book.id);
            // Offline, the cover is copied to the cover path from a bundled raw resource looked up
            // by book id. record.image is then set only if the file at thumbnailName exists.
            // Online, the download is started instead and image is not set here.
            if (networkManager.getNetworkType() == NetworkManager.NetworkType.NONE) {
                InputStream inputStream = null;
                FileOutputStream outStream = null;
                try {
                    inputStream = context.getResources().openRawResource(EBookUtils.mIdToBookImage.get((int) book.id));
                    outStream = new FileOutputStream(Abase.getCoverPath() + "/" + book.id + ".jpg");
                    byte[] buff = new byte[8192];
                    int readLen;
                    // Copies in 8 KB chunks until read returns 0 or -1.
                    while ((readLen = inputStream.read(buff)) > 0) {
                        outStream.write(buff, 0, readLen);
                    }
                    outStream.close();
                    inputStream.close();
                    File file = new File(thumbnailName);
                    if (file.exists()) {
                        shelfRecord.image = thumbnailName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing again after the explicit close calls covers the path where an
                    // exception skipped them.
                    FileUtils.closeQuietly(inputStream);
                    FileUtils.closeQuietly(outStream);
                }
            } else {
                BookShelfManager.downloadBookCover(downloadManager, authorityManager.getUid(), book.id, book.image, null);
            }
            shelfRecord.bookName = book.name;
            // set current time as the last touch time
            shelfRecord.touchTime = EBookUtils.getCurrentTime(context);
            // The record is saved before the upload, so the local shelf holds the book even when
            // the upload is skipped.
            shelfRecord.save();
            List<ServerApi.ShelfBook> shelfBooks = new ArrayList<ServerApi.ShelfBook>();
            ServerApi.ShelfBook shelfBook = new ServerApi.ShelfBook();
            shelfBook.id = shelfRecord.bookId;
            shelfBook.image = shelfRecord.imageOnline;
            shelfBook.name = shelfRecord.bookName;
            // Operate time is sent in whole seconds, cast to int.
            shelfBook.shelfOperateTime = (int) (EBookUtils.getCurrentTime(context) / 1000);
            // Entry fields are added only when set, so empty values are left out of the upload.
            if (!TextUtils.isEmpty(shelfRecord.entryType)) {
                shelfBook.entryType = shelfRecord.entryType;
            }

            if (shelfRecord.entryId != 0) {
                shelfBook.entryId = shelfRecord.entryId;
            }
            if (!TextUtils.isEmpty(shelfRecord.entryName)) {
                shelfBook.entryName = shelfRecord.entryName;
            }
            shelfBooks.add(shelfBook);
            // Serialized as a one-element list by the underscore-naming Gson from EBookUtils.
            uploadBookshelfAdd(EBookUtils.getUnderscoreGson().toJson(shelfBooks), context);
        }
    }

    /**
     * The current user's shelf entry for a book, or null.
     */
    private BookshelfRecord loadShelfRecord(Long bookId) {
        return BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
    }

    /**
     * Turns the order response into a PurchaseResult tied to params. A verified success gives
     * SUCCEED with the order id. A failure that carries a payment order gives RECHARGE, for pay.
     * Every other case throws PurchaseException, so buy's observer calls onFailed.
     */
    private PurchaseResult handleOrderResult(HttpResult<Pay.OrderInfo> result, PurchaseParams params) throws PurchaseException {
        // Guava throws NullPointerException here if params is null.
        Preconditions.checkNotNull(params);
        PurchaseResult purchaseResult = new PurchaseResult();
        purchaseResult.params = params;
        // Only result 1 counts as a placed order; anything else, including a missing value, is
        // handled as a failure below.
        if (result != null && result.value != null && result.value.result == 1) {
            Pay.OrderInfo orderInfo = result.value;
            // The balance is cached before the signature check, so it is updated even when
            // verification then fails.
            leftCurrency = orderInfo.leftCurrency;
            String md5Data;
            // Whole-book and cart orders also sign bookPrice and needAmount; chapter orders sign
            // neither.
            if (params.type == PurchaseType.TOTAL) {
                md5Data = EBookUtils.md5EncodeParams(orderInfo.bookPrice, orderInfo.errorCode,
                        orderInfo.leftCurrency, orderInfo.needAmount, orderInfo.orderId,
                        orderInfo.result, orderInfo.signNonce, authorityManager.getUid(), EBookUtils.SIGN_SALT);
            } else if(params.type == PurchaseType.BULK) {
                md5Data = EBookUtils.md5EncodeParams(orderInfo.bookPrice, orderInfo.errorCode,
                        orderInfo.leftCurrency, orderInfo.needAmount, orderInfo.orderId,
                        orderInfo.result, orderInfo.signNonce, authorityManager.getUid(), EBookUtils.SIGN_SALT);
            } else {
                md5Data = EBookUtils.md5EncodeParams(orderInfo.errorCode,
                        orderInfo.leftCurrency, orderInfo.orderId,
                        orderInfo.result, orderInfo.signNonce, authorityManager.getUid(), EBookUtils.SIGN_SALT);
            }
            if (md5Data.equals(orderInfo.sign)) {
                LogUtils.i("订单：" + params + "购买成功,订单号：" + orderInfo.orderId);
                purchaseResult.outTradeNo = orderInfo.orderId;
                purchaseResult.orderStatus = OrderStatus.SUCCEED;
            } else {
                purchaseResult.orderStatus = OrderStatus.FAILED;
                purchaseResult.code = 198001;
                throw new PurchaseException(purchaseResult.code, "签名校验失败");
            }
        } else {
            LogUtils.w("订单购买失败：" + params.toString());
            // With no value, the transport code and message are reported.
            if (result.value == null) {
                purchaseResult.orderStatus = OrderStatus.FAILED;
                purchaseResult.code = result.code;
                throw new PurchaseException(purchaseResult.code, result.message);
            }
            purchaseResult.code = result.value.errorCode;
            if (result.value.purchaseInfor == null) {
                // A non-zero needAmount that differs from the requested one means price or balance
                // moved. params takes the server's price, amount and balance, and 888 is thrown.
                // Example: requested 50 and server says 80, so params.needAmount becomes 80; a
                // server value of 0 or 50 falls through to the generic failure.
                if (result.value.needAmount != 0 && result.value.needAmount != params.needAmount) {
                    params.totalPrice = result.value.bookPrice;
                    leftCurrency = result.value.leftCurrency;
                    params.needAmount = result.value.needAmount;
                    purchaseResult.orderStatus = OrderStatus.CHANGED;
                    throw new PurchaseException(888, "余额发生变化,需要重新校验订单");
                }
                purchaseResult.orderStatus = OrderStatus.FAILED;
                throw new PurchaseException(purchaseResult.code, "未处理异常");
            }
            // A payment order in purchaseInfor means the user must pay the difference, and buy
            // sends it to pay.
            purchaseResult.orderStatus = OrderStatus.RECHARGE;
            purchaseResult.orderDetail = result.value.purchaseInfor;
        }
        return purchaseResult;
    }

    /**
     * Writes local order records after a successful buy. Whole-book and cart purchases store each
     * book as purchased with an empty chapter list, which isBookFullPurchased reads as owning the
     * whole book. Chapter purchases add their chapter ids to the book's record. Other types write
     * nothing.
     */
    @DebugLog
    private void saveOrderRecords(PurchaseParams params) {
        final String uid = authorityManager.getUid();
        OrderRecordRepository repository = OrderRecordRepository.getInstance();
        switch (params.type) {
            case TOTAL:
            case BULK:
                for (PurchaseParams.PurchaseBook book : params.books) {
                    repository.saveRecord(new BookOrderRecord(book.bookID, authorityManager.getUid(), true, new ArrayList<Long>()));
                }
                // Only the first book is checked. If it is on the shelf from the provider named by
                // the CP constant, its path switches to the full-content path and the record is
                // saved again.
                long bookId = params.getFirstBookID();
                BookshelfRecord shelfRecord = BookshelfRecord.loadUserMZBook(bookId, authorityManager.getUid());
                if (shelfRecord != null && shelfRecord.cpId == CP.DANGDANG.getId()) {
                    shelfRecord.path = DangDangBookDownloadManager.getContentFilePath(bookId, false, false);
                    shelfRecord.fileSize = -1;
                    shelfRecord.onShelf = 1;
                    shelfRecord.save();
                }
                break;
            case SINGLE_CHAPTER:
            case CHAPTERS:
                for (PurchaseParams.PurchaseBook book : params.books) {
                    // An existing record is reused, so earlier chapters are kept. A new record
                    // starts with an empty list and then gets this purchase's chapters, so it is
                    // not read as a full purchase.
                    BookOrderRecord record = repository.loadRecordBlock(book.bookID, uid);
                    if (record == null) {
                        record = new BookOrderRecord(book.bookID, authorityManager.getUid(), true, new ArrayList<Long>());
                    } else {
                        record.setPurchased(true);
                    }
                    record.getOwnChapters().addAll(book.chapterIDs);
                    repository.saveRecord(record);
                }
                break;
        }
    }

    /**
     * Creates a coin top-up order, pays it through pay and confirms it with checkOrder. The
     * listener is then told on the main thread, with type RECHARGE and no book ids. A missing
     * order fails with 1001. A false check fails with the code checkOrder left in the result, for
     * example 999 after server code 191001.
     */
    public void recharge(long uid, int orderId, final int chargeCouponCount, int money, final Activity activity, final PurchaseListener listener) {
        String sign = EBookUtils.signParams(uid);
        orderService.genRechargeOrder(sign, uid, orderId, chargeCouponCount, money)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<HttpResult<Pay.OrderDetail>, ObservableSource<PurchaseResult>>() {

                    @Override
                    public ObservableSource<PurchaseResult> apply(@io.reactivex.annotations.NonNull HttpResult<Pay.OrderDetail> orderDetailHttpResult) throws Exception {
                        if (orderDetailHttpResult.value == null) {
                            throw new PurchaseException(1001, "创建书币订单失败");
                        }
                        PurchaseResult result = new PurchaseResult();
                        // pay takes its activity from these params' activityRef.
                        result.params = PurchaseParams.getRechargeOrder(activity);
                        result.orderDetail = orderDetailHttpResult.value;
                        result.orderStatus = OrderStatus.RECHARGE;
                        return pay(convertOrderInfo(result.orderDetail), result);
                    }
                })
                .flatMap(new Function<PurchaseResult, ObservableSource<PurchaseResult>>() {
                    @Override
                    public ObservableSource<PurchaseResult> apply(@io.reactivex.annotations.NonNull final PurchaseResult purchaseResult) throws Exception {
                        // zip pairs checkOrder's single Boolean with the same result object, whose
                        // code checkOrder may have rewritten.
                        return checkOrder(purchaseResult)
                                .zipWith(io.reactivex.Observable.just(purchaseResult), new BiFunction<Boolean, PurchaseResult, PurchaseResult>() {
                                    @Override
                                    public PurchaseResult apply(@io.reactivex.annotations.NonNull Boolean confirm, @io.reactivex.annotations.NonNull PurchaseResult result) throws Exception {
                                        if (!confirm) {
                                            throw new PurchaseException(result.code, "订单校验失败");
                                        }
                                        result.orderStatus = OrderStatus.SUCCEED;
                                        result.code = 200;
                                        return result;
                                    }
                                });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<PurchaseResult>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        LogUtils.d("onSubscribe:" + d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull PurchaseResult purchaseResult) {
                        LogUtils.d("onNext:" + purchaseResult);
                        listener.onSuccess(PurchaseType.RECHARGE, new ArrayList<Long>(), false, purchaseResult.outTradeNo);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        LogUtils.w(String.valueOf(e));
                        // Errors that are not a PurchaseException report 1001 with the exception's
                        // string.
                        int errorCode = 1001;
                        String msg = String.valueOf(e);
                        if (e instanceof PurchaseException) {
                            errorCode = ((PurchaseException) e).getErrorCode();
                            msg = ((PurchaseException) e).getErrorMessage();
                        }
                        if (listener != null) {
                            listener.onFailed(errorCode, msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("onComplete");
                    }
                });
    }

    /**
     * Marks the cached balance unknown (-1), as loadLeftCurrency also does on failure.
     */
    public void resetLeftCurrency() {
        leftCurrency = -1;
    }

    public long getLeftCurrency() {
        return leftCurrency;
    }

    /**
     * True only for a positive id, an authenticated user, and a local record marked purchased with
     * an empty chapter list. Example: after a CHAPTERS buy of chapters 11 and 12 the list is not
     * empty, so false; after a TOTAL buy it is empty, so true.
     */
    public boolean isBookFullPurchased(final long bookId) {
        if (bookId > 0 && authorityManager.isFlymeAuthenticated()) {
            BookOrderRecord orderRecord = OrderRecordRepository.getInstance().loadRecordBlock(bookId, authorityManager.getUid());
            return orderRecord != null && orderRecord.isPurchased() && orderRecord.getOwnChapters().isEmpty();
        }
        return false;
    }

    /**
     * Runs the request synchronously on the calling thread, so call it off the main thread. On
     * success it caches the total, stores it in the sp_book_coin preferences and returns it. An
     * empty body or an IOException sets the cache to -1. When not authenticated it returns -1 and
     * leaves the cache alone.
     */
    public long loadLeftCurrency() {
        if (authorityManager.isFlymeAuthenticated()) {
            Call<HttpResult<Pay.MyBookCoins>> bookCoins = orderService.getMyBookCoins();
            try {
                HttpResult<Pay.MyBookCoins> result = bookCoins.execute().body();
                if (result != null && result.value != null) {
                    LogUtils.d("获取书币余额：" + result.value.totalCurrency);
                    leftCurrency = result.value.totalCurrency;
                    Abase.getContext().getSharedPreferences("sp_book_coin", 32768)
                            .edit().putInt("coin_balance", leftCurrency).apply();
                    return leftCurrency;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            leftCurrency = -1;
            return leftCurrency;
        }
        return -1;
    }

    public void loadFullPurchasedBooks() {
        loadFullPurchasedBooks(null);
    }

    /**
     * Fetches the ids of books the user owns whole and adds local purchased records for any not
     * yet stored. When not authenticated nothing happens and callback never runs. callback runs on
     * an io thread after a response carrying a value, whether or not the signature matched, and
     * after an error.
     */
    public void loadFullPurchasedBooks(final Runnable callback) {
        if (authorityManager.isFlymeAuthenticated()) {
            String sign = EBookUtils.signUserParams(0);
            orderService.getFullPurchasedBooks(0, sign).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new HttpObserver() {
                @Override
                public void onNext(@io.reactivex.annotations.NonNull Object result) {
                    handleFullPurchased((HttpResult<Pay.WholePurchasedBooks>) result);
                }

                public void handleFullPurchased(@io.reactivex.annotations.NonNull HttpResult<Pay.WholePurchasedBooks> httpResult) {
                    if (httpResult != null && httpResult.value != null) {
                        Pay.WholePurchasedBooks purchased = httpResult.value;

                        // The signature is an MD5 of the ids as underscore-Gson JSON, the nonce,
                        // the uid and a key from MSecurity, so the ids must serialize the same way
                        // the server signed them.
                        String strData = EBookUtils.getUnderscoreGson().toJson(purchased.ids);
                        String md5Data = EBookUtils.md5EncodeParams(strData, purchased.signNonce, authorityManager.getUid(), MSecurity.getSSK(Abase.getContext()));
                        if (TextUtils.equals(md5Data, purchased.sign)) {

                            OrderRecordRepository repository = OrderRecordRepository.getInstance();
                            Map<Long, BookOrderRecord> allRecords = repository.loadUserFullPurchasedBooks(authorityManager.getUid());
                            List<BookOrderRecord> records = new ArrayList<BookOrderRecord>();
                            String uid = authorityManager.getUid();
                            for (long id : purchased.ids) {
                                // Ids already in the user's full-purchase map are skipped, so
                                // repeated loads add no duplicates.
                                if (!allRecords.containsKey(id)) {
                                    BookOrderRecord record = new BookOrderRecord(id, uid, true, new ArrayList<Long>());
                                    record.encrypt();
                                    records.add(record);
                                }
                            }
                            // All new records are written in one batch transaction on the app
                            // database.
                            FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(BookOrderRecord.class)).addAll(records).build().execute(FlowManager.getWritableDatabase(EBookDatabase.class));
                        } else {
                            LogUtils.e("签名不一致");
                        }
                        if (callback != null) callback.run();
                    }
                }

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    super.onError(e);
                    if (callback != null) callback.run();
                }
            });
        }
    }

    /**
     * Fetches one book's detail from the server over the plain HTTP client. A value is emitted
     * with onNext and never followed by onComplete; an empty value becomes an error.
     */
    public class BookDetailSubscribe implements io.reactivex.ObservableOnSubscribe<ServerApi.BookDetail.Value> {
        long bookId;

        public BookDetailSubscribe(long mBookId) {
            bookId = mBookId;
        }

        @Override
        public void subscribe(@io.reactivex.annotations.NonNull final io.reactivex.ObservableEmitter<ServerApi.BookDetail.Value> emitter) throws Exception {
            bookInfoService.getBookDetailFromServer(String.valueOf(bookId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new HttpObserver() {
                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Object result) {
                            handleDetail((HttpResult<ServerApi.BookDetail.Value>) result);
                        }

                        public void handleDetail(@io.reactivex.annotations.NonNull HttpResult<ServerApi.BookDetail.Value> result) {
                            if (result.value != null) {
                                emitter.onNext(result.value);
                            } else {
                                emitter.onError(new Throwable("get book detail fail"));
                            }
                        }
                    });
        }
    }

    /**
     * The retry count for one checkOrder call: four, spent one at a time in onErrorReturn.
     * canRetry only reads and consumeRetry only decrements, so callers check before spending.
     */
    static class Retry {
        private int retryCount = 4;

        private Retry() {
        }

        protected boolean canRetry() {
            return retryCount > 0;
        }

        protected void consumeRetry(){
            retryCount--;
        }
    }
}
