/*
 * Static wrappers around a Retrofit Service for the exit offer; each call creates the service
 * through ApiServiceFactory and reduces the HttpResultBean to a plain value. Through valueOf a
 * null, failed or empty result becomes a default (false, DialogBean.EMPTY or 0), so callers never
 * see the wrapper.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.network.ApiService;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Server calls of the exit-reader offer; blocking, run them off the main thread. */
public final class ExitDialogApi {

    @ApiService
    interface Service {
        @GET("/reader/exit/redeem")
        HttpResultBean<Boolean> redeemAvailable();

        @GET("/reader/exit/window/new_user")
        HttpResultBean<DialogBean> newUserDialog();

        @GET("/reader/exit/window/book")
        HttpResultBean<DialogBean> bookDialog(@Query("bookId") long bookId);

        @POST("/reader/exit/welfare/claim")
        HttpResultBean<Integer> claimWelfare();
    }

    private ExitDialogApi() {
    }

    private static Service service() {
        return ApiServiceFactory.getInstance().create(Service.class);
    }

    /**
     * Example: a result that succeeded but carries a null value also yields the fallback.
     */
    private static <T> T valueOf(HttpResultBean<T> result, T fallback) {
        return result != null && result.isSuccess() && result.getValue() != null ? result.getValue() : fallback;
    }

    public static boolean isRedeemAvailable() {
        return valueOf(service().redeemAvailable(), false);
    }

    public static DialogBean loadNewUserDialog() {
        // Falling back to EMPTY makes DialogBean.isEmpty true after any failure.
        return valueOf(service().newUserDialog(), DialogBean.EMPTY);
    }

    public static DialogBean loadBookDialog(long bookId) {
        return valueOf(service().bookDialog(bookId), DialogBean.EMPTY);
    }

    /** The progress the claimed welfare gives; 0 when nothing was claimed. */
    public static int claimWelfare() {
        // A failed claim reads the same as claiming nothing.
        return valueOf(service().claimWelfare(), 0);
    }
}
