/*
 * Holds everything one purchase needs: the books and chapters being bought, the purchase type, the
 * auto-buy flag, price amounts, a weak Activity reference, a context parameter and the result
 * listener. The constructor is private, so instances come only from the static factory methods.
 * Each factory fills the fields that fit one kind of purchase. The ID getters first check that
 * books is non-empty. They then flatten books and chapters into lists, or into JSON strings, in
 * list order.
 */
package com.meizu.media.ebook.model.purchase;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.util.EBookUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Keep
public class PurchaseParams {
    /**
     * Each entry is one book, optionally with chapters to buy; if this is null or empty, every ID
     * getter throws.
     */
    public List<PurchaseBook> books;
    public PurchaseType type;
    /**
     * autoBuyChapter always sets this true, buySingleChapter copies its argument, and every other
     * factory sets it false.
     */
    public boolean autoBuy;//是否是自动购买
    public int needAmount = 0;
    /**
     * Weak so that a stored params object does not keep the Activity alive.
     */
    public WeakReference<Activity> activityRef;
    public int totalPrice = 0;
    public int originalPrice = 0;
    /**
     * Only buyTotalBook sets this; every other factory leaves it at 0.
     */
    public int payPrice = 0;

    public ContextParam contextParam;

    public PurchaseListener listener;

    @Override
    public String toString() {
        // payPrice, listener, activityRef and contextParam are not included in this text.
        return "PurchaseParams{" +
                "books=" + books +
                ", type=" + type +
                ", autoBuy=" + autoBuy +
                ", needAmount=" + needAmount +
                ", totalPrice=" + totalPrice +
                ", originalPrice=" + originalPrice +
                '}';
    }

    public void checkParams(){
        // Both null and empty books throw NullPointerException. A params built by getRechargeOrder
        // has no books, so it fails here.
        if(null == books || books.size() == 0){
            throw new NullPointerException("参数错误");
        }
    }
    public String getBookIDStr(){
        List<Long> ids = getBookIDs();
        // Serialized with the Gson from EBookUtils.getUnderscoreGson(); for example, books with
        // IDs 12 and 34 give the JSON array [12,34].
        return EBookUtils.getUnderscoreGson().toJson(ids);
    }

    @NonNull
    public List<Long> getBookIDs(){
        checkParams();
        // Returns one ID per book in list order and keeps duplicates.
        List<Long> ids = new ArrayList<>();
        if(books != null){
            for (PurchaseBook b: books){
                ids.add(b.bookID);
            }
        }
        return ids;
    }
    public String getChapterIDStr(){
        List<Long> ids = getChapterIDs();
        return EBookUtils.getUnderscoreGson().toJson(ids);
    }

    @NonNull
    public List<Long> getChapterIDs(){
        checkParams();
        // Concatenates each book's chapter IDs in order and skips books whose chapter list is
        // null. A single book with chapters [5, 7] gives [5, 7], and a cart order gives an empty
        // list.
        List<Long> ids = new ArrayList<>();
        if(books != null){
            for (PurchaseBook b: books){
                if(b.chapterIDs != null){
                    ids.addAll(b.chapterIDs);
                }
            }
        }
        return ids;
    }

    public long getFirstBookID(){
        checkParams();
        // Only the first book is read; any later books are ignored.
        return books.get(0).bookID;
    }

    public long getFirstChapterID(){
        checkParams();
        PurchaseBook book = books.get(0);
        // Returns 0 when the first book has no chapters, as in cart and whole-book orders, so
        // callers must treat 0 as "no chapter".
        if(book.chapterIDs != null && book.chapterIDs.size() > 0){
            return book.chapterIDs.get(0);
        } else
            return 0;

    }

    /**
     * A single book entry; its fields are protected, so the enclosing class and the same package
     * can set them directly.
     */
    static public class PurchaseBook{
        protected long bookID;//书ID
        protected List<Long> chapterIDs;

        @Override
        public String toString() {
            return "PurchaseBook{" +
                    "bookID=" + bookID +
                    ", chapterIDs=" + chapterIDs +
                    '}';
        }
    }

    //购买购物车里的书
    public static PurchaseParams buyCartBooks(List<Long> bookIds, int needAmount, PurchaseListener listener, Activity activity, int totalPrice, int originalPrice, ContextParam contextParam) {
        // Builds one BULK entry per ID with no chapter list. A null bookIds throws in the loop,
        // and an empty list yields params that fail checkParams later.
        PurchaseParams params = new PurchaseParams();

        List<PurchaseBook> books = new ArrayList<>();
        for (long bookId: bookIds){
            PurchaseBook b = new PurchaseBook();
            b.bookID = bookId;
            books.add(b);
        }

        params.books = books;
        params.listener = listener;

        params.type = PurchaseType.BULK;
        params.autoBuy = false;
        params.activityRef = new WeakReference<>(activity);
        params.needAmount = needAmount;
        params.totalPrice = totalPrice;
        params.originalPrice = originalPrice;
        params.contextParam = contextParam;
        return params;
    }

