/*
 * Keeps a local copy of the user's shopping cart, keyed by book id, and keeps it in step with the
 * server through a Retrofit cart service. Network calls run on the IO scheduler and their results
 * are applied on the Android main thread, where the map, the full-cut benefit list and the
 * cache-valid flag are updated. Changes and most failures are announced as CartEvent posts on the
 * default EventBus instead of being returned, so callers listen for events after calling
 * addToCart, removeFromCart or reloadCartBooks. The full-cut helpers read only the local map and
 * the last loaded benefit list.
 */
package com.meizu.media.ebook.model;

import com.google.common.collect.ImmutableList;
import com.meizu.media.ebook.event.CartEvent;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.model.serverapi.HttpObserver;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CartManager {

    /**
     * Kept so the constructor can build cartService from its OAuth HTTPS Retrofit instance.
     */
    private OKHttpClientManager okHttpClientManager;
    /**
     * Local cart keyed by book id; a plain HashMap, changed in the response handlers that observe
     * on the main thread and in clearCartBooks.
     */
    private Map<Long, Cart.CartBook> cartBookMap = new HashMap<>();
    /**
     * Starts false and is set to true by any successful add, remove or list response; the shown
     * code never resets it.
     */
    private boolean isCacheValid; //缓存是否有效

    private Cart.CartService cartService;

    /**
     * Null until a list response carries benefitInfos; a later response without them keeps the
     * previous list.
     */
    private List<Cart.FullCut> benefits;

    /**
     * Field-injected after the constructor returns (see CartManager_Factory), so it is still null
     * inside the constructor.
     */
    @Inject
    PurchaseManager purchaseManager;

    @Inject
    @DebugLog
    public CartManager(OKHttpClientManager okHttpClientManager) {
        this.okHttpClientManager = okHttpClientManager;
        // Needs a non-null okHttpClientManager; the service is created once and reused for every
        // request.
        cartService = this.okHttpClientManager.getHttpsOauthRetrofit().create(Cart.CartService.class);
    }

    @DebugLog
    public List<Cart.CartBook> getCartBooks() {
        // Returns a snapshot copy, so later map changes do not show up in a list already handed
        // out.
        return ImmutableList.copyOf(cartBookMap.values());
    }

    public boolean getIsCacheValid() {
        return isCacheValid;
    }

    public List<Cart.FullCut> getBenefits() {
        return benefits;
    }

    /**
     * load online data again
     */
    @DebugLog
    public void reloadCartBooks() {
        // The result is applied by createCartListObserver, and callers learn of it only through
        // the events posted there.
        Observable<HttpResult<Cart.CartList>> cart = cartService.getCartList();
        cart.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(createCartListObserver());
    }

    public void clearCartBooks() {
        // An empty cart posts nothing.
        if (cartBookMap.size() == 0) {
            return;
        }
        // The snapshot is taken before clear() so the remove event still lists the books; only the
        // local cache is emptied and the server is not called.
        List<Cart.CartBook> books = getCartBooks();
        cartBookMap.clear();
        EventBus.getDefault().post(CartEvent.removeBookEvent(books));
    }

    public boolean isBookMetFullcut(int price,int id) {
        // With no matching benefit, the default full cut has fullPrice Integer.MAX_VALUE, so the
        // answer is false unless price equals MAX_VALUE; e.g. price 800 against fullPrice 1000
        // gives false, and 1200 gives true.
        Cart.FullCut fullCut =  getFullCutById(id);
        if (fullCut != null) {
            return price >= fullCut.fullPrice;
        }
        return false;
    }

    public boolean isFullcutAvailable(int id) {
        Collection<Cart.CartBook> coll = cartBookMap.values();
        // getFullCutById never returns null, so the dereferences below cannot throw for a missing
        // benefit.
        Cart.FullCut fullCut =  getFullCutById(id);
        List<Cart.CartBook> list = new ArrayList<>();
        int totalPrice = 0;
        for(Cart.CartBook cartBook:coll) {
            // Counts books of this benefit whose status is non-zero, and only when the benefit
            // type is 1; e.g. books at 600 and 500 against fullPrice 1000 sum to 1100 and return
            // true.
            if (cartBook.benefitId == id && cartBook.status != 0) {
                if (fullCut.type == 1) {//满减
                    list.add(cartBook);
                    totalPrice += cartBook.currentTotalPrice;
                }
            }
        }
        return totalPrice >= fullCut.fullPrice;
    }

    /**
     * 根据benefitId 遍历出其对应书籍总价格
     */
    public int getBenefitTotalPrice(int benefitId) {
        Collection<Cart.CartBook> coll = cartBookMap.values();
        Cart.FullCut fullCut =  getFullCutById(benefitId);
        List<Cart.CartBook> list = new ArrayList<>();
        int totalPrice = 0;
        for(Cart.CartBook cartBook:coll) {
            // Stricter than isFullcutAvailable: a book also needs payType 1 and a freeType other
            // than 1 or 3 to count toward the sum.
            if (cartBook.benefitId == benefitId
                    && cartBook.status != 0
                    && cartBook.freeType != 3
                    && cartBook.freeType != 1
                    && cartBook.payType == 1) {
                if (fullCut.type == 1) {//满减
                    list.add(cartBook);
                    totalPrice += cartBook.currentTotalPrice;
                }
            }
        }
        // Returns 0 when no book matches or the benefit type is not 1; e.g. qualifying books at
        // 300 and 500 give 800.
        return totalPrice;
    }

    public Cart.FullCut getFullCutById(int id) {
        if (benefits != null) {
            // Linear scan of the last loaded benefits; the first entry with this id wins.
            for (Cart.FullCut cut : benefits) {
                if (cut.id == id) {//当前满减id存在于某本书的满减id则跳出循环执行
                    return cut;
                }
            }
        }

        //满减优惠信息取不到时，返回一个默认值
        Cart.FullCut fullCut = new Cart.FullCut();
        // The fallback is new on each call and is not added to benefits; its MAX_VALUE threshold
        // makes the full cut unreachable and its cutPrice of 0 gives no discount.
        fullCut.id = id;
        fullCut.fullPrice = Integer.MAX_VALUE;
        fullCut.cutPrice = 0;
        return fullCut;
    }

    @DebugLog
    public void addToCart(final long bookId, final String title, final String authorName, final long authorId) {
        // A book already cached is rejected locally with code 100001, and no request is sent.
        if (cartBookMap.containsKey(bookId)) {
            LogUtils.w("bookID:" + bookId + " 已经在购物车");
            postFailedEventForBook(bookId, 100001);
            return;
        }
        // The millisecond timestamp is sent as uTime and is also fed, with the book id, into the
        // signature, so both values in the request come from this one call.
        final String uTime = System.currentTimeMillis() + "";
        String sign = EBookUtils.signUserParams(bookId, uTime);
        Observable<HttpResult<Cart.AddCartResult>> cart = cartService.addBook(bookId,
                                                                              uTime,
                                                                              sign,
                                                                              title,
                                                                              authorName,
                                                                              authorId);
        cart.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new HttpObserver<HttpResult<Cart.AddCartResult>>() {
                @Override
                public void onNext(@NonNull HttpResult<Cart.AddCartResult> addCartResultHttpResult) {
                    handleResult(addCartResultHttpResult);
                }

                public void handleResult(@NonNull HttpResult<Cart.AddCartResult> addCartResultHttpResult) {
                    // Success means a non-null result whose value.result is 1; anything else goes
                    // to the error branch.
                    if (addCartResultHttpResult != null
                        && addCartResultHttpResult.value != null
                        && addCartResultHttpResult.value.result == 1) {
                        LogUtils.d("加入书籍:" + bookId + "成功");
                        Cart.CartBook cartBook = addCartResultHttpResult.value.book;
                        isCacheValid = true;
                        // If the server returns no book object, the cache stays unchanged and no
                        // add event is posted, although the cache is still marked valid.
                        if (cartBook != null) {
                            cartBookMap.put(bookId, cartBook);
                            List<Cart.CartBook> books = new ArrayList<>();
                            books.add(cartBook);
                            EventBus.getDefault().post(CartEvent.addBookEvent(books));
                        }
                    } else {
                        int errorCode;
                        if (addCartResultHttpResult != null) {
                            errorCode = addCartResultHttpResult.code;
                        } else {
                            // A missing response is reported with code 100001, the same code used
                            // for a duplicate add and for a stream error.
                            errorCode = 100001;
                        }
                        LogUtils.w("增加书籍" + bookId + "到购物车失败," + "errorCode:" + errorCode + " :"
                                   + Cart.getErrorMsg(errorCode));

                        if(errorCode == 120039) {
                            // 重新拉取购物车列表并刷新购物车界面，使购物车与服务器同步
                            List<Cart.CartBook> books = new ArrayList<>();
                            // The add event carries a placeholder holding only the id; the full
                            // data arrives through the reload's own events.
                            Cart.CartBook cartBook = new Cart.CartBook();
                            cartBook.id = bookId;
                            books.add(cartBook);
                            EventBus.getDefault().post(CartEvent.addBookEvent(books));
                            reloadCartBooks();
                        }else{
                            postFailedEventForBook(bookId, errorCode);
                        }
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    // Any stream error is reported for this book with code 100001, after the base
                    // observer's handling.
                    postFailedEventForBook(bookId, 100001);
                }
            });
    }

    @DebugLog
    public boolean isInCart(long bookId) {
        return cartBookMap.containsKey(bookId);
    }

    @DebugLog
    private void postFailedEventForBook(long bookId, final int errorCode) {
        // Uses the cached book when present and otherwise a placeholder with only the id, so the
        // event list never holds null.
        Cart.CartBook cartBook = findCartBook(bookId);
        List<Cart.CartBook> books = new ArrayList<>();
        books.add(cartBook);
        EventBus.getDefault().post(CartEvent.failedEvent(books, errorCode));
    }

    @DebugLog
    private void postFailedEventForBooks(List<Long> bookIds, final int errorCode) {
        // An empty id list yields an empty book list; reload failures use this to post a failure
        // without any book.
        List<Cart.CartBook> books = toCartBooks(bookIds);
        EventBus.getDefault().post(CartEvent.failedEvent(books, errorCode));
    }

    @android.support.annotation.NonNull
    private List<Cart.CartBook> toCartBooks(List<Long> bookIds) {
        List<Cart.CartBook> books = new ArrayList<>();
        for (Long bookId : bookIds) {
            Cart.CartBook b = findCartBook(bookId);
            books.add(b);
        }
        return books;
    }

    @android.support.annotation.NonNull
    private Cart.CartBook findCartBook(long bookId) {
        Cart.CartBook b = cartBookMap.get(bookId);
        if (b == null) {
            b = new Cart.CartBook();
            b.id = bookId;
        }
        return b;
    }

    @DebugLog
    public void removeFromCart(final List<Long> bookIds) {
        final String uTime = System.currentTimeMillis() + "";
        // The ids are serialized to a JSON array with EBookUtils' underscore Gson, and that JSON
        // string is what gets signed and sent.
        final String bookIdsInJson = EBookUtils.getUnderscoreGson().toJson(bookIds);
        String sign = EBookUtils.signUserParams(bookIdsInJson, uTime);
        Observable<HttpResult<Cart.AddCartResult>> cart = cartService.delBook(bookIdsInJson,
                                                               uTime,
                                                               sign);
        cart.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new HttpObserver<HttpResult<Cart.AddCartResult>>() {
                @Override
                public void onNext(@NonNull HttpResult<Cart.AddCartResult> addCartResultHttpResult) {
                    handleResult(addCartResultHttpResult);
                }

                public void handleResult(@NonNull HttpResult<Cart.AddCartResult> addCartResultHttpResult) {
                    if (addCartResultHttpResult != null
                        && addCartResultHttpResult.value != null
                        && addCartResultHttpResult.value.result == 1) {
                        LogUtils.d("移除书籍:" + bookIdsInJson + "成功");
                        // Books are resolved before removal so the event carries the full cached
                        // objects; ids not in the cache become id-only placeholders.
                        List<Cart.CartBook> books = toCartBooks(bookIds);
                        isCacheValid = true;
                        for (long id : bookIds) {
                            cartBookMap.remove(id);
                        }

                        EventBus.getDefault().post(CartEvent.removeBookEvent(books));
                    } else {
                        LogUtils.w("移除失败:" + bookIdsInJson);
                        int errorCode;
                        if (addCartResultHttpResult != null) {
                            errorCode = addCartResultHttpResult.code;
                        } else {
                            // As in addToCart, a missing response maps to 100001, while a stream
                            // error below uses 100002.
                            errorCode = 100001;
                        }
                        postFailedEventForBooks(bookIds,
                                                errorCode);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    postFailedEventForBooks(bookIds,
                                            100002);
                }
            });
    }

    private Observer<HttpResult<Cart.CartList>> createCartListObserver() {
        return new HttpObserver<HttpResult<Cart.CartList>>() {
            @Override
            public void onNext(@NonNull HttpResult<Cart.CartList> httpResult) {
                handleCartList(httpResult);
            }

            public void handleCartList(@NonNull HttpResult<Cart.CartList> httpResult) {
                LogUtils.i("" + httpResult);
                if (httpResult != null
                    && httpResult.value != null
                    && httpResult.value.books != null) {
                    if(httpResult.value.benefitInfos!=null){
                        benefits = httpResult.value.benefitInfos;
                    }
                    List<Cart.CartBook> added = new ArrayList<Cart.CartBook>();
                    List<Cart.CartBook> removed = new ArrayList<Cart.CartBook>();
                    List<Cart.CartBook> changed = new ArrayList<Cart.CartBook>();
                    List<Cart.CartBook> responseBooks = httpResult.value.books;
                    Map<Long, Cart.CartBook> tempCartBookMap = new HashMap<>(responseBooks.size());
                    for (Cart.CartBook book : responseBooks) {
                        long id = book.id;
                        Cart.CartBook existedBook = cartBookMap.get(id);
                        if (existedBook != null) {
                            // Compared with CartBook.equals; only unequal books count as changed,
                            // and identical ones produce no event entry.
                            if (!existedBook.equals(book)) {
                                changed.add(book);
                                cartBookMap.put(id, book); //更新
                            }
                        } else {
                            added.add(book);
                            cartBookMap.put(id, book);
                        }
                        tempCartBookMap.put(id, book);//临时变量，用来找出服务器已经删除掉的书:)
                    }

                    // Iterator.remove is used because removing through the map during iteration
                    // would throw ConcurrentModificationException.
                    Iterator<Map.Entry<Long, Cart.CartBook>> it = cartBookMap.entrySet()
                                                                             .iterator();
                    while (it.hasNext()) {
                        Map.Entry<Long, Cart.CartBook> entry = it.next();
                        Cart.CartBook curCartBook = entry.getValue();
                        Cart.CartBook cartBook = tempCartBookMap.get(curCartBook.id);
                        if (cartBook == null) { //服务器已经删除了此书
                            removed.add(curCartBook);
                            it.remove();
                        }
                    }

                    isCacheValid = true;

                    // Worked case: cache {1,2} and response {2 modified, 3} give added [3],
                    // changed [2], removed [1]; with two or more kinds non-empty, a single
                    // bookChangedEvent with the whole cart is posted.
                    if ((added.size() > 0 && removed.size() > 0)
                        || (added.size() > 0 && changed.size() > 0)
                        || (removed.size() > 0 && changed.size() > 0)) {
                        EventBus.getDefault().post(CartEvent.bookChangedEvent(getCartBooks()));
                    } else if (added.size() > 0) {
                        EventBus.getDefault().post(CartEvent.addBookEvent(added));
                    } else if (removed.size() > 0) {
                        EventBus.getDefault().post(CartEvent.removeBookEvent(removed));
                    } else {
                        // Also reached when nothing differs, so an unchanged cart still posts a
                        // bookChangedEvent with an empty list.
                        EventBus.getDefault().post(CartEvent.bookChangedEvent(changed));
                    }
                } else {
                    // With books already cached, a bad response is silent and the old cache is
                    // kept; code 100003 goes out only with an empty book list.
                    if (cartBookMap.size() == 0) { //原来购物车为空，那么接口访问失败时
                        postFailedEventForBooks(new ArrayList<Long>(), 100003);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Unlike the add and remove observers, this one does not call super.onError; it
                // only logs before the same empty-cart check.
                LogUtils.d("" + e);
                if (cartBookMap.size() == 0) { //原来购物车为空，那么接口访问失败时
                    postFailedEventForBooks(new ArrayList<Long>(), 100003);
                }
            }
        };
    }

}
