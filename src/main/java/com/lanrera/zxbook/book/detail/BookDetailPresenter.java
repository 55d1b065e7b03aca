/*
 * Loads everything the book detail screen shows and pushes it to BookDetailContract.View. Each
 * public load method builds its own RxJava chain. The chain does blocking work or a BookApiService
 * request on the io scheduler, switches to the main thread to call one view method, and hands its
 * Disposable to view.addDisposable. Several error paths still call the view with null or empty
 * data. loadBookDetail and queryBookShelf store the current user in currentUser, and getUserId
 * reads it. addToBookshelf and checkWholeBuy therefore use -1 as the user id unless one of those
 * two has already run.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.PageStat;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardApi;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookDetailPresenter {

    private static final String TAG = "BookDetailPresenter";

    /**
     * Page size requested for both the guess-you-like and the same-author lists. The item loops
     * below also stop at 9.
     */
    private final int recommendLimit = 9;
    private final int pageSize = 11;

    BookDetailContract.View view;
    private BookApiService bookApi;

    /**
     * Written on the io thread by loadBookDetail from the charge info. It stays false until that
     * load returns non-null charge info.
     */
    private boolean subsidySupported;

    /**
     * Cached on the io thread by loadBookDetail and queryBookShelf. It is null when no user is
     * logged in, which getUserId maps to -1.
     */
    private User currentUser;

    /**
     * Keeps the view for every callback and creates the BookApiService used by loadRecommend and
     * loadSameAuthor.
     */
    public BookDetailPresenter(BookDetailContract.View view) {
        this.view = view;
        bookApi = ApiServiceFactory.getInstance().create(BookApiService.class);
    }

    /**
     * Callers get false until loadBookDetail has produced charge info.
     */
    public boolean isSubsidySupported() {
        return subsidySupported;
    }

    /**
     * On the io scheduler this resolves the user and the free-VIP state, fetches charge info, and
     * fetches the ad award when the book supports task limited-free reading and the user is not
     * free VIP. The free state and the ad award are posted to the main thread as soon as they are
     * known, ahead of the charge info result.
     */
    public void loadBookDetail(final long bookId) {
        view.addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, BookDetailChargeBean>() {
                    @Override
                    public BookDetailChargeBean apply(Boolean aBoolean) throws Exception {
                        currentUser = UserManager.getInstance().getCurrentUser();

                        boolean checkFreeVip = false;
                        if(currentUser != null) {
                            checkFreeVip = UserManager.getInstance().checkFreeVip(false, currentUser.id);
                        }
                        //显示免费状态
                        final boolean freeVip = checkFreeVip;
                        // scheduleDirect is needed because this code still runs on the io thread,
                        // and the view must be updated on the main thread before the chain emits.
                        AndroidSchedulers.mainThread().scheduleDirect(() -> view.showFreeState(freeVip));

                        BookDetailChargeBean chargeInfo = BookManager.getInstance().getChargeInfo(bookId);
                        //查询是否有任务限免
                        if (chargeInfo != null) {
                            // Guests are looked up with id -1, the same fallback that getUserId
                            // uses.
                            subsidySupported = chargeInfo.supportSubsidy(UserManager.getInstance().getUserInfo(currentUser == null ? -1 : currentUser.id));
                            // Free-VIP users skip the ad award. This automatic load passes
                            // alertTip false, while loadAdAward passes true.
                            if(chargeInfo.supportTaskLimitFree() && !checkFreeVip) {
                                AdAwardBean adAward = AdAwardManager.getInstance().fetchAward();
                                AndroidSchedulers.mainThread().scheduleDirect(() -> view.showAdAward(adAward, false));
                            }
                        }
                        return chargeInfo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookDetailChargeBean>() {
                    @Override
                    public void accept(BookDetailChargeBean bookChargeBean) throws Exception {
                        // Null charge info and any thrown error both end in the empty state.
                        if (bookChargeBean == null) {
                            view.getStateView().showEmpty();
                        } else {
                            Logger.d(TAG, "load book: " + bookChargeBean.toString());
                            view.showChargeInfo(bookChargeBean);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "loadData exception : " + throwable.toString());
                        view.getStateView().showEmpty();
                    }
                }));
    }

    /**
     * 加载广告任务奖励
     */
    public void loadAdAward() {
        // Refetches the award on io and shows it with alertTip true. Errors are only logged, and
        // the view is not called.
        view.addDisposable(Observable.fromCallable(() -> AdAwardManager.getInstance().fetchAward())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adAwardBean -> {
                    view.showAdAward(adAwardBean, true);
                }, throwable -> Logger.e(TAG, throwable))
        );
    }

    /**
     * Fetches the chapter content with the current UserManager id and the flag false, then shows
     * it with the title and freeLength. subscribeOn placed after map still runs the fetch on io,
     * because it affects the whole upstream. On failure the view still gets the title and
     * freeLength, with empty content.
     */
    public void loadTryRead(final long bookId, final String title, final long chapterId, final long freeLength) {
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // Together with the matching log in the success consumer, the two
                        // timestamps bracket the content load.
                        Logger.d(TAG, "loadTryReadContent: " + System.currentTimeMillis());
                        return BookManager.getInstance().getChapterContent(UserManager.getInstance().getUserId(), bookId, chapterId, false).getContent();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        view.showTryRead(title, content, freeLength);
                        Logger.d(TAG, "loadTryReadContent: " + System.currentTimeMillis());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showTryRead(title, "", freeLength);
                        Logger.d(TAG, "accept: " + throwable);
                    }
                }));
    }

    /**
     * Requests up to recommendLimit guess-you-like books at offset 0. Each result is wrapped as a
     * BookItem carrying a bookDetail/recommend ListStat.
     */
    public void loadRecommend(final long bookId) {
        view.addDisposable(
                bookApi.getGuestYouLike(bookId, recommendLimit, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                            @Override
                            public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> httpResultBean) throws Exception {
                                // A failed response or an empty list throws here. RxJava 2 routes
                                // an exception thrown in the success consumer to the error
                                // consumer, so both cases end in showRecommend(null), as does a
                                // NullPointerException from a null value.
                                if (httpResultBean.isSuccess() && !httpResultBean.getValue().isEmpty()) {
                                    List<HomePageBean.ModuleBean.ItemsBean> raw = httpResultBean.getValue();
                                    List<BookItem> items = new ArrayList<>();
                                    for (HomePageBean.ModuleBean.ItemsBean newItem : raw) {
                                        ListStat stat = new ListStat(new PageStat("bookDetail"), 0L, "recommend", 0, "recommend");
                                        items.add(new BookItem(newItem.coverUrl, newItem.bookId, newItem.name, stat));
                                        // Caps the list at 9 even when the server returns more.
                                        // For example, 12 results keep only the first 9.
                                        if (items.size() >= 9) {
                                            break;
                                        }
                                    }
                                    view.showRecommend(items);
                                } else {
                                    throw new Exception(httpResultBean.getMessage());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e(TAG, "loadRecommend exception : " + throwable);
                                view.showRecommend(null);
                            }
                        }));
    }

    /**
     * Follows the same flow as loadRecommend, but for the author's other works. Items reuse the
     * recommend stat labels, and an empty list, a failed response or an error all end in
     * showSameAuthor(null).
     */
    public void loadSameAuthor(final long bookId) {
        view.addDisposable(bookApi.getSameAuthor(bookId, false, recommendLimit, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> response) throws Exception {
                        if (response.isSuccess() && !response.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> raw = response.getValue();
                            List<BookItem> items = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean newItem : raw) {
                                ListStat stat = new ListStat(new PageStat("bookDetail"), 0L, "recommend", 0, "recommend");
                                items.add(new BookItem(newItem.coverUrl, newItem.bookId, newItem.name, stat));
                                if (items.size() >= 9) {
                                    break;
                                }
                            }
                            view.showSameAuthor(items);
                        } else {
                            throw new Exception(response.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "loadSameAuthorWorks exception : " + throwable);
                        view.showSameAuthor(null);
                    }
                }));
    }

    /**
     * Refreshes currentUser and then, on io, checks whether this book has a shelf record for that
     * user, passing an empty second argument. Errors are only logged.
     */
    public void queryBookShelf(long bookId) {
        view.addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        currentUser = UserManager.getInstance().getCurrentUser();
                        return BookShelfManager.getInstance().hasRecord(bookId, "", getUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean inShelf) throws Exception {
                        view.showInBookshelf(inShelf);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("query book shelf exception : " + throwable);
                    }
                }));
    }

    /**
     * Adds the record on io only when no record exists for its book and the current user id. The
     * Boolean result makes the toast appear only for a real insert, and an existing record adds
     * nothing and shows nothing.
     */
    public void addToBookshelf(BookShelfRecord record) {
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        if (BookShelfManager.getInstance().hasRecord(record.bookId, "", getUserId())) {
                            return false;
                        }
                        BookShelfManager.getInstance().addRecordSync(record, getUserId());
                        // This runs on io, so it starts a separate chain that reloads currentUser
                        // and updates the shelf indicator on the main thread.
                        queryBookShelf(record.bookId);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean added) throws Exception {
                        if (added) {
                            ToastUtil.showShort("加入书架成功");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "add bookshelf throwable: " + throwable);
                    }
                }));
    }

    /**
     * Reads purchase info for getUserId and the book via getPurchaseInfoServerFirst and reports
     * isWholeBuy. The view call sits in doOnNext after observeOn, so it runs on the main thread.
     * The subscriber itself does nothing, and errors are only logged.
     */
    public void checkWholeBuy(final long bookId) {
        view.addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PurchaseManager.getPurchaseInfoServerFirst(getUserId(), bookId).isWholeBuy();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean whole) throws Exception {
                        view.showWholeBuy(whole);
                    }
                })
                .subscribe(ignore -> { }, throwable -> Logger.e(TAG, throwable)));
    }

    /**
     * 加载图书的目录
     *
     * @param bookId 图书ID
     */
    public void loadCatalog(final long bookId) {
        // An id of 0 returns without calling the view at all.
        if (bookId == 0) {
            return;
        }
        view.addDisposable(Observable.just(true).map(new Function<Boolean, List<CatalogBean.ChapterBean>>() {
                    @Override
                    public List<CatalogBean.ChapterBean> apply(Boolean aBoolean) throws Exception {
                        Logger.d(TAG, "loadCatalog: " + System.currentTimeMillis());
                        List<CatalogBean.ChapterBean> chapters = new ArrayList<>();
                        CatalogBean catalog = BookManager.getInstance().getCatalog(bookId);
                        // A flat chapter list wins over volumes. With volumes, chapters are
                        // concatenated in volume order, so volumes of 3 and 2 chapters give 5. A
                        // null catalog, or one with neither list, yields an empty list rather than
                        // null.
                        if (catalog != null) {
                            if (catalog.chapters != null) {
                                chapters.addAll(catalog.chapters);
                            } else if (catalog.volumes != null) {
                                int size = catalog.volumes.size();
                                for (int i = 0; i < size; i++) {
                                    chapters.addAll(catalog.volumes.get(i).chapters);
                                }
                            }
                        }
                        return chapters;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CatalogBean.ChapterBean>>() {
                    @Override
                    public void accept(List<CatalogBean.ChapterBean> chapters) throws Exception {
                        Logger.d(TAG, "loadCatalog: " + System.currentTimeMillis());
                        view.showCatalog(chapters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "loadCatalog: " + throwable);
                        // Null marks a failed load, which differs from the empty list produced for
                        // a missing catalog.
                        view.showCatalog((List<CatalogBean.ChapterBean>) null);
                    }
                }));

    }

    /**
     * 加载免费阅读奖励
     */
    public void loadFreeReadAward() {
        // Creates a ReadAwardApi and calls getFreeReadAwardBean synchronously inside map on io,
        // unwrapping its value. Any failure shows null.
        view.addDisposable(Observable.just(true)
                .map(ignore -> {
                    ReadAwardBean awardBean = ApiServiceFactory.getInstance()
                            .create(ReadAwardApi.class)
                            .getFreeReadAwardBean()
                            .getValue();
                    return awardBean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(awardBean -> {
                    view.showReadAward(awardBean);
                }, throwable -> {
                    Logger.i(TAG, "loadFreeReadAward: ", throwable);
                    view.showReadAward((ReadAwardBean) null);
                })
        );
    }

    /**
     * -1 stands for no logged-in user, and also for the time before loadBookDetail or
     * queryBookShelf has set currentUser.
     */
    public long getUserId() {
        return currentUser == null ? -1 : currentUser.id;
    }
}