    //全本订购
    public static PurchaseParams buyTotalBook(long bookID, int needAmount, PurchaseListener listener, Activity activity, int totalPrice, int originalPrice, int payPrice, ContextParam contextParam) {
        // Whole-book order: one entry without chapters, type TOTAL, and the only factory that also
        // sets payPrice.
        PurchaseParams params = new PurchaseParams();

        List<PurchaseBook> books = new ArrayList<>();
        PurchaseBook b = new PurchaseBook();
        b.bookID = bookID;

        books.add(b);

        params.books = books;
        params.listener = listener;

        params.type = PurchaseType.TOTAL;
        params.autoBuy = false;
        params.needAmount = needAmount;
        params.activityRef = new WeakReference<>(activity);
        params.totalPrice = totalPrice;
        params.originalPrice = originalPrice;
        params.payPrice = payPrice;
        params.contextParam = contextParam;

        return params;
    }

    //订购多个章节
    public static PurchaseParams buyChapters(long bookID, List<Long> chapterIds, PurchaseListener listener, Activity activity, int totalPrice, int originalPrice, ContextParam contextParam) {
        PurchaseParams params = new PurchaseParams();

        List<PurchaseBook> books = new ArrayList<>();
        PurchaseBook b = new PurchaseBook();
        b.bookID = bookID;
        // The chapter list is copied, so later changes to the caller's list do not affect this
        // order; needAmount stays 0 here.
        b.chapterIDs = new ArrayList<>(chapterIds);
        books.add(b);

        params.books = books;
        params.listener = listener;

        params.type = PurchaseType.CHAPTERS;

        //多个购买时，不启用autoBuy
        params.autoBuy = false;
        params.activityRef = new WeakReference<>(activity);
        params.totalPrice = totalPrice;
        params.originalPrice = originalPrice;
        params.contextParam = contextParam;

        return params;
    }

    /**
     * 购买单个章节
     *
     * @param bookID 书ID
     * @param chapterId 章节ID
     * @param listener 购买回调
     * @param activity 所在的Activity
     * @param autoBuy 是否自动购买
     * @return 参数
     */
    public static PurchaseParams buySingleChapter(long bookID, long chapterId, PurchaseListener listener, Activity activity, boolean autoBuy, int totalPrice, int originalPrice, ContextParam contextParam) {
        // Builds the same one-book, one-chapter SINGLE_CHAPTER order as autoBuyChapter, except
        // that autoBuy comes from the caller.
        PurchaseParams params = new PurchaseParams();

        List<PurchaseBook> books = new ArrayList<>();
        PurchaseBook b = new PurchaseBook();
        b.bookID = bookID;
        b.chapterIDs = new ArrayList<>();
        b.chapterIDs.add(chapterId);

        books.add(b);

        params.books = books;
        params.listener = listener;

        params.type = PurchaseType.SINGLE_CHAPTER;

        params.autoBuy = autoBuy;
        params.activityRef = new WeakReference<>(activity);
        params.totalPrice = totalPrice;
        params.originalPrice = originalPrice;

        params.contextParam = contextParam;

        return params;
    }

    public static PurchaseParams autoBuyChapter(long bookID, long chapterId, PurchaseListener listener, Activity activity, int totalPrice, int originalPrice, ContextParam contextParam) {
        PurchaseParams params = new PurchaseParams();

        List<PurchaseBook> books = new ArrayList<>();
        PurchaseBook b = new PurchaseBook();
        b.bookID = bookID;
        b.chapterIDs = new ArrayList<>();
        b.chapterIDs.add(chapterId);

        books.add(b);

        params.books = books;
        params.listener = listener;

        params.type = PurchaseType.SINGLE_CHAPTER;

        params.autoBuy = true;
        params.activityRef = new WeakReference<>(activity);
        params.totalPrice = totalPrice;
        params.originalPrice = originalPrice;

        params.contextParam = contextParam;

        return params;
    }

    /**
     * Private, so every instance comes from one of the factory methods above.
     */
    private PurchaseParams() {

    }

    public static PurchaseParams getRechargeOrder(Activity activity) {
        // Sets only type, autoBuy and activityRef; books stays null, so the ID getters throw if
        // called on this params.
        PurchaseParams params = new PurchaseParams();
        params.type = PurchaseType.RECHARGE;
        params.autoBuy = false;
        params.activityRef = new WeakReference<>(activity);
        return params;
    }
}
