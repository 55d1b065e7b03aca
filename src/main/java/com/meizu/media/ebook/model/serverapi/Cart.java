/*
 * Holds the shopping-cart API: a Retrofit service for adding, listing and removing cart books, the
 * server's cart and full-cut discount models, and a mapping from result codes to user-facing
 * messages. The add and remove calls send a sign nonce and signature with the book IDs, and both
 * answer with an AddCartResult. FullCut turns a price into discount amounts and display strings.
 * getErrorMsg covers server ResultCode values as well as the local failure codes declared here.
 */
package com.meizu.media.ebook.model.serverapi;

import android.content.res.Resources;
import android.support.annotation.Keep;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
public class Cart extends BaseServerApi{
    public static final int TYPE_FULLCUT = 1;

    // define from server
    public static class CartBook extends ServerApi.Book {
        public long cartTime;
        public long entryId;
        public String entryName;
        public String entryType;

        @Override
        public String toString() {
            return "CartBook{" +
                    "bookID=" + id +
                    ", bookName=" + name +
                    ", benefitID=" + benefitId +
                    '}';
        }

        /**
         * Equality requires the superclass check to pass and the IDs, times, benefit, free type,
         * price, limit-time, special type and pay type to match. The entry fields and name are not
         * compared, so the same book added from different entries compares equal when those values
         * agree.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            CartBook cartBook = (CartBook) o;

            return id == cartBook.id &&
                    time == cartBook.time &&
                    cartTime == cartBook.cartTime &&
                    benefitId == cartBook.benefitId &&
                    freeType == cartBook.freeType &&
                    currentTotalPrice == cartBook.currentTotalPrice &&
                    limitTimeBegin == cartBook.limitTimeBegin &&
                    limitTimeEnd == cartBook.limitTimeEnd &&
                    specialType == cartBook.specialType &&
                    payType == cartBook.payType;
        }
    }

    public static class CartList {
        public List<CartBook> books;
        public List<FullCut> benefitInfos;
    }

    /**
     * A threshold discount that takes cutPrice off for each whole multiple of fullPrice reached.
     * Both amounts are in hundredths of the displayed unit, since getPriceString divides by 100.
     */
    public static class FullCut {
        public int id;
        public String name;
        public int status;
        public long startTime;
        public int endTime;
        public int type = TYPE_FULLCUT;
        public String summary;
        public String banner;
        public String backgroundColor;
        public int fullPrice;
        public int cutPrice;

        /**
         * fullPrice must be non-zero, because the integer division throws otherwise. Example:
         * price 25000, fullPrice 10000 and cutPrice 1000 give count 2, so the tip is formatted
         * with "200" and "20".
         */
        public String getTipMessage(int price) {
            int count = price / fullPrice;
            return Abase.getContext().getString(R.string.full_cut_tips,
                    getPriceString(count * fullPrice), getPriceString(count *cutPrice));
        }

        /**
         * Drops needless decimals: 1500 gives "15", 1550 gives "15.5" and 1555 gives "15.55". The
         * default locale decides the decimal separator.
         */
        public String getPriceString(int price) {
            if (price % 100 == 0) {
                return String.valueOf(price / 100);
            } else if (price % 10 == 0){
                return String.format(Locale.getDefault(), "%.1f", (float)price / 100);
            } else {
                return String.format(Locale.getDefault(), "%.2f", (float)price / 100);
            }
        }

        /**
         * Rounds down the same way as getTipMessage. A price of 25000 with fullPrice 10000 and
         * cutPrice 1000 yields 2000, and any price below fullPrice yields 0.
         */
        public int getCutPrice(int price) {
            return (price / fullPrice) * cutPrice;
        }
    }

    // define internal
    public static final int ADD_BOOK_FAILED = 100001;
    /**
     * These failure codes are set locally and lie outside the server ResultCode values, so
     * getErrorMsg can switch on both kinds in one statement. GET_CART_BOOK_FAILED has no case
     * there and gets the default message.
     */
    public static final int REMOVE_BOOK_FAILED = 100002;
    public static final int GET_CART_BOOK_FAILED = 100003;

    public interface CartService {
        /**
         * The book ID, entry fields and signature are sent as query parameters on this POST, while
         * delBook sends its values as a form-encoded body.
         */
        @POST("cart/add/book")
        Observable<HttpResult<AddCartResult>> addBook(@Query("bid") long bookID, @Query("sign_nonce") String signNo,
                                                      @Query("sign") String sign, @Query("entry_type") String entryType,
                                                      @Query("entry_name") String entryName, @Query("entry_id") long entryID);

        @GET("cart/books/list")
        Observable<HttpResult<CartList>> getCartList();

        @FormUrlEncoded
        @POST("cart/remove/book")
        Observable<HttpResult<AddCartResult>> delBook(@Field("bids") String ids, @Field("sign_nonce") String signNo,
                                                      @Field("sign") String sign);
    }

    public static class AddCartResult {
        public CartBook book;
        public int result;
    }

    /**
     * Maps a result code to fixed text. ALREADY_PAID and ADD_CART_PAID share one message, and
     * every code without a case falls to the server_exception string resource. The resources are
     * fetched on every call, even when a fixed string is returned.
     */
    public static String getErrorMsg(int code) {
        String msg;
        Resources resources = Abase.getContext().getResources();
        switch (code) {
            case ResultCode.BOOK_OFF_SHELF:
                msg = "\u56fe\u4e66\u5df2\u4e0b\u67b6";
                break;
            case ResultCode.ALREADY_PAID:
            case ResultCode.ADD_CART_PAID:
                msg = "\u56fe\u4e66\u5df2\u8d2d\u4e70";
                break;
            case ResultCode.ALREADY_IN_CART:
                msg = "\u56fe\u4e66\u5df2\u5728\u8d2d\u7269\u8f66";
                break;
            case ResultCode.CART_FULL:
                msg = "\u8d2d\u7269\u8f66\u5df2\u6ee1";
                break;
            case ADD_BOOK_FAILED:
                msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                break;
            case REMOVE_BOOK_FAILED:
                msg = "\u79fb\u9664\u8d2d\u7269\u8f66\u5931\u8d25";
                break;
            case ResultCode.REQUEST_FREQUENT:
                msg = "\u4f60\u64cd\u4f5c\u7684\u592a\u5feb\u4e86\uff0c\u6b47\u4f1a\u513f\u518d\u8bd5\u5427";
                break;
            case ResultCode.GOT_ORDER_PROCESSED:
                msg = "\u6b64\u56fe\u4e66\u6709\u6b63\u5728\u5904\u7406\u7684\u8ba2\u5355";
                break;
            default:
                msg = resources.getString(R.string.server_exception);
        }
        return msg;
    }
}
