/*
 * Gathers the app's analytics calls into static methods that each build a string-valued parameter
 * map and pass it, with an event name and a page name, to the UsageStatsProxy3 instance from
 * getStatsProxy. Static state links the calls: startPage and stopPage keep currentPage, the page
 * most events report; setStatSource and eventCallingSource keep callingSource, which
 * putPublicAttribute adds as source; init loads the consent flag. ParamsWrapper converts every
 * value with String.valueOf. Some events are saved as OfflineStats rows and replayed by
 * recordAllOfflineStatsAsync, and several book events query bookshelf or reading records on
 * another thread before sending.
 */
package com.meizu.media.ebook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ComboItem;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.data.OfflineStats;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.statsapp.v3.UsageStatsProxy3;
import com.meizu.statsapp.v3.utils.log.ILog;
import com.meizu.statsapp.v3.utils.log.LogLevel;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import hugo.weaving.DebugLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and there is no instance state, so the static fields below are shared by
 * every caller on every thread.
 */
public class StatsUtils {
    /**
     * Type codes for the type argument of reportQuixeyEvent; each code from 1 to 8 selects which
     * action, category, label, position and query keys that method adds, and any other value adds
     * none of them.
     */
    public static final int SEARCH_BOOK = 1;
    public static final int CLICK_HOT = 2;
    public static final int CLICK_SUGGEST = 3;
    public static final int PAGE_DOWN = 4;
    public static final int CLEAR_INPUT = 5;
    public static final int SHOW_DETAIL = 6;
    public static final int TRY_READ = 7;
    public static final int BUY_BOOK = 8;

    /**
     * Integer codes sent as event parameter values. Inside this class only VALUE_PURCHASE_SUCCESS,
     * VALUE_PURCHASE_FAIL, VALUE_IN_BOOKSHELF and VALUE_NOT_IN_BOOKSHELF are read, by
     * purchaseBook, purchaseBookFail, clickBook and readBook; the rest are for callers.
     */
    public static final int VALUE_FIRST_CLICK = 1;
    public static final int VALUE_NOT_FIRST_CLICK = 0;
    public static final int VALUE_PURCHASE_SUCCESS = 1;
    public static final int VALUE_PURCHASE_FAIL = 2;
    public static final int VALUE_FROM_DOWNLOAD_ACTVITY = 1;
    public static final int VALUE_FROM_BOTTOM_BUY_DIALOG = 2;
    public static final int VALUE_FROM_READING_ACTIVITY = 3;
    public static final int VALUE_IN_BOOKSHELF = 1;
    public static final int VALUE_NOT_IN_BOOKSHELF = 2;

    public static final int VALUE_OTHRE_NONE = 0;
    public static final int VALUE_OTHER_UNREAD_RECOMMAND_BOOK = 1;
    public static final int VALUE_BOOK_STATUS_OTHERS = 0;
    public static final int VALUE_BOOK_STATUS_DANG_TTR = 1;
    public static final int VALUE_BOOK_STATUS_DANG_COMPLETE = 2;
    public static final int VALUE_BOOK_STATUS_FIRST_READ_RECOMMAND_BOOK = 3;
    /**
     * readBook reports this value, 3, as book_status when a bookshelf record with fromType 0 has
     * no reading record yet; it equals VALUE_BOOK_STATUS_FIRST_READ_RECOMMAND_BOOK.
     */
    public static final int VALUE_RECOMMAND_BOOK_FIRST_READ = 3;
    public static final int VALUE_NOT_CYCLIC_SIGN_IN = 0;
    public static final int VALUE_CYCLIC_SIGN_IN = 1;

    public static final int VALUE_MESSAGE_TYPE_COMMENT = 1;
    public static final int VALUE_MESSAGE_TYPE_UPDATE = 2;
    public static final int VALUE_MESSAGE_TYPE_PUSH = 3;

    public static final String TARGET_EBOOK_ACTIVITY = "ebook_activity";
    public static final String TARGET_READING_ACTIVITY = "reading_activity";
    public static final String TARGET_USER_MESSAGE = "user_message_fragment";

    private static final String TAG = StatsUtils.class.getSimpleName();

    /**
     * Calling-app source written by setStatSource and eventCallingSource and read by
     * putPublicAttribute. While it is null, the source parameter is sent as the literal string
     * "null", because put converts with String.valueOf.
     */
    private static String callingSource;

    /**
     * Set by init and used there only to open the private preferences file that holds the consent
     * flag.
     */
    private static Context appContext;
    /**
     * Filled lazily by getStatsProxy; every event sent by this class goes through that method
     * rather than reading this field directly.
     */
    private static UsageStatsProxy3 statsProxy;
    /**
     * Name of the page last opened through startPage; stopPage clears it only when the stopped
     * name matches. Most events pass it as their page, so an event fired while no page is open
     * reports a null page.
     */
    private static String currentPage;

    /**
     * Event names for the plugin download and text-to-speech events, held in non-final static
     * fields and sent unchanged.
     */
    private static String allowPluginDownloadEvent = "allow_plugin_download";
    private static String disallowPluginDownloadEvent = "disallow_plugin_download";
    private static String downloadPluginFailEvent = "download_plugin_fail";
    private static String retryDownloadPluginEvent = "retry_download_plugin";
    private static String downloadPluginInBackgroundEvent = "download_plugin_in_background";
    private static String cancelDownloadPluginEvent = "cancel_download_plugin";
    private static String onTtsPlayEvent = "on_tts_play";
    private static String onTtsPauseEvent = "on_tts_pause";
    private static String onTtsSettingChangedEvent = "on_tts_setting_changed";
    private static String onTtsEndEvent = "on_tts_end";

    public static final String DEFULT_ALGO_VERSION = "EDITED";
    public static final int INVALID_ID = 0;
    /**
     * Consent flag loaded by init from preferences. While false, getStatsProxy sends one extra
     * event when it first creates the proxy, and eventCallingSource only stores the source instead
     * of sending it.
     */
    private static boolean ctaConfirmed = false;
    public static final String PAGE_SHOPPING_CART = "ebook_page_shopping_cart";

    public static final String PAGE_FULL_CUT_BOOK_LIST = "ebook_page_fullcut_book_list";
    public static final String EVENT_OFFER_BOOKLIST_ENTER = "offer_booklist_enter";
    public static final String EVENT_CART_PURCHASE = "cart_purchase";
    public static final String EVENT_CART_CANCEL_PURCHASE = "cart_cancel_purchase";
    public static final String EVENT_CART_ORDER_PURCHASE_SUCCESS = "cart_purchase_success";
    public static final String EVENT_CART_BOOKLIST_CLICK = "cart_click_offer_booklist";
    public static final String EVENT_CART_GOTO_STORE = "cart_goto_bookstore";
    public static final String EVENT_CART_ENTER_EDIT_MODE = "cart_enter_edit_mode";
    public static final String EVENT_ADD_TO_CART = "add_to_cart";
    public static final String EVENT_REMOVE_BOOK = "cart_remove_book";
    public static final String EVENT_CART_OFFER_PURCHASE_SUCCESS = "cart_offer_purchase_success";

    /**
     * Intent extra keys: getReferrer reads EXTRA_SOURCE as the calling app and recordSrcStart
     * reads EXTRA_SRC_PAGE as the calling page. setStatSource reads a data URI query parameter
     * spelled the same as EXTRA_SOURCE.
     */
    public static final String EXTRA_SRC_PAGE = "_src_page_sdk_";
    public static final String EXTRA_SOURCE = "_src_app_sdk_";
    /**
     * Fixed source and target names: getReferrer returns SOURCE_DESKTOP for launcher starts, and
     * getTargetFromSchemeUri returns SOURCE_3D_PRESS for the second scheme it recognises.
     */
    public static final String SOURCE_3D_PRESS = "3d_press";
    public static final String SOURCE_NOTIFY = "notify";
    public static final String SOURCE_DESKTOP = "desktop";
    public static final String SOURCE_TASK = "task";

    /**
     * Startup timing data stored by setIndex and sent once by appInit, which then resets mIndex to
     * 0 and mTime to an empty list; appInit sends nothing while mIndex is 0.
     */
    public static int mIndex;
    public static List<Long> mTime;
    /**
     * Event name used by eventCallingSource when consent is already recorded.
     */
    public static final String EVENT_EBOOK_CALLING_SOURCE = "ebook_calling_source";

    /**
     * Log sink implementing the analytics library's ILog interface: it turns each record into one
     * formatted line and writes it to the Android log at debug level whatever the record's level
     * is.
     */
    public static class EBookStatsLog implements ILog {
        /**
         * One formatter per logger instance; the pattern holds month, day, hours, minutes, seconds
         * and milliseconds, with no year.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        /**
         * Process id captured once when the logger is constructed and repeated in every line.
         */
        private int pid = android.os.Process.myPid();

        @Override
        public void print(LogLevel level, String tag, String record, long tm) {
            // The current wall-clock time is formatted, not tm; tm is appended after the pid.
            // DEBUG maps to D, INFO to I, WARN to W and any other level to E, so an INFO record
            // with tag T and text x becomes time, tab, pid-tm, tab, then "I/T: x".
            try {
                final String TAG = "EBookStatsLog";

                Date date = new Date();
                String log = dateFormat.format(date) + "\t" + pid + "-" + String.valueOf(tm) + "\t"
                        + (level == LogLevel.DEBUG ? "D" : (
                        level == LogLevel.INFO ? "I" : (
                                level == LogLevel.WARN ? "W" : "E")))
                        + "/" + tag + ": " + record;

                // Always written with Log.d, so the letter inside the line is the only trace of
                // the record's own level.
                Log.d(TAG, log);
            } catch (Exception ex) {
                // Any exception from formatting or logging is caught and logged as an error line,
                // so it never propagates into the analytics library's caller.
                Log.e("EBookStatsLog", "Exception: " + ex.toString() + " - Cause: " + ex.getCause());
            }
        }
    }

    /**
     * Reports entry to an offer book list under currentPage; offer type and id go through
     * ParamsWrapper and arrive as decimal strings.
     */
    public static void enterFullCutBookList(int offerType, long offerId) {
        getStatsProxy().onEvent(EVENT_OFFER_BOOKLIST_ENTER, currentPage, getParams()
                .add("offer_type", offerType)
                .add("offer_id", offerId)
                .toMap());
    }

    /**
     * Sent by setClickSearchItem as result_type; String.valueOf on an enum constant gives its
     * name, AUTHOR or BOOK.
     */
    public enum SearchItemType {
        AUTHOR, BOOK;
    }

    /**
     * Unlike most events here, the cart purchase events report the source argument as their page
     * instead of currentPage.
     */
    public static void cartClickPurchase(long amount, int count, String source) {
        getStatsProxy().onEvent(EVENT_CART_PURCHASE, source, getParams()
                .add("amount", amount)
                .add("count", count)
                .toMap());
    }

    /**
     * Same keys as cartClickPurchase, sent under the cancel event name with the source argument as
     * page.
     */
    public static void cartPurchaseCancel(long amount, int count, String source) {
        getStatsProxy().onEvent(EVENT_CART_CANCEL_PURCHASE, source, getParams()
                .add("amount", amount)
                .add("count", count)
                .toMap());
    }

    /**
     * offerIds is passed through as given text; a null value arrives as the string "null", and
     * discount_amount is the decimal string of the long.
     */
    public static void cartPurchaseSuccess(long amount, int count, String  offerIds, long discountAmount, String source) {
        getStatsProxy().onEvent(EVENT_CART_ORDER_PURCHASE_SUCCESS, source, getParams()
                .add("amount", amount)
                .add("count", count)
                .add("offer_ids", offerIds)
                .add("discount_amount", discountAmount)
                .toMap());
    }

    public static void cartOfferBookListClick(int offerType, long offerId) {
        getStatsProxy().onEvent(EVENT_CART_BOOKLIST_CLICK, currentPage, getParams()
                .add("offer_type", offerType)
                .add("offer_id", offerId)
                .toMap());
    }

    /**
     * Parameterless events here pass null as the map instead of an empty one.
     */
    public static void cartGoToBookStore() {
        getStatsProxy().onEvent(EVENT_CART_GOTO_STORE, currentPage, null);
    }

    public static void cartEnterEditMode() {
        getStatsProxy().onEvent(EVENT_CART_ENTER_EDIT_MODE, currentPage, null);
    }

    /**
     * Carries the book and its entry point from explicit arguments; unlike the ContextParam-based
     * builders, visit_entry_id is sent even when entryId is 0 or negative.
     */
    public static void addToCart(long bookId, int bookType, String category, String entryType, String entryName, long entryId) {
        getStatsProxy().onEvent(EVENT_ADD_TO_CART, currentPage, getParams()
                .add("book_id", bookId)
                .add("book_type", bookType)
                .add("category", category)
                .add("visit_entry_type", entryType)
                .add("visit_entry_name", entryName)
                .add("visit_entry_id", entryId)
                .toMap());
    }

    /**
     * Offer-level counterpart of cartPurchaseSuccess; as with the other cart events taking a
     * source, that argument is the page.
     */
    public static void cartOfferPurchaseSuccess(int offerType, long offerId,
                                                long amount, int count,
                                                long discountAmount, String source) {
        getStatsProxy().onEvent(EVENT_CART_OFFER_PURCHASE_SUCCESS, source, getParams()
                .add("offer_type", offerType)
                .add("offer_id", offerId)
                .add("amount", amount)
                .add("count", count)
                .add("discount_amount", discountAmount)
                .toMap());
    }

    /**
     * Uses exactly the keys of addToCart, under the cart_remove_book event name.
     */
    public static void removeFromCart(long bookId, int bookType, String category, String entryType, String entryName, long entryId) {
        getStatsProxy().onEvent(EVENT_REMOVE_BOOK, currentPage, getParams()
                .add("book_id", bookId)
                .add("book_type", bookType)
                .add("category", category)
                .add("visit_entry_type", entryType)
                .add("visit_entry_name", entryName)
                .add("visit_entry_id", entryId)
                .toMap());
    }

    /**
     * /*************************PlugTTS***********************
     */

    @DebugLog
    public static void onTtsButtonClick() {
        // The text-to-speech and plugin events below all report under currentPage; most carry no
        // parameters.
        getStatsProxy().onEvent("tts_button_click", currentPage, null);
    }

    @DebugLog
    public static void startTtsPluginNormal() {
        getStatsProxy().onEvent("start_tts_plugin_normal", currentPage, null);
    }

    @DebugLog
    public static void onUserAllowPluginDownload() {
        getStatsProxy().onEvent(allowPluginDownloadEvent, currentPage, null);
    }

    @DebugLog
    public static void onUserDisallowPluginDownload() {
        getStatsProxy().onEvent(disallowPluginDownloadEvent, currentPage, null);
    }

    @DebugLog
    public static void onDownloadPluginFail() {
        getStatsProxy().onEvent(downloadPluginFailEvent, currentPage, null);
    }

    @DebugLog
    public static void onRetryDownloadPlugin() {
        getStatsProxy().onEvent(retryDownloadPluginEvent, currentPage, null);
    }

    @DebugLog
    public static void onDownloadPluginInBackground() {
        getStatsProxy().onEvent(downloadPluginInBackgroundEvent, currentPage, null);
    }

    @DebugLog
    public static void cancelDownloadPlugin() {
        getStatsProxy().onEvent(cancelDownloadPluginEvent, currentPage, null);
    }

    @DebugLog
    public static void onTtsPluginInstallSuccess() {
        getStatsProxy().onEvent("ebook_plugin_install_success", currentPage, null);
    }

    /**
     * Builds the map by hand rather than with ParamsWrapper; the result is the same, timer_type as
     * a decimal string.
     */
    @DebugLog
    public static void startTtsTimer(int timerType) {
        Map<String, String> map = new HashMap<>();
        map.put("timer_type", String.valueOf(timerType));
        getStatsProxy().onEvent("tts_start_timer", currentPage, map);
    }

    @DebugLog
    public static void stopTtsTimer(int timerType) {
        Map<String, String> map = new HashMap<>();
        map.put("timer_type", String.valueOf(timerType));
        getStatsProxy().onEvent("tts_stop_timer", currentPage, map);
    }

    /**
     * speech_model and speech_speed arrive as decimal strings, for example 2 and 50 become "2" and
     * "50".
     */
    @DebugLog
    public static void onTtsPlay(int speechModel, int speechSpeed) {
        Map<String, String> map = new ParamsWrapper()
                .add("speech_model", speechModel)
                .add("speech_speed", speechSpeed).toMap();
        getStatsProxy().onEvent(onTtsPlayEvent, currentPage, map);
    }

    @DebugLog
    public static void onTtsPause() {
        getStatsProxy().onEvent(onTtsPauseEvent, currentPage, null);
    }

    @DebugLog
    public static void onTtsSettingChanged(int speechModel, int speechSpeed) {
        Map<String, String> map = new ParamsWrapper()
                .add("speech_model", speechModel)
                .add("speech_speed", speechSpeed).toMap();
        getStatsProxy().onEvent(onTtsSettingChangedEvent, currentPage, map);
    }

    @DebugLog
    public static void onTtsEnd() {
        getStatsProxy().onEvent(onTtsEndEvent, currentPage, null);
    }

    /**
     * /*************************PlugTTS***********************
     */

    /**
     * /*************************Coin***********************
     */
    @DebugLog
    public static void onMyBookCoinClick(String pageName) {
        // Reports under the caller's pageName instead of currentPage.
        getStatsProxy().onEvent("ebook_my_bookcoin_click", pageName, null);
    }
    /**
     * The from argument is sent under the key from_type.
     */
    @DebugLog
    public static void onBookCoinDepositClick(int from) {
        Map<String, String> map = new ParamsWrapper()
                .add("from_type", from).toMap();
        getStatsProxy().onEvent("ebook_deposit_button_click", currentPage, map);
    }

    /**
     * Booleans become codes, 1 for true and 2 for false. insufficient_balance carries
     * hasEnoughBookCoin directly: true gives 1, false gives 2.
     */
    @DebugLog
    public static void purchaseOrderCreated(int type, long bookId, int price, int originPrice,
                                            long chapterId, boolean autoBuy, int chapterCount,
                                            boolean hasEnoughBookCoin) {
        Map<String, String> map = new ParamsWrapper()
                .add("purchase_type", type)
                .add("book_id", bookId)
                .add("amount", price)
                .add("chapter_id", chapterId)
                .add("original_price", originPrice)
                .add("auto_buy", autoBuy ? 1 : 2)
                .add("chapter_num", chapterCount)
                .add("insufficient_balance", hasEnoughBookCoin ? 1 : 2).toMap();
        getStatsProxy().onEvent("ebook_order_created", currentPage, map);
    }

    /**
     * Argument order differs from purchaseOrderCreated: here chapterId comes before originPrice,
     * so positional calls must not be copied between the two. One call yields both the created and
     * the cancelled event with identical parameters.
     */
    @DebugLog
    public static void purchaseOrderCreateAndCancel(int type, long bookId, int price,
                                                    long chapterId, int originPrice,
                                                    boolean autoBuy, int chapterCount, boolean hasEnoughBookCoin) {
        Map<String, String> map = new ParamsWrapper()
                .add("purchase_type", type)
                .add("book_id", bookId)
                .add("amount", price)
                .add("chapter_id", chapterId)
                .add("original_price", originPrice)
                .add("auto_buy", autoBuy ? 1 : 2)
                .add("chapter_num", chapterCount)
                .add("insufficient_balance", hasEnoughBookCoin ? 1 : 2).toMap();
        // The created event is sent before the cancelled one, and both share the same map
        // instance.
        getStatsProxy().onEvent("ebook_order_created", currentPage, map);
        getStatsProxy().onEvent("ebook_order_cancelled", currentPage, map);
    }

    @DebugLog
    public static void onBookCoinDepositePageShow() {
        getStatsProxy().onEvent("ebook_deposit_page_show", currentPage, null);
    }

    /**
     * Returns a fresh map on each call, so the deposit methods below can add is_promotion without
     * touching any other event's map. Combo fields are converted with String.valueOf, so a null
     * name arrives as "null".
     */
    public static Map<String, String> makeParamsFromComboItem(ComboItem item) {
        return new ParamsWrapper()
                .add("combo_id", item.id)
                .add("combo_price", item.price)
                .add("combo_name", item.name)
                .add("deposit_count", item.bookCoinCount)
                .add("bonus_count", item.bonusCoinCount).toMap();
    }

    /**
     * The three deposit combo events differ only in event name; each appends is_promotion as a
     * decimal string after the combo fields.
     */
    @DebugLog
    public static void onBookCoinDepositComboClick(ComboItem item, int isPromotion) {
        Map<String, String> map = makeParamsFromComboItem(item);
        map.put("is_promotion", String.valueOf(isPromotion));
        getStatsProxy().onEvent("ebook_deposit_combo_click", currentPage, map);
    }

    @DebugLog
    public static void onBookCoinDepositSuccess(ComboItem item, int isPromotion) {
        Map<String, String> map = makeParamsFromComboItem(item);
        map.put("is_promotion", String.valueOf(isPromotion));
        getStatsProxy().onEvent("ebook_bookcoin_deposit_success", currentPage, map);

    }

    @DebugLog
    public static void onBookCoinDepositCancel(ComboItem item, int isPromotion) {
        Map<String, String> map = makeParamsFromComboItem(item);
        map.put("is_promotion", String.valueOf(isPromotion));
        getStatsProxy().onEvent("ebook_bookcoin_deposit_cancel", currentPage, map);
    }

    /**
     * Book and chapter ids arrive as decimal strings under currentPage.
     */
    @DebugLog
    public static void onPurchaseMoreChapterButtonClick(long bookId, long chapterId) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", bookId)
                .add("chapter_id", chapterId).toMap();

        getStatsProxy().onEvent("purchase_more_chapter_click", currentPage, map);
    }

    /**
     * deposit_count and bonus_count are always sent as 0. Extra keys depend on type: 0 adds
     * select_auto_buy and auto_buy, 2 adds chapter_num, and any other type adds neither. For
     * example type 2 with chapterCount 5 sends chapter_num "5" and no auto-buy keys.
     */
    @DebugLog
    public static void orderPaySuccess(int type, long bookId, int price, boolean hasEnoughBookCoin,
                                       int chapterCount, boolean autoBuy, boolean selectAutoBuy) {
        ParamsWrapper paramsWrapper = new ParamsWrapper()
                .add("purchase_type", type)
                .add("book_id", bookId)
                .add("amount", price)
                .add("deposit_count", 0)
                .add("bonus_count", 0)
                .add("insufficient_balance", hasEnoughBookCoin ? 1 : 2);
        if (type == 0) {
            // Both auto-buy flags use 1 for true and 2 for false, as in the order-created events.
            paramsWrapper.add("select_auto_buy", selectAutoBuy ? 1 : 2)
                    .add("auto_buy", autoBuy ? 1 : 2);
        } else if (type == 2) {
            paramsWrapper.add("chapter_num", chapterCount);
        }
        getStatsProxy().onEvent("ebook_order_pay_success", currentPage, paramsWrapper.toMap());
    }

    /**
     * /*************************Coin***********************
     */

    /**
     * /************************Source Start***********************
     */

    public static void setStatSource(Activity activity, Intent intent) {
        // Decides callingSource in up to three steps: a source query parameter on the data URI;
        // for the two recognised schemes, the URI authority followed by its path, so authority
        // shelf with path /open gives "shelf/open"; and finally getReferrer.
        String source = null;

        // A null intent falls back to the activity's own intent, so activity must be non-null in
        // that case.
        if (intent == null) {
            intent = activity.getIntent();
        }

        if (intent.getData() != null) {
            source = intent.getData().getQueryParameter("_src_app_sdk_");
            if (TextUtils.isEmpty(source)) {
                if ("flyme".equals(intent.getData().getScheme())
                        || "flyme_3dtouch".equals(intent.getData().getScheme())) {
                    source = intent.getData().getAuthority() + intent.getData().getPath();
                }
            }
        }

        // When the referrer is this app's own package, only the my_message and book_updated
        // actions give a source; any other action returns early and leaves the previous
        // callingSource unchanged.
        if (TextUtils.isEmpty(source)) {
            source = getReferrer(activity, intent);

            if ("com.meizu.media.ebook".equals(source)) {
                if ("my_message".equalsIgnoreCase(intent.getAction())) {
                    source = "my_message";
                } else if ("book_updated".equalsIgnoreCase(intent.getAction())) {
                    source = "book_updated";
                } else {
                    return;
                }
            }
        }

        // A source that is still null or empty is stored as "UNKNOWN", so apart from the early
        // return above callingSource is never left empty by this method.
        callingSource = TextUtils.isEmpty(source) ? "UNKNOWN" : source;
    }

    /**
     * Finds the calling app in order: the EXTRA_SOURCE extra; SOURCE_DESKTOP for a launcher MAIN
     * start; then, on API 22 and later only, the activity referrer's authority, the privately held
     * mReferrer read by reflection, and the calling package. Below API 22 a non-launcher intent
     * without the extra yields null.
     */
    public static final String getReferrer(Activity activity, Intent intent) {
        String source = null;

        if (intent == null) {
            intent = activity.getIntent();
        }

        if (intent != null) {
            source = intent.getStringExtra(StatsUtils.EXTRA_SOURCE);
        }

        // Same launcher test as isFromLauncher, checked only when no extra was given, so an
        // explicit source always wins over desktop.
        if (TextUtils.isEmpty(source) &&
                Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.getCategories() != null &&
                intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            source = StatsUtils.SOURCE_DESKTOP;
        } else if (TextUtils.isEmpty(source)) {
            // LOLLIPOP_MR1 is API level 22, where Activity.getReferrer first exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                //Android 5.1 Device!!!
                if (activity.getReferrer() != null) {
                    source = activity.getReferrer().getAuthority();
                }

                // Each later lookup runs only when the earlier ones left the source null or empty.
                if (TextUtils.isEmpty(source)) {
                    source = getReflectedReferrer(activity);
                }

                if (TextUtils.isEmpty(source)) {
                    source = activity.getCallingPackage();
                }
            }
        }

        return source;
    }

    /**
     * Resolves the source, source page and target for a start event and hands them to the
     * three-string overload. The target comes from the data URI when getTargetFromSchemeUri can
     * parse one, otherwise from schemeDefaultTarget.
     */
    public static void recordSrcStart(Activity activity, Intent intent, String schemeDefaultTarget) {
        if (intent == null && (activity != null)) {
            intent = activity.getIntent();
        }

        String source = getReferrer(activity, intent);

        // The source page may be null; it is put into the event map as given.
        String srcPage = intent.getStringExtra(EXTRA_SRC_PAGE);
        String target = getTargetFromSchemeUri(intent.getData());
        if (TextUtils.isEmpty(target)) {
            target = schemeDefaultTarget;
        }

        recordSrcStart(source, target, srcPage);
    }

    /**
     * Starts from this app itself are not reported; any other source, null included, sends a start
     * event whose page argument is the target rather than currentPage.
     */
    @DebugLog
    public static void recordSrcStart(String source, String target, String srcPage) {
        if (!TextUtils.equals("com.meizu.media.ebook", source)) {
            Map<String, String> params = new HashMap<>();

            // Values go in unconverted, so a null source or page is stored as a null value, not as
            // the string "null" that ParamsWrapper would produce.
            params.put("_src_app_", source);
            params.put("_src_page_", srcPage);

            getStatsProxy().onEvent("_src_start_", target, params);
        }
    }

    /**
     * Maps a data URI to a target page name: for the first scheme, the path without its leading
     * slash, so path /book_detail gives book_detail and an empty path gives null; for the second
     * scheme, SOURCE_3D_PRESS; any other scheme logs an error and yields null. A null URI yields
     * null.
     */
    public static String getTargetFromSchemeUri(Uri uri) {
        String target = null;

        if (uri != null) {
            //flyme://xxxxx/
            switch (uri.getScheme()) {
                case "flyme":
                    // substring(1) drops the leading slash that a hierarchical URI path starts
                    // with.
                    target = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
                    break;
                case "flyme_3dtouch":
                    target = StatsUtils.SOURCE_3D_PRESS;
                    break;
                default:
                    Log.e(TAG, "Parse Schema Target Page Failed!");
                    break;
            }
        }

        return target;
    }

    /**
     * /*************************Source End***********************
     */

    /**
     * /************************User Center Comment Start***********************
     */
    public static void praiseComment(int type, String source, long targetId, long commentId, long userId) {
        // The comment events below send the source argument under user_id and targetId under
        // book_id; each value is turned into a string before it is added, so a null source arrives
        // as "null".
        Map<String, String> map = new ParamsWrapper()
                .add("type", String.valueOf(type))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("owner_id", String.valueOf(userId)).toMap();

        getStatsProxy().onEvent("ebook_praise_comment", currentPage, map);
    }

    /**
     * Adds reply_owner_id on top of the keys sent by praiseComment.
     */
    public static void replyComment(int type, String source, long targetId, long commentId, long userId,
                                    long replyUserId) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", String.valueOf(type))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("owner_id", String.valueOf(userId))
                .add("reply_owner_id", String.valueOf(replyUserId)).toMap();

        getStatsProxy().onEvent("ebook_reply_comment", currentPage, map);
    }

    /**
     * entry is sent as a decimal string alongside the user and book.
     */
    public static void clickWriteComment(int entry, String source, long targetId) {
        Map<String, String> map = new ParamsWrapper()
                .add("entry", String.valueOf(entry))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId)).toMap();

        getStatsProxy().onEvent("ebook_clk_write_comment", currentPage, map);
    }

    public static void visiteCommentList(String source, long targetId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId)).toMap();

        getStatsProxy().onEvent("ebook_visite_comment_list", currentPage, map);
    }

    /**
     * wordCount is sent as word_num and orangeCount as star_num.
     */
    public static void writeCommentSuccess(String source, long targetId, long commentId, int wordCount, int orangeCount) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("word_num", String.valueOf(wordCount))
                .add("star_num", String.valueOf(orangeCount)).toMap();

        getStatsProxy().onEvent("ebook_write_comment_success", currentPage, map);
    }

    public static void visiteCommentDetail(String source, long targetId, long commentId, long userId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("owner_id", String.valueOf(userId)).toMap();

        getStatsProxy().onEvent("ebook_visite_comment", currentPage, map);
    }

    public static void deleteComment(int type, String source, long targetId, long commentId) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", String.valueOf(type))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId)).toMap();

        getStatsProxy().onEvent("ebook_delete_comment", currentPage, map);
    }

    /**
     * Like deleteComment with reply_id added.
     */
    public static void deleteReply(int type, String source, long targetId, long commentId, long replyId) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", String.valueOf(type))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("reply_id", String.valueOf(replyId)).toMap();

        getStatsProxy().onEvent("ebook_delete_reply", currentPage, map);
    }

    public static void reportComment(int type, String source, long targetId, long commentId) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", String.valueOf(type))
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId)).toMap();

        getStatsProxy().onEvent("ebook_report_comment", currentPage, map);
    }

    /**
     * Same keys as deleteReply under the report event; the order of add calls has no effect on the
     * HashMap that is sent.
     */
    public static void reportReply(int type, String source, long targetId, long commentId, long replyId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("type", String.valueOf(type))
                .add("book_id", String.valueOf(targetId))
                .add("comment_id", String.valueOf(commentId))
                .add("reply_id", String.valueOf(replyId)).toMap();

        getStatsProxy().onEvent("ebook_report_reply", currentPage, map);
    }

    /**
     * chapterId is a string sent as given. isLocal true is sent as is_local_book 0 and false as 1.
     */
    public static void startWriteThought(String source, long targetId, String chapterId,
                                         int quickEntry, boolean isLocal) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("chapter_id", chapterId)
                .add("quick_entry", String.valueOf(quickEntry))
                .add("is_local_book", isLocal ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_start_write_thought", currentPage, map);
    }

    /**
     * cp_position carries thoughtPosition; isLocal maps to is_local_book exactly as in
     * startWriteThought.
     */
    @DebugLog
    public static void writeThoughtSuccess(long targetId, String chapterId, long thoughtPosition,
                                           String userId, long thoughtId, int isPrivate, boolean isLocal) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", String.valueOf(targetId))
                .add("chapter_id", chapterId)
                .add("cp_position", String.valueOf(thoughtPosition))
                .add("thought_id", String.valueOf(thoughtId))
                .add("is_private", String.valueOf(isPrivate))
                .add("is_local_book", isLocal ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_write_thought_success", currentPage, map);
    }

    /**
     * Derives chapter and position from the thought: getStatsChapterId gives the file id for EPUB
     * paths and the numeric chapter otherwise, and getHightLineMarkPosition gives the paragraph or
     * element start. isOnline equal to 1 is sent as is_local_book 0, any other value as 1.
     */
    @DebugLog
    public static void writeThoughtSuccessFromQuick(BookThoughtData thoughtData) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", String.valueOf(thoughtData.bookId))
                .add("chapter_id", getStatsChapterId(thoughtData))
                .add("cp_position", getHightLineMarkPosition(thoughtData))
                .add("is_private", String.valueOf(thoughtData.isPrivate))
                .add("is_local_book", (thoughtData.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_write_thought_succ_quic", currentPage, map);
    }

    /**
     * commentId is sent under chapter_id here and in the two thought-list events below.
     */
    public static void clickWonderfulThought(String source, long targetId, long commentId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("chapter_id", String.valueOf(commentId)).toMap();

        getStatsProxy().onEvent("ebook_clk_wonderful_thought", currentPage, map);
    }

    public static void visiteThoughtList(String source, long targetId, long commentId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("chapter_id", String.valueOf(commentId)).toMap();

        getStatsProxy().onEvent("ebook_visite_thought_list", currentPage, map);
    }

    public static void visiteThoughtDetail(String source, long targetId, long commentId) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("book_id", String.valueOf(targetId))
                .add("chapter_id", String.valueOf(commentId)).toMap();

        getStatsProxy().onEvent("ebook_visite_thought_detail", currentPage, map);
    }

    /**
     * Not sent at once: the event is saved as an OfflineStats row and goes out only when
     * recordAllOfflineStatsAsync replays the stored rows.
     */
    public static void receiveCommentMessageOffline(int commentType) {
        HashMap<String, String> map = new ParamsWrapper()
                .add("message_type", String.valueOf(commentType))
                .toMap();

        StatsUtils.addOfflineStatsRecord("ebook_receive_comment_message", map);
    }

    public static void clickCommentMessage(String source, int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("message_type", String.valueOf(type)).toMap();

        getStatsProxy().onEvent("ebook_clk_comment_message", currentPage, map);
    }

    public static void showMessageList(String source) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source)).toMap();

        getStatsProxy().onEvent("ebook_open_comment_messages", currentPage, map);
    }

    /**
     * messageCount is sent as message_num next to the user.
     */
    public static void readAllMessages(String source, int messageCount) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("message_num", String.valueOf(messageCount)).toMap();

        getStatsProxy().onEvent("ebook_read_all_messages", currentPage, map);
    }

    public static void clickMessageItem(String source, int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("user_id", String.valueOf(source))
                .add("message_type", String.valueOf(type)).toMap();

        getStatsProxy().onEvent("ebook_click_message_item", currentPage, map);
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list do not reach appInit; a
     * null list becomes an empty one.
     */
    public static void setIndex(int index, List<Long> list) {
        mIndex = index;
        if (list != null) {
            mTime = new ArrayList<>(list);
        } else {
            mTime = new ArrayList<Long>();
        }
    }

    /**
     * Marks consent on the library singleton directly, bypassing getStatsProxy, so it neither
     * fills statsProxy nor changes ctaConfirmed.
     */
    public synchronized static void setUsageStatsProxy() {
        UsageStatsProxy3.getInstance().setCtaOk();
    }

    /**
     * /************************User Center Comment end***********************
     */

    /**
     * /*************************Stats API Start***********************
     */
    public static void init(Context context) {
        // Loads the consent flag from private preferences, false when absent, and only when it is
        // true creates the proxy and marks consent on it. It must run before the first event for
        // the flag to count: if getStatsProxy ran earlier, the proxy already exists and its
        // first-use event was sent with the flag still false.
        appContext = context;
        SharedPreferences preferences = appContext.getSharedPreferences(
                "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        ctaConfirmed = preferences.getBoolean("permission_confirmed", false);
        if (ctaConfirmed) {
            getStatsProxy().setCtaOk();
        }
    }

    /**
     * Creates the proxy on first use with double-checked locking on the class; the second null
     * check inside the lock keeps two racing threads from both running the first-use branch. On
     * that creation, if consent is not recorded, one start event is sent. Every call writes a
     * debug log line.
     */
    private static UsageStatsProxy3 getStatsProxy() {
        Log.d(TAG, "getStatsProxy()");
        if (statsProxy == null) {
            synchronized (StatsUtils.class) {
                if (statsProxy == null) {
                    statsProxy = UsageStatsProxy3.getInstance();
                    if (!ctaConfirmed) {
                        statsProxy.onEvent("ebook_start_by_reading_ac", currentPage, null);
                    }
                }
            }
        }

        return statsProxy;
    }

    /**
     * Column id and name for the subscribe events; the id arrives as a decimal string and a null
     * name as "null".
     */
    private static Map<String, String> makeColumnParams(long columnId, String columnName) {
        return new ParamsWrapper().add("column_id", columnId).add("column_name", columnName).toMap();
    }

    /**
     * Each pageStart and pageStop pair below wraps startPage and stopPage with a fixed name; a
     * start must be matched by a stop with the same name for currentPage to be cleared.
     */
    public static void pageStartMainActivity() {
        startPage("ebook_page_main_activity");
    }

    public static void pageStopMainActivity() {
        stopPage("ebook_page_main_activity");
    }

    public static void pageStartCatalogActivity() {
        startPage("ebook_page_catalog_activity");
    }

    public static void pageStopCatalogActivity() {
        stopPage("ebook_page_catalog_activity");
    }

    public static void pageStartDownloadActivity() {
        startPage("ebook_page_download_activity");
    }

    public static void pageStopDownloadActivity() {
        stopPage("ebook_page_download_activity");
    }

    public static void subscribeColumn(long columnId, String columnName) {
        Map<String, String> map = makeColumnParams(columnId, columnName);
        getStatsProxy().onEvent("ebook_clk_column_subscribe", currentPage, map);
    }

    public static void unsubscribeColumn(long columnId, String columnName) {
        Map<String, String> map = makeColumnParams(columnId, columnName);
        getStatsProxy().onEvent("ebook_clk_column_unsubscribe", currentPage, map);
    }

    /**
     * Shared by showPost and clickPost; publishTime is sent as the decimal string of the long.
     */
    private static Map<String, String> makeContentParams(int contentType, long contentId, long publishTime) {
        return new ParamsWrapper()
                .add("content_type", contentType)
                .add("content_id", contentId)
                .add("published_time", publishTime)
                .toMap();
    }

    public static void showPost(int contentType, long contentId, long publishTime) {
        Map<String, String> map = makeContentParams(contentType, contentId, publishTime);
        getStatsProxy().onEvent("ebook_show_post", currentPage, map);
    }

    /**
     * Sends the startup timing once: mIndex goes as init_time and mTime as its list text, so a
     * list of 12 and 30 becomes "[12, 30]". Both fields are then reset, so a second call sends
     * nothing until setIndex runs again.
     */
    public static void appInit() {
        if (mIndex != 0) {
            String stringTime = mTime != null ? String.valueOf(mTime) : "";
            Map<String, String> map = new ParamsWrapper()
                    .add("init_time", mIndex)
                    .add("time_string", stringTime).toMap();
            getStatsProxy().onEvent("ebook_app_android_init", currentPage, map);
            mIndex = 0;
            mTime = new ArrayList<>();
        }
    }

    /**
     * Same as the five-argument overload with no recommendation params.
     */
    public static void showBook(long bookId, int bookType, String category, ContextParam contextParam) {
        showBook(bookId, bookType, category, contextParam, null);
    }

    /**
     * Book and context keys come first, recommendation keys are written over them, and
     * putPublicAttribute adds source last. This event goes through onEventRealtime rather than
     * onEvent.
     */
    public static void showBook(long bookId, int bookType, String category,
                                ContextParam contextParam, RecommendationParams recommendParams) {
        Map<String, String> map = makeBookParams(bookId, bookType, category, contextParam);
        if (recommendParams != null) {
            recommendParams.setToMap(map);
        }

        getStatsProxy().onEventRealtime("ebook_show_book", currentPage, putPublicAttribute(map));
    }

    /**
     * Booklist show and click events share makeBooklistParams and differ only in event name.
     */
    public static void showBooklist(long booklistId, ContextParam contextParam) {
        Map<String, String> map = makeBooklistParams(booklistId, contextParam);
        getStatsProxy().onEvent("ebook_show_booklist", currentPage, map);
    }

    public static void clickBooklist(long booklistId, ContextParam contextParam) {
        Map<String, String> map = makeBooklistParams(booklistId, contextParam);
        getStatsProxy().onEvent("ebook_clk_booklist", currentPage, map);
    }


    /**
     * The single-type events below each send their int under the key type as a decimal string.
     */
    public static void doTask(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", type).toMap();
        getStatsProxy().onEvent("ebook_task_done", currentPage, map);
    }

    /**
     * 进入章节购买选择界面
     */
    public static void enterChaptersPurchase(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", type).toMap();
        getStatsProxy().onEvent("ebook_chapters_purchase_enter", currentPage, map);
    }

    /**
     * 阅读页停留时间统计
     */
    public static void showTimeInReadingPage(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", type).toMap();
        getStatsProxy().onEvent("ebook_show_time_in_reading_page", currentPage, map);
    }

    /**
     * 左向右翻页
     */
    public static void clickLeftToBefore(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", type).toMap();
        getStatsProxy().onEvent("ebook_click_left_to_before", currentPage, map);
    }

    /**
     * 翻页动画设置
     */
    public static void clickChangePageAnim(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("type", type).toMap();
        getStatsProxy().onEvent("ebook_click_change_page_anim", currentPage, map);
    }

    /**
     * ContextParam is optional. The entry id is added only when positive, and content type and id
     * only together when the content id is positive: entryId 0 with contentId 7 gives
     * visit_entry_type and both content keys but no visit_entry_id.
     */
    private static Map<String, String> makeBooklistParams(long booklistId, ContextParam contextParam) {
        ParamsWrapper pw = new ParamsWrapper().add("booklist_id", booklistId);
        if (contextParam != null) {
            pw.add("visit_entry_type", contextParam.getEntryType());
            if (contextParam.getEntryId() > 0) {
                pw.add("visit_entry_id", contextParam.getEntryId());
            }
            if (contextParam.getContentId() > 0) {
                pw.add("visit_content_type", contextParam.getContentType());
                pw.add("visit_content_id", contextParam.getContentId());
            }
        }

        return pw.toMap();
    }

    public static void clickCatalog() {
        getStatsProxy().onEvent("ebook_clk_catalog", currentPage, null);
    }

    public static void clickProgress() {
        getStatsProxy().onEvent("ebook_clk_progress", currentPage, null);
    }

    public static void clickFont() {
        getStatsProxy().onEvent("ebook_clk_font", currentPage, null);
    }

    public static void clickBrightness() {
        getStatsProxy().onEvent("ebook_clk_brightness", currentPage, null);
    }

    /**
     * Built as a one-entry HashMap; value arrives as a decimal string.
     */
    public static void clickMark(int value) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("value", String.valueOf(value));
        getStatsProxy().onEvent("ebook_clk_mark", currentPage, map);
    }

    public static void clickAddBookshelf() {
        getStatsProxy().onEvent("ebook_clk_add_bookshelf", currentPage, null);
    }

    /**
     * Bookshelf entry keys plus the shared calling source.
     */
    @DebugLog
    public static void clickMenuAddBookshelf(long bookId, ContextParam contextParams) {
        Map<String, String> map = makeBookshelfEntryParams(bookId, contextParams);
        getStatsProxy().onEvent("ebook_clk_menu_add_bookshelf", currentPage, putPublicAttribute(map));
    }

    public static void clickMore() {
        getStatsProxy().onEvent("ebook_clk_more", currentPage, null);
    }

    public static void clickMoreShowMark() {
        getStatsProxy().onEvent("ebook_clk_more_show_mark", currentPage, null);
    }

    public static void clickMoreMark() {
        getStatsProxy().onEvent("ebook_clk_more_mark", currentPage, null);
    }

    public static void clickMoreShowBookDetail() {
        getStatsProxy().onEvent("e_clk_more_show_book_detail", currentPage, null);
    }

    public static void clickMoreShowSetting() {
        getStatsProxy().onEvent("ebook_clk_more_show_setting", currentPage, null);
    }

    public static void clickMoreShowNote() {
        getStatsProxy().onEvent("ebook_clk_more_show_note", currentPage, null);
    }

    public static void clickThemeNormal() {
        getStatsProxy().onEvent("ebook_clk_theme_normal", currentPage, null);
    }

    public static void clickThemeRetro() {
        getStatsProxy().onEvent("ebook_clk_theme_retro", currentPage, null);
    }

    public static void clickThemeEye() {
        getStatsProxy().onEvent("ebook_clk_theme_eye_protect", currentPage, null);
    }

    public static void clickThemeNight() {
        getStatsProxy().onEvent("ebook_clk_theme_night", currentPage, null);
    }

    /**
     * The theme argument is sent as given under type.
     */
    public static void clickThemeOn(String theme) {
        Map<String, String> map = new ParamsWrapper().add("type", theme).toMap();
        getStatsProxy().onEvent("ebook_clk_theme_on", currentPage, map);
    }

    public static void clickDownload() {
        getStatsProxy().onEvent("ebook_clk_download_button", currentPage, null);
    }

    public static void clickProgressBar() {
        getStatsProxy().onEvent("ebook_clk_progress_bar", currentPage, null);
    }

    public static void clickBrightnessBar() {
        getStatsProxy().onEvent("ebook_clk_brightness_bar", currentPage, null);
    }

    public static void clickShare() {
        getStatsProxy().onEvent("ebook_clk_share", currentPage, null);
    }

    public static void clickShareFirst() {
        getStatsProxy().onEvent("ebook_click_share1", currentPage, null);
    }

    public static void clickLongSelect() {
        getStatsProxy().onEvent("ebook_click_long_select", currentPage, null);
    }

    /**
     * cp_position is already a string when added; add converts it again, which leaves it
     * unchanged.
     */
    public static void highlightSelected(BookThoughtData data) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", String.valueOf(data.bookId))
                .add("chapter_id", getStatsChapterId(data))
                .add("cp_position", String.valueOf(getHightLineMarkPosition(data)))
                .add("is_local_book", (data.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_click_selected", currentPage, map);
    }

    public static void clickCopy() {
        getStatsProxy().onEvent("ebook_click_copy", currentPage, null);
    }

    @DebugLog
    public static void clickAddHighLight(BookThoughtData data) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", String.valueOf(data.bookId))
                .add("chapter_id", getStatsChapterId(data))
                .add("cp_position", String.valueOf(getHightLineMarkPosition(data)))
                .add("is_local_book", (data.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_click_high_light", currentPage, map);
    }

    public static void clickAddPostil() {
        getStatsProxy().onEvent("ebook_click_add_postil", currentPage, null);
    }

    /**
     * Clearing a note and clearing a highlight send the same four keys under different event
     * names.
     */
    @DebugLog
    public static void removeAddPostil(BookThoughtData data) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", data.bookId)
                .add("chapter_id", getStatsChapterId(data))
                .add("cp_position", getHightLineMarkPosition(data))
                .add("is_local_book", (data.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_click_clear_postil", currentPage, map);
    }

    @DebugLog
    public static void removeHighLight(BookThoughtData data) {
        Map<String, String> map = new ParamsWrapper()
                .add("book_id", data.bookId)
                .add("chapter_id", getStatsChapterId(data))
                .add("cp_position", getHightLineMarkPosition(data))
                .add("is_local_book", (data.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_click_clear_light", currentPage, map);
    }

    /**
     * Position of a thought: when fileId is null or empty the start paragraph is used, otherwise,
     * for EPUB, the start element.
     */
    public static int getHightLineMarkPosition(BookThoughtData data) {
        int retResult = 0;

        if (TextUtils.isEmpty(data.fileId)) {
            retResult = data.startParagraph;
        } else { // EPUB
            retResult = data.startElement;
        }

        return retResult;
    }

    /**
     * Same keys as removeAddPostil, sent when the clear has completed.
     */
    @DebugLog
    public static void removeAddPostilSuccess(BookThoughtData data) {
        Map<String, String> map = new ParamsWrapper()
          .add("book_id", data.bookId)
          .add("chapter_id", getStatsChapterId(data))
          .add("cp_position", getHightLineMarkPosition(data))
          .add("is_local_book", (data.isOnline == 1) ? 0 : 1).toMap();

        getStatsProxy().onEvent("ebook_clear_postil_success", currentPage, map);
    }

    public static void clickPostilPic() {
        getStatsProxy().onEvent("ebook_click_postil", currentPage, null);
    }

    public static void clickPostilSaveFirst() {
        getStatsProxy().onEvent("ebook_click_postil_save1", currentPage, null);
    }

    public static void clickPostilSaveSecond() {
        getStatsProxy().onEvent("ebook_click_postil_save2", currentPage, null);
    }

    public static void clickPostilDetail() {
        getStatsProxy().onEvent("ebook_click_postil_detail", currentPage, null);
    }

    public static void clickDownloadPay() {
        getStatsProxy().onEvent("ebook_clk_download_pay", currentPage, null);
    }

    public static void clickSave() {
        getStatsProxy().onEvent("ebook_clk_save", currentPage, null);
    }

    public static void pageStartColumnDetail() {
        startPage("ebook_page_column_detail");
    }

    public static void pageStopColumnDetail() {
        stopPage("ebook_page_column_detail");
    }

    public static void pageStartUserCenter() {
        startPage("ebook_page_center");
    }

    public static void pageStopUserCenter() {
        stopPage("ebook_page_center");
    }

    public static void pageStartLocalImport() {
        startPage("ebook_page_local_import");
    }

    public static void pageStopLocalImport() {
        stopPage("ebook_page_local_import");
    }

    public static void pageStartSetting() {
        startPage("ebook_page_setting");
    }

    public static void pageStopSetting() {
        stopPage("ebook_page_setting");
    }

    public static void pageStartFavorite() {
        startPage("ebook_page_favorite");
    }

    public static void pageStopFavorite() {
        stopPage("ebook_page_favorite");
    }

    public static void pageStartPurchased() {
        startPage("ebook_page_purchased");
    }

    public static void pageStopPurchased() {
        stopPage("ebook_page_purchased");
    }

    public static void pageStartShoppingCart() {
        startPage(PAGE_SHOPPING_CART);
    }

    public static void pageStopShoppingCart() {
        stopPage(PAGE_SHOPPING_CART);
    }

    public static void pageStartFullCutBookList() {
        startPage(PAGE_FULL_CUT_BOOK_LIST);
    }

    public static void pageStopFullCutBookList() {
        stopPage(PAGE_FULL_CUT_BOOK_LIST);
    }


    public static void clickDocImport() {
        getStatsProxy().onEvent("ebook_clk_doc_import", currentPage, null);
    }

    /**
     * isOn is sent as given under box_status; the voice switch event below uses switch_status the
     * same way.
     */
    public static void clickImportAll(String isOn) {
        Map<String, String> map = new ParamsWrapper().add("box_status", isOn).toMap();
        getStatsProxy().onEvent("ebook_clk_import_all", currentPage, map);
    }

    public static void setClickVoiceSwitch(String isOn) {
        Map<String, String> map = new ParamsWrapper().add("switch_status", isOn).toMap();
        getStatsProxy().onEvent("ebook_clk_voice_switch", currentPage, map);
    }

    /**
     * Shares makeContentParams with showPost.
     */
    public static void clickPost(int contentType, long contentId, long publishTime) {
        Map<String, String> map = makeContentParams(contentType, contentId, publishTime);
        getStatsProxy().onEvent("ebook_clk_post", currentPage, map);
    }

    /**
     * The five channel click events build their maps directly; channel arrives as a decimal
     * string.
     */
    public static void clickCategories(int channel) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", String.valueOf(channel));
        getStatsProxy().onEvent("ebook_clk_categories", currentPage, map);
    }

    public static void clickCharts(int channel) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", String.valueOf(channel));
        getStatsProxy().onEvent("ebook_clk_charts", currentPage, map);
    }

    public static void clickSpecials(int channel) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", String.valueOf(channel));
        getStatsProxy().onEvent("ebook_clk_specials", currentPage, map);
    }

    public static void clickFinds(int channel) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", String.valueOf(channel));
        getStatsProxy().onEvent("ebook_clk_finds", currentPage, map);
    }

    public static void clickFrees(int channel) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", String.valueOf(channel));
        getStatsProxy().onEvent("ebook_clk_frees", currentPage, map);
    }

    /**
     * The page name includes the channel, so channel 2 gives ebook_page_bookstore-2 and
     * pageStopBookstore needs the same channel to clear currentPage.
     */
    public static void pageStartBookstore(int channel) {
        startPage("ebook_page_bookstore-" + channel);
    }

    public static void pageStopBookstore(int channel) {
        stopPage("ebook_page_bookstore-" + channel);
    }

    public static void pageStartCategories() {
        startPage("ebook_page_categories");
    }

    public static void pageStopCategories() {
        stopPage("ebook_page_categories");
    }

    public static void pageStartCharts() {
        startPage("ebook_page_charts");
    }

    public static void pageStopCharts() {
        stopPage("ebook_page_charts");
    }

    public static void pageStartSpecials() {
        startPage("ebook_page_specials");
    }

    public static void pageStopSpecials() {
        stopPage("ebook_page_specials");
    }

    public static void pageStartSpecialsDetail() {
        startPage("ebook_page_specials_detail");
    }

    public static void pageStopSpecialsDetail() {
        stopPage("ebook_page_specials_detail");
    }

    public static void pageStartFrees() {
        startPage("ebook_page_frees");
    }

    public static void pageStopFrees() {
        stopPage("ebook_page_frees");
    }

    public static void pageStartFreesDetail() {
        startPage("ebook_page_frees_detail");
    }

    public static void pageStopFreesDetail() {
        stopPage("ebook_page_frees_detail");
    }

    public static void pageStartReading() {
        startPage("ebook_page_reading");
    }

    public static void pageStopReading() {
        stopPage("ebook_page_reading");
    }

    public static void pageStartOnlineReading() {
        startPage("ebook_page_online_reading");
    }

    public static void pageStopOnlineReading() {
        stopPage("ebook_page_online_reading");
    }

    public static void pageStartBookshelf() {
        startPage("ebook_page_bookshelf");
    }

    public static void pageStopBookshelf() {
        stopPage("ebook_page_bookshelf");
    }

    public static void pageStartCategoryDetail() {
        startPage("ebook_page_category_detail");
    }

    public static void pageStopCategoryDetail() {
        stopPage("ebook_page_category_detail");
    }

    public static void pageStartChartDetail() {
        startPage("ebook_page_chart_detail");
    }

    public static void pageStopChartDetail() {
        stopPage("ebook_page_chart_detail");
    }

    public static void pageStartSearchHot() {
        startPage("ebook_page_search_hot");
    }

    public static void pageStopSearchHot() {
        stopPage("ebook_page_search_hot");
    }

    public static void pageStartSearchResult() {
        startPage("ebook_page_search_result");
    }

    public static void pageStopSearchResult() {
        stopPage("ebook_page_search_result");
    }

    public static void pageStartBooklistDetail() {
        startPage("ebook_page_booklist_detail");
    }

    public static void pageStopBooklistDetail() {
        stopPage("ebook_page_booklist_detail");
    }

    public static void pageStartBookDetail() {
        startPage("ebook_page_book_detail");
    }

    public static void pageStopBookDetail() {
        stopPage("ebook_page_book_detail");
    }

    public static void pageStartAuthorDetail() {
        startPage("ebook_page_author_detail");
    }

    public static void pageStopAuthorDetail() {
        stopPage("ebook_page_author_detail");
    }

    public static void pageStartSettingSerial() {
        startPage("ebook_page_setting_serial");
    }

    public static void pageStopSettingSerial() {
        stopPage("ebook_page_setting_serial");
    }

    public static void pageStartSearchSuggest() {
        startPage("ebook_page_search_suggest");
    }

    public static void pageStopSearchSuggest() {
        stopPage("ebook_page_search_suggest");
    }

    public static void pageStartSubjectHistory() {
        startPage("ebook_page_subject_history");
    }

    public static void pageStopSubjectHistory() {
        stopPage("ebook_page_subject_history");
    }

    public static void pageStartAutoDeductBookList() {
        startPage("ebook_page_auto_deduct_books");
    }

    public static void pageStopAutoDeductBookList() {
        stopPage("ebook_page_auto_deduct_books");
    }

    public static void pageStartBookNote() {
        startPage("ebook_page_book_note");
    }

    public static void pageStopBookNote() {
        stopPage("ebook_page_book_note");
    }

    public static void pageStartCancelAutoBuy() {
        startPage("ebook_page_cancel_auto_buy");
    }

    /**
     * Opening a page while another is recorded only logs a debug line; the new name replaces the
     * old one, so nesting is not tracked and stopping the inner page leaves currentPage null.
     */
    private final static void startPage(String pageName) {
        if (!TextUtils.isEmpty(currentPage)) {
            Log.d(TAG, "onPageStart Called Duplicated!! Current Page: " + currentPage + " Page: " + pageName);
        }

        currentPage = pageName;
        getStatsProxy().onPageStart(pageName);
    }

    /**
     * currentPage is cleared only when it equals the stopped name, so stopping a page that was
     * already replaced keeps the newer page; the stop is reported to the proxy in both cases.
     */
    private final static void stopPage(String pageName) {
        if (TextUtils.equals(currentPage, pageName)) {
            currentPage = null;
        }

        getStatsProxy().onPageStop(pageName);
    }

    public static void pageStopCancelAutoBuy() {
        stopPage("ebook_page_cancel_auto_buy");
    }

    public static void pageStartBookMarks() {
        startPage("ebook_page_book_marks");
    }

    public static void pageStopBookMarks() {
        stopPage("ebook_page_book_marks");
    }

    public static void pageStartFind() {
        startPage("ebook_page_find");
    }

    public static void pageStopFind() {
        stopPage("ebook_page_find");
    }

    @DebugLog
    public static void pageStartBottomBuy() {
        startPage("ebook_page_bottom_buy");
    }

    @DebugLog
    public static void pageStopBottomBuy() {
        stopPage("ebook_page_bottom_buy");
    }

    @DebugLog
    public static void pageStartMyCoin() {
        startPage("ebook_page_my_coin");
    }

    @DebugLog
    public static void pageStopMyCoin() {
        stopPage("ebook_page_my_coin");
    }

    @DebugLog
    public static void pageStartCoinCombo() {
        startPage("ebook_page_coin_combo");
    }

    @DebugLog
    public static void pageStopCoinCombo() {
        stopPage("ebook_page_coin_combo");
    }

    @DebugLog
    public static void pageStartCoinBill() {
        startPage("ebook_page_coin_bill");
    }

    @DebugLog
    public static void pageStopCoinBill() {
        stopPage("ebook_page_coin_bill");
    }

    @DebugLog
    public static void pageStartCoinDetail() {
        startPage("ebook_page_coin_detail");
    }

    @DebugLog
    public static void pageStopCoinDetail() {
        stopPage("ebook_page_coin_detail");
    }

    /**
     * The typed keyword is sent as given; a null keyword arrives as "null".
     */
    public static void clickSearch(String key) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).toMap();
        getStatsProxy().onEvent("ebook_clk_search", currentPage, map);
    }

    public static void clickSearchResult(String key) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).toMap();
        getStatsProxy().onEvent("ebook_clk_search_result", currentPage, map);
    }

    /**
     * position is the hot word's index, sent as a decimal string; showSearchHotWord below sends
     * the same keys for an impression.
     */
    @DebugLog
    public static void clickSearchHot(String key, int index) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).add("position", index).toMap();
        getStatsProxy().onEvent("ebook_clk_search_hot", currentPage, map);
    }

    @DebugLog
    public static void showSearchHotWord(String key, int index) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).add("position", index).toMap();
        getStatsProxy().onEvent("ebook_show_search_hot", currentPage, map);
    }

    public static void clickSearchHistory(String key) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).toMap();
        getStatsProxy().onEvent("ebook_clk_search_history", currentPage, map);
    }

    public static void setClickRemind(String key, String clickWord) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", clickWord).toMap();
        // keyword holds the clicked suggestion and keyword_input holds the typed key.
        map.put("keyword_input", key);
        getStatsProxy().onEvent("ebook_clk_search_remind", currentPage, map);
    }

    /**
     * channel, user_id, session_id, search_id and type are always set. The switch then adds action
     * and category for codes 1 to 8, and label, position and query only for some codes: CLICK_HOT
     * with position 4 and query q adds action search, category reco, position "4" and query q. An
     * unknown code sends only the base keys.
     */
    public static void reportQuixeyEvent(int type, String userId, String sessionId, String searchId, int position, String query) {
        Map<String, String> map = new ParamsWrapper()
                .add("channel", "books").toMap();
        // userId passes through String.valueOf, so null becomes "null"; sessionId and searchId go
        // in as given and may be null.
        map.put("user_id", String.valueOf(userId));
        map.put("session_id", sessionId);
        map.put("search_id", searchId);
        map.put("type", "event");
        switch (type) {
            case SEARCH_BOOK:
                map.put("action", "search");
                map.put("category", "input");
                map.put("label", "search按钮");
                map.put("query", query);
                break;
            case CLICK_HOT:
                map.put("action", "search");
                map.put("category", "reco");
                map.put("label", "点击的文本");
                map.put("position", String.valueOf(position));
                map.put("query", query);
                break;
            case CLICK_SUGGEST:
                map.put("action", "search");
                map.put("category", "sugg");
                map.put("label", "点击的文本");
                map.put("position", String.valueOf(position));
                map.put("query", query);
                break;
            case PAGE_DOWN:
                map.put("action", "search");
                map.put("category", "page_down");
                map.put("position", String.valueOf(position));
                map.put("query", query);
                break;
            case CLEAR_INPUT:
                map.put("action", "clear");
                map.put("category", "input");
                map.put("label", "backspace/clear");
                break;
            case SHOW_DETAIL:
                map.put("action", "detail");
                map.put("category", "serp");
                map.put("label", "结果furl");
                break;
            case TRY_READ:
                map.put("action", "try");
                map.put("category", "serp");
                map.put("label", "结果furl");
                break;
            case BUY_BOOK:
                map.put("action", "purchase");
                map.put("category", "serp");
                map.put("label", "结果furl");
                map.put("position", String.valueOf(position));
                break;
            default:
                break;
        }
        getStatsProxy().onEvent("ebook_clk_quixey", currentPage, map);
    }

    /**
     * result_type is the enum constant's name and result_id the decimal id.
     */
    public static void setClickSearchItem(String key, SearchItemType type, long id, String name) {
        Map<String, String> map = new ParamsWrapper()
                .add("keyword", key).add("result_type", type).add("result_id", id).add("result_title", name).toMap();
        getStatsProxy().onEvent("ebook_clk_search_item", currentPage, map);
    }

    /************************BookParams******************************/
    private static Map<String, String> makeBookshelfEntryParams(long contentId, ContextParam contextParam) {
        // Like makeBooklistParams but keyed on book_id and also carrying visit_entry_name whenever
        // a ContextParam is given.
        ParamsWrapper pw = new ParamsWrapper().add("book_id", contentId);
        if (contextParam != null) {
            pw.add("visit_entry_type", contextParam.getEntryType());
            pw.add("visit_entry_name", contextParam.getEntryName());
            if (contextParam.getEntryId() > 0) {
                pw.add("visit_entry_id", contextParam.getEntryId());
            }
            if (contextParam.getContentId() > 0) {
                pw.add("visit_content_type", contextParam.getContentType());
                pw.add("visit_content_id", contextParam.getContentId());
            }
        }

        return pw.toMap();
    }

    /**
     * Base map for most book events: id, type and category, plus entry and content keys from
     * ContextParam under the same positive-id rules as makeBooklistParams. Returns a fresh mutable
     * map that callers extend with put.
     */
    private static Map<String, String> makeBookParams(long bookId, int bookType, String category, ContextParam contextParam) {
        ParamsWrapper pw = new ParamsWrapper()
                .add("book_id", bookId)
                .add("book_type", bookType)
                .add("category", category);
        if (contextParam != null) {
            pw.add("visit_entry_type", contextParam.getEntryType());
            pw.add("visit_entry_name", contextParam.getEntryName());
            if (contextParam.getEntryId() > 0) {
                pw.add("visit_entry_id", contextParam.getEntryId());
            }
            if (contextParam.getContentId() > 0) {
                pw.add("visit_content_type", contextParam.getContentType());
                pw.add("visit_content_id", contextParam.getContentId());
            }
        }

        return pw.toMap();
    }

    /**
     * Entry type, name and id come from explicit arguments, as read from a bookshelf record, and
     * only the content keys from ContextParam. entryId is added only when positive; entryType and
     * entryName are always added, a null arriving as "null".
     */
    private static Map<String, String> makeBookEntryParams(long bookId, int bookType, String category,
                                                           String entryType, long entryId, String entryName, ContextParam contextParam) {
        ParamsWrapper pw = new ParamsWrapper()
                .add("book_id", bookId)
                .add("book_type", bookType)
                .add("category", category);

        pw.add("visit_entry_type", entryType);
        pw.add("visit_entry_name", entryName);
        if (entryId > 0) {
            pw.add("visit_entry_id", entryId);
        }

        if (contextParam != null) {
            if (contextParam.getContentId() > 0) {
                pw.add("visit_content_type", contextParam.getContentType());
                pw.add("visit_content_id", contextParam.getContentId());
            }
        }

        return pw.toMap();
    }
    /************************BookParams******************************/

    @DebugLog
    public static void clickBook(final long bookId, final int bookType, final String category, final ContextParam param) {
        // The base map is built on the caller's thread; the bookshelf lookup, recommendation keys,
        // source and realtime send are placed in run() of an EBookUtils.BackgroundRunnable, so
        // when they happen depends on that class.
        final Map<String, String> map = makeBookParams(bookId, bookType, category, param);
        new EBookUtils.BackgroundRunnable() {
            @Override
            public void run() {
                // Without a ContextParam there is no user id to look up, so is_in_bookshelf and
                // the recommendation keys are left out.
                if (param != null) {
                    BookshelfRecord record = BookshelfRecord.loadUserMZBook(bookId, param.getUserID());
                    put(map, "is_in_bookshelf", record == null ? VALUE_NOT_IN_BOOKSHELF : VALUE_IN_BOOKSHELF);

                    // Explicit recommendation params take priority; otherwise scene params alone
                    // become the current part of a new RecommendationParams with no source part.
                    if (param.getRecommendationParams() != null) {
                        param.getRecommendationParams().setToMap(map);
                    } else if (param.getSceneParams() != null) {
                        (new RecommendationParams(param.getSceneParams(), null)).setToMap(map);
                    }
                }

                getStatsProxy().onEventRealtime("ebook_clk_book", currentPage, putPublicAttribute(map));
            }
        };
    }

    public static void reportAuthorizate() {
        getStatsProxy().onEvent("ebook_clk_authorization", currentPage, null);
    }

    /**
     * chapterNum is sent as free_type and localChapterCount as purchase_type.
     */
    public static void readBookByChapter(long bookId, int bookType, String category, int chapterNum, int localChapterCount, ContextParam param) {
        Map<String, String> map = makeBookParams(bookId, bookType, category, param);
        map.put("free_type", String.valueOf(chapterNum));
        map.put("purchase_type", String.valueOf(localChapterCount));
        getStatsProxy().onEvent("ebook_read_chapter", currentPage, map);
    }

    /**
     * readTime is sent as the decimal string of the long.
     */
    public static void recordReadTime(long bookId, long readTime) {
        ParamsWrapper pw = new ParamsWrapper()
                .add("book_id", bookId).add("read_time", readTime);
        getStatsProxy().onEvent("record_read_time", currentPage, pw.toMap());
    }

    @DebugLog
    public static void readBook(final long bookId, final int bookType, final String category, final ContextParam param, final int bookStatus, final boolean isInBookshelf) {
        // Runs on a new thread because it may query bookshelf and reading records. The bookshelf
        // record is loaded only when isInBookshelf is true and a ContextParam is given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int value = bookStatus;
                boolean onlineOnlyBook = false;

                Map<String, String> map = null;

                if (param != null) {
                    //1.1是否是书架记录
                    BookshelfRecord record = (isInBookshelf) ?
                      BookshelfRecord.loadUserBook(bookId, param.getUserID()) : null;
                    // When the stored record has an entry type, its entry keys are used instead of
                    // the ContextParam's.
                    if (record != null) {
                        //1.1.1 获取EntryParams
                        if (record.entryType != null) {
                            map = makeBookEntryParams(bookId, bookType, category,
                              record.entryType, record.entryId, record.entryName, param);
                        }

                        // A shelf record with fromType 0 and no latest reading record overrides
                        // book_status with VALUE_RECOMMAND_BOOK_FIRST_READ, 3.
                        if (record.fromType == 0) {
                            ReadingRecord readingRecord = ReadingRecord.loadLatest(record.bookId, record.uid);
                            if (readingRecord == null) {
                                value = VALUE_RECOMMAND_BOOK_FIRST_READ;
                            }
                        }

                        //1.1.3 是否为本地书
                        onlineOnlyBook = record.bookType == 3;
                    }

                    // 2. 通用,如果有entry包含entry_XXX参数
                    if (map == null) {
                        // Reached when no record was loaded or its entry type is null;
                        // visit_entry_name is written again from param, replacing the copy
                        // makeBookParams already added.
                        map = makeBookParams(bookId, bookType, category, param);
                        put(map, "visit_entry_name", param.getEntryName());
                    }

                    // is_local_book is 1 only for a shelf record with bookType 3; with a null
                    // param the key is absent.
                    put(map, "is_local_book", onlineOnlyBook ? 1 : 0);
                } else {
                    map = makeBookParams(bookId, bookType, category, null);
                }

                // is_in_bookshelf follows the argument, even when the record lookup returned null.
                put(map, "is_in_bookshelf", isInBookshelf ? VALUE_IN_BOOKSHELF : VALUE_NOT_IN_BOOKSHELF);
                put(map, "book_status", value);

                if (param != null && param.getRecommendationParams() != null) {
                    param.getRecommendationParams().setToMap(map);
                }
                getStatsProxy().onEventRealtime("ebook_clk_read", currentPage, putPublicAttribute(map));
            }
        }).start();
    }

    public static void downloadBookByChapter(long bookId, int bookType, String category, int startChapter, int num, ContextParam param) {
        Map<String, String> map = makeBookParams(bookId, bookType, category, param);
        map.put("chapter_num", String.valueOf(startChapter));
        map.put("chapter_type", String.valueOf(num));
        getStatsProxy().onEvent("ebook_download_chapter", currentPage, map);
    }

    public static void downloadBook(long bookId, int bookType, String category, ContextParam param) {
        Map<String, String> map = makeBookParams(bookId, bookType, category, param);
        getStatsProxy().onEvent("ebook_clk_download", currentPage, map);
    }

    /**
     * Two parts: the purchase event, built in run() of an EBookUtils.BackgroundRunnable after a
     * bookshelf lookup, and, only when purchased is VALUE_PURCHASE_SUCCESS, a direct
     * orderPaySuccess call. That call casts price to int, truncating 3.9 to 3, and always passes
     * false for autoBuy.
     */
    @DebugLog
    public static void purchaseBook(long bookId, int bookType, String category, float price, int purchaseType,
                                    ContextParam param, int purchased, int totalChapterCount, boolean hasEnoughBookCoin,
                                    boolean selectAutoBuy) {
        new EBookUtils.BackgroundRunnable() {
            @Override
            public void run() {
                int isInBookshelf = 2;
                // A null ContextParam means no user id, so the record counts as absent and
                // is_in_bookshelf stays 2.
                BookshelfRecord record = (param == null) ? null : BookshelfRecord.loadUserMZBook(bookId, param.getUserID());
                Map<String, String> map;
                if (record == null) {
                    map = makeBookParams(bookId, bookType, category, param);
                } else {
                    isInBookshelf = 1;

                    map = makeBookEntryParams(bookId, bookType, category, record.entryType,
                      record.entryId, record.entryName, param);
                }

                // price is sent as the float's string, so 3.9f arrives as "3.9".
                map.put("amount", String.valueOf(price));
                map.put("purchase_type", String.valueOf(purchaseType));
                map.put("is_purchase_success", String.valueOf(purchased));
                map.put("is_in_bookshelf", String.valueOf(isInBookshelf));
                getStatsProxy().onEvent("ebook_clk_purchase", currentPage, putPublicAttribute(map));
            }
        };

        // Checked on the caller's thread right after the runnable is created.
        if (purchased == VALUE_PURCHASE_SUCCESS) {
            //统计订单创建到支付成功
            orderPaySuccess(purchaseType, bookId, (int) price, hasEnoughBookCoin, totalChapterCount, false, selectAutoBuy);
        }
    }

    /**
     * Passes VALUE_PURCHASE_FAIL, so the orderPaySuccess step is skipped; chapter count and coin
     * flags are fixed to 0 and false.
     */
    @DebugLog
    public static void purchaseBookFail(long bookId, int bookType, String category, float price, int purchaseType, ContextParam param) {
        purchaseBook(bookId, bookType, category, price, purchaseType, param, VALUE_PURCHASE_FAIL, 0, false, false);
    }

    public static void agreeAutoBuy() {
        getStatsProxy().onEvent("ebook_agree_auto_buy", currentPage, null);
    }

    public static void disAgreeAutoBuy() {
        getStatsProxy().onEvent("ebook_dis_agree_auto_buy", currentPage, null);
    }

    public static void openPdf() {
        getStatsProxy().onEvent("ebook_open_pdf", currentPage, null);
    }

    /**
     * The index argument is sent under channel in both store ad events.
     */
    public static void storeAdsShow(String contentId, int index) {
        Map<String, String> map = new ParamsWrapper().add("content_id", contentId).add("channel", index).toMap();
        getStatsProxy().onEvent("ebook_store_ads_show", currentPage, map);
    }
    public static void clickStoreAds(String contentId, int index) {
        Map<String, String> map = new ParamsWrapper().add("content_id", contentId).add("channel", index).toMap();
        getStatsProxy().onEvent("ebook_click_store_ads", currentPage, map);
    }

    /**
     * The book id is sent under content_id for both last-page events.
     */
    public static void openBookLastPage(long bookId) {
        Map<String, String> map = new ParamsWrapper().add("content_id", bookId).toMap();
        getStatsProxy().onEvent("ebook_open_book_last_page", currentPage, map);
    }

    public static void clickLastPageBook(long bookId) {
        Map<String, String> map = new ParamsWrapper().add("content_id", bookId).toMap();
        getStatsProxy().onEvent("ebook_cli_last_page_book", currentPage, map);
    }

    /**
     * Stored as an OfflineStats row for later replay, like receiveCommentMessageOffline; the click
     * event below is sent at once with the same keys.
     */
    @DebugLog
    public static void showPushMessageOffline(int messageType, String messageId, String messageTitle, String pushTitle) {
        HashMap<String, String> map = new ParamsWrapper()
                .add("message_type", String.valueOf(messageType))
                .add("message_id", messageId)
                .add("message_title", messageTitle)
                .add("push_title", pushTitle).toMap();

        StatsUtils.addOfflineStatsRecord("ebook_show_push_massage", map);
    }

    public static void clickPushMassage(int messageType, String messageId, String messageTitle, String pushTitle) {
        Map<String, String> map = new ParamsWrapper()
                .add("message_type", String.valueOf(messageType))
                .add("message_id", messageId)
                .add("message_title", messageTitle)
                .add("push_title", pushTitle).toMap();

        getStatsProxy().onEvent("ebook_click_push_massage", currentPage, map);
    }

    /**
     * Sends only while EBookUtils.mShouldStoreReportShow is true; clickStoreItem below has no such
     * gate.
     */
    public static void showStoreItem(int position, String contentId, String source, int index) {
        if (EBookUtils.mShouldStoreReportShow) {
            Map<String, String> map = new ParamsWrapper().toMap();
            map.put("position", String.valueOf(position));
            map.put("content_id", String.valueOf(contentId));
            map.put("template", String.valueOf(source));
            map.put("channel", String.valueOf(index));
            getStatsProxy().onEvent("ebook_show_store_item", currentPage, map);
        }
    }

    @DebugLog
    public static void clickStoreItem(int position, String contentId, String source, int index) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("position", String.valueOf(position));
        map.put("content_id", String.valueOf(contentId));
        map.put("template", String.valueOf(source));
        map.put("channel", String.valueOf(index));
        getStatsProxy().onEvent("ebook_click_store_item", currentPage, map);
    }

    /**
     * Stores any value as String.valueOf(value): null becomes "null", booleans "true" or "false",
     * and 0.5f "0.5".
     */
    public static <T> void put(Map<String, String> targetData, String key, T value) {
        targetData.put(key, String.valueOf(value));
    }

    /**
     * is_dynamic is 1 for true and 2 for false; the description is put as given and may be null.
     */
    @DebugLog
    public static void showHeaderBanner(int position, String contentId, boolean isDynamic, String description, int index) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("position", String.valueOf(position));
        map.put("content_id", String.valueOf(contentId));
        map.put("banner_description", description);
        map.put("is_dynamic", String.valueOf(isDynamic ? 1 : 2));
        map.put("channel", String.valueOf(index));
        getStatsProxy().onEvent("ebook_show_header_banner", currentPage, map);
    }

    @DebugLog
    public static void clickHeaderBanner(int position, String contentId, boolean isDynamic, String description, int index) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("position", String.valueOf(position));
        map.put("content_id", String.valueOf(contentId));
        map.put("banner_description", description);
        map.put("is_dynamic", String.valueOf(isDynamic ? 1 : 2));
        map.put("channel", String.valueOf(index));
        getStatsProxy().onEvent("ebook_click_header_banner", currentPage, map);
    }

    public static void showStoreAdBeta(String contentId, int index) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("content_id", contentId);
        map.put("channel", String.valueOf(index));
        getStatsProxy().onEvent("ebook_store_ad_show_beta", currentPage, map);
    }

    public static void pullStoreHeader() {
        getStatsProxy().onEvent("ebook_pull_store_header", currentPage, null);
    }

    public static void pullAndClickStoreHeader() {
        getStatsProxy().onEvent("ebook_click_store_header", currentPage, null);
    }

    public static void useCategoryFilter() {
        getStatsProxy().onEvent("ebook_use_category_filter", currentPage, null);
    }

    /**
     * The reason code is sent under content_id, here and in autoBuyFail.
     */
    public static void purchaseFail(int reason) {
        Map<String, String> map = new ParamsWrapper()
                .add("content_id", reason).toMap();
        getStatsProxy().onEvent("ebook_purchase_fail", currentPage, map);
    }

    public static void autoBuyFail(int reason) {
        Map<String, String> map = new ParamsWrapper()
                .add("content_id", reason).toMap();
        getStatsProxy().onEvent("ebook_auto_buy_fail", currentPage, map);
    }

    public static void clickInAutoBuyPage() {
        getStatsProxy().onEvent("ebook_clk_setting_auto_buy", currentPage, null);
    }

    public static void authorizeAutoBuyFail() {
        getStatsProxy().onEvent("ebook_agree_auto_buy_fail", currentPage, null);
    }

    public static void authorizeAutoBuySuccess() {
        getStatsProxy().onEvent("ebook_agree_auto_buy_success", currentPage, null);
    }

    public static void pageStartUserCoupon() {
        startPage("ebook_page_user_coupon");
    }

    public static void pageStopUserCoupon() {
        stopPage("ebook_page_user_coupon");
    }

    public static void pageStartUserAvailableCoupon() {
        startPage("ebook_page_available_coupon");
    }

    public static void pageStopUserAvailableCoupon() {
        stopPage("ebook_page_available_coupon");
    }

    public static void pageStartUserUnAvailableCoupon() {
        startPage("ebook_page_unavailable_coupon");
    }

    public static void pageStopUserUnAvailableCoupon() {
        stopPage("ebook_page_unavailable_coupon");
    }

    public static void clickUserPurchased() {
        getStatsProxy().onEvent("ebook_click_user_purchased", currentPage, null);
    }

    public static void clickUserFavorites() {
        getStatsProxy().onEvent("ebook_click_user_favorites", currentPage, null);
    }

    /**
     * Reports under the caller's page name instead of currentPage.
     */
    public static void clickUserCoupon(String pageareName) {
        getStatsProxy().onEvent("ebook_click_user_coupon", pageareName, null);
    }

    public static void clickUserBooklist() {
        getStatsProxy().onEvent("ebook_click_user_booklist", currentPage, null);
    }

    public static void clickUserInfo() {
        getStatsProxy().onEvent("ebook_click_user_info", currentPage, null);
    }

    public static void showSignRecommendPage(String signInTime) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("time", signInTime);
        getStatsProxy().onEvent("ebook_show_sign_commend_pg", currentPage, map);
    }

    /**
     * The string argument is sent under the key time in this and the following sign-in events.
     */
    public static void clickShelfSignIn(String isShelfPage) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("time", isShelfPage);
        getStatsProxy().onEvent("ebook_click_shelf_sign_in", currentPage, map);
    }

    public static void clickShelfSignInAgain(String isShelfPage) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("time", isShelfPage);
        getStatsProxy().onEvent("ebook_click_sign_in_again", currentPage, map);
    }

    /**
     * signinCount goes as time_number and signinType as cyclic_sign_in, both as decimal strings.
     */
    @DebugLog
    public static void clickShelfSignInSuccess(String isShelfPage,int signinCount, int signinType) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("time", isShelfPage);
        map.put("time_number", String.valueOf(signinCount));
        map.put("cyclic_sign_in", String.valueOf(signinType));
        getStatsProxy().onEvent("ebook_click_sign_in_success", currentPage, map);
    }

    public static void clickShelfSignInFail(String isShelfPage) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("time", isShelfPage);
        getStatsProxy().onEvent("ebook_click_sign_in_fail", currentPage, map);
    }

    public static void clickShelfSignInBook(long bookId, int position) {
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("book_id", String.valueOf(bookId));
        map.put("position", String.valueOf(position));
        getStatsProxy().onEvent("ebook_click_sign_in_book", currentPage, map);
    }

    public static void clickShelfSignInJump() {
        getStatsProxy().onEvent("ebook_click_sign_in_jump", currentPage, null);
    }

    /**
     * isShelfPage 0 gives from_type store, anything else setting. commendType 0, 1 and 2 give
     * none, all and publication, any other value net_letter. showType 1 and 2 give male_book and
     * female_book, any other value publication.
     */
    public static void clickUserPreference(int isShelfPage,int commendType, int showType) {
        Map<String, String> map = new ParamsWrapper().toMap();
        if (isShelfPage == 0) {
            map.put("from_type", "store");
        } else {
            map.put("from_type", "setting");
        }
        if (commendType == 0) {
            map.put("reading_type", "none");
        } else if (commendType == 1) {
            map.put("reading_type", "all");
        } else if (commendType == 2) {
            map.put("reading_type", "publication");
        } else {
            map.put("reading_type", "net_letter");
        }
        if (showType == 1) {
            map.put("content_type", "male_book");
        } else if (showType == 2) {
            map.put("content_type", "female_book");
        } else {
            map.put("content_type", "publication");
        }
        getStatsProxy().onEvent("ebook_cli_change_user_choice", currentPage, map);
    }
    public static void clkBookDetailShare() {
        getStatsProxy().onEvent("ebook_detail_share_clk", currentPage, null);

    }

    public static void clkBookDetailAddShelf() {
        getStatsProxy().onEvent("ebook_detail_add_shf_clk", currentPage, null);
    }

    public static void clkBookDetailTryReading() {
        getStatsProxy().onEvent("ebook_detail_read_clk", currentPage, null);
    }

    /**
     * 书架统计
     */
    private static Map<String, String> makeBookshelfParams(int fromType, long bookId, int commendType, int showType) {
        // Same code mapping as clickUserPreference but under camelCase keys readingType and
        // contextType, plus fromType and bookId.
        Map<String, String> map = new ParamsWrapper().toMap();
        map.put("fromType", String.valueOf(fromType));
        map.put("bookId", String.valueOf(bookId));
        if (commendType == 0) {
            map.put("readingType", "none");
        } else if (commendType == 1) {
            map.put("readingType", "all");
        } else if (commendType == 2) {
            map.put("readingType", "publication");
        } else {
            map.put("readingType", "net_letter");
        }
        if (showType == 1) {
            map.put("contextType", "male_book");
        } else if (showType == 2) {
            map.put("contextType", "female_book");
        } else {
            map.put("contextType", "publication");
        }
        return map;
    }

    /**
     * Runs in an AsyncTask because is_first_click needs a reading-record lookup. clkTime is 1 only
     * when readProgress exceeds 0.0001, so 0.00005 counts as 0. is_first_click is 1 only for
     * fromType 0 with no latest reading record.
     */
    @DebugLog
    public static void clkBookshelfBook(final BookshelfRecord record, final int commendType, final int showType, final int position) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> map = makeBookshelfParams(record.fromType, record.bookId, commendType, showType);
                map.put("clkTime", String.valueOf((record.readProgress > 0.0001) ? 1 : 0));
                map.put("position", String.valueOf(position));
                map.put("is_first_click", String.valueOf((record.fromType == 0 &&
                  (ReadingRecord.loadLatest(record.bookId, record.uid) == null)) ? 1 : 0));
                StatsUtils.put(map, "is_local_book", (record.bookType == 3) ? 1 : 0);

                getStatsProxy().onEvent("ebook_bookshelf_book_clk", currentPage, map);

                return null;
            }
        }).execute();
    }

    /**
     * Runs on the caller's thread. clkTime tests readProgress <= 0, not the 0.0001 threshold of
     * clkBookshelfBook, so 0.00005 gives 1 here. other is 1 for a fromType 0 book with no reading
     * record; entry keys come from the record and source is added.
     */
    @DebugLog
    public static void removeBookshelfBook(BookshelfRecord record, int commendType, int showType, int position) {
        Map<String, String> map = makeBookshelfParams(record.fromType, record.bookId, commendType, showType);
        StatsUtils.put(map, "clkTime", (record.readProgress <= 0) ? 0 : 1);
        StatsUtils.put(map, "read_progress", record.readProgress);
        StatsUtils.put(map, "position", position);
        put(map, "other", (record.fromType == 0 &&
          !ReadingRecord.isUserReadingRecordExist(record)) ? 1 : 0);
        put(map, "visit_entry_type", record.entryType);
        if (record.entryId > 0) {
            put(map, "visit_entry_id", record.entryId);
        }
        put(map, "visit_entry_name", record.entryName);
        StatsUtils.put(map, "is_local_book", (record.bookType == 3) ? 1 : 0);

        getStatsProxy().onEvent("ebook_bookshelf_book_remove", currentPage, putPublicAttribute(map));
    }

    public static void addBookshelfBook(int fromType, int time, long bookId, int commendType, int showType, boolean isLocal) {
        Map<String, String> map = makeBookshelfParams(fromType, bookId, commendType, showType);
        // time is converted twice; the second conversion leaves the same decimal string.
        StatsUtils.put(map, "clkTime", String.valueOf(time));
        StatsUtils.put(map, "is_local_book", isLocal ? 1 : 0);
        getStatsProxy().onEvent("ebook_bookshelf_book_add", currentPage, map);
    }

    @DebugLog
    public static void addRecommandBook(int position, long bookId) {
        Map<String, String> map = new ParamsWrapper()
                .add("position", position)
                .add("book_id", bookId).toMap();

        getStatsProxy().onEvent("ebook_add_recommand_book", currentPage, map);
    }

    public static void clkPushNotifi(int type) {
        Map<String, String> map = new ParamsWrapper()
                .add("content_id", type).toMap();
        getStatsProxy().onEvent("ebook_clk_push_notifi", currentPage, map);
    }

    /**
     * Saves the event name and the converted map as an OfflineStats row; nothing is sent until
     * recordAllOfflineStatsAsync runs.
     */
    public static void addOfflineStatsRecord(String eventKey, HashMap<String, String> params) {
        OfflineStats record = new OfflineStats();
        record.eventKey = eventKey;
        record.params = OfflineStats.getModelValue(params);
        record.save();
    }

    /**
     * Replays a stored row with OfflineStats.getDBValue turning the stored params back into a map;
     * the page reported is currentPage at replay time, not when the row was saved.
     */
    @DebugLog
    public static void recordOfflineStats(OfflineStats record) {
        getStatsProxy().onEvent(record.eventKey, currentPage, OfflineStats.getDBValue(record.params));
    }

    /**
     * Queries every OfflineStats row inside an asynchronous DBFlow transaction and sends each row
     * before deleting it. The synchronized modifier covers only building and submitting the
     * transaction, not the later query and loop.
     */
    @DebugLog
    synchronized public static void recordAllOfflineStatsAsync() {
        FlowManager.getDatabase(EBookDatabase.class)
          .beginTransactionAsync(new ITransaction() {
              @Override
              public void execute(DatabaseWrapper databaseWrapper) {
                  List<OfflineStats> offlineStats = new Select()
                    .from(OfflineStats.class)
                    .where().queryList();
                  // A null or empty result sends nothing and deletes nothing.
                  if (offlineStats != null) {
                      for (OfflineStats stats : offlineStats) {
                          recordOfflineStats(stats);
                          stats.delete();
                      }
                  }
              }
          }).build().execute();
    }

    /************************************Stats Action Area********************************/
    @DebugLog
    public static void eventCallingSource(String source) {
        // With consent recorded, the source is sent at once and callingSource cleared; without it
        // the source is only kept in callingSource, where putPublicAttribute adds it to later book
        // events.
        if (ctaConfirmed) {
            Map<String, String> map = new ParamsWrapper()
                    .add("source", source).toMap();
            getStatsProxy().onEvent(EVENT_EBOOK_CALLING_SOURCE, currentPage, map);
            callingSource = null;
        } else {
            callingSource = source;
        }
    }
    /************************************Stats Action Area********************************/

    private static String getReflectedReferrer(Activity activity) {
        // Reads Activity's private mReferrer field by reflection; a missing class or field or a
        // denied access is logged at debug level and yields null.
        try {
            Class<?> activityClass = Class.forName("android.app.Activity");
            Field refererField = activityClass.getDeclaredField("mReferrer");
            refererField.setAccessible(true);
            return (String) refererField.get(activity);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            Log.d(TAG, "reflectGetReferrer FAILED!", e);
        }

        return null;
    }

    public static String getStatsChapterId(BookThoughtData itemData) {
        // ReadingActivity.isEPubBook decides from the book path: EPUB thoughts report their file
        // id, others the numeric chapter id as a string.
        return (ReadingActivity.isEPubBook(itemData.bookPath)) ? itemData.fileId : String.valueOf(itemData.chapterId);
    }

    /************************************Recommend********************************/
    public static Map<String, String> putPublicAttribute(Map<String, String> map) {
        // Adds the shared callingSource under source and returns the same map so it can wrap a map
        // inline; a null callingSource arrives as "null".
        put(map, "source", callingSource);
        return map;
    }

    public static void showUserPreferenceItem(int position) {
        getStatsProxy().onEvent("ebook_show_user_preference_item", currentPage, getParams()
                .add("position", position).toMap());
    }

    /**
     * isHide is sent as "true" or "false" under old_version; the close event below uses the same
     * keys.
     */
    public static void clickUserPreferenceItem(int position, boolean isHide) {
        getStatsProxy().onEvent("ebook_click_user_preference_item", currentPage, getParams()
                .add("position", position)
                .add("old_version", isHide).toMap());
    }

    public static void closeUserPreferenceItem(int position, boolean isHide) {
        getStatsProxy().onEvent("ebook_close_user_preference_item", currentPage, getParams()
                .add("position", position)
                .add("old_version", isHide).toMap());
    }

    public static void showSelectChannelDialog() {
        getStatsProxy().onEvent("ebook_show_select_channel", currentPage, null);
    }

    /**
     * The currentPage parameter hides the static field, so the caller's page is reported, not the
     * one set by startPage; saveUserPreference below does the same.
     */
    public static void showEnsureHideChannel(boolean isHide, String currentPage) {
        getStatsProxy().onEvent("ebook_ensure_hide_channel", currentPage, getParams()
                .add("hide_channel", isHide).toMap());
    }

    public static void saveUserPreference(String channel, boolean isOnBoarding, String currentPage) {
        getStatsProxy().onEvent("ebook_save_user_preference", currentPage, getParams()
                .add("user_preference", channel)
                .add("adjust_order", isOnBoarding).toMap());
    }

    /**
     * Lets callers outside ParamsWrapper get one, since its constructor is private.
     */
    public static final ParamsWrapper getParams() {
        return new ParamsWrapper();
    }

    /**
     * A null channel sends nothing.
     */
    public static void reportUserPreference(String channel) {
        if (channel != null) {
            getStatsProxy().onEvent("ebook_report_user_preference", currentPage, getParams()
                    .add("user_preference", channel).toMap());
        }
    }

    /**
     * True only for a non-null intent with action MAIN whose categories include LAUNCHER.
     */
    public static final boolean isFromLauncher(Intent data) {
        return (data != null) &&
                Intent.ACTION_MAIN.equals(data.getAction()) &&
                data.getCategories() != null &&
                data.getCategories().contains(Intent.CATEGORY_LAUNCHER);
    }
    /************************************Recommend********************************/

    static class ParamsWrapper {
        /**
         * Chained builder around one HashMap; add replaces an existing key, so the last value for
         * a name wins.
         */
        private HashMap<String, String> params = new HashMap<String, String>();

        private ParamsWrapper() {}

        /**
         * Every value goes through String.valueOf, so ints, longs and enums become their text and
         * null becomes "null".
         */
        public <T> ParamsWrapper add(String name, T value) {
            params.put(name, String.valueOf(value));
            return this;
        }

        /**
         * Returns the backing map itself, not a copy: later add calls on the same wrapper, or puts
         * by the caller, change the one map that is sent.
         */
        public HashMap<String, String> toMap() {
            return params;
        }
    }

    /**
     * Pairs the scene where an event happens with the scene the user came from and writes both
     * into an event map.
     */
    public static class RecommendationParams implements Serializable {
        public static final String PARAMS_RECOMMENDATION_STATS = "recommendation_params";

        private SceneParams currentParams;
        private SceneParams sourceParams;

        public RecommendationParams(final SceneParams currentParams, final SceneParams sourceParams) {
            this.currentParams = currentParams;
            this.sourceParams = sourceParams;
        }

        public SceneParams getCurrentParams() {
            return currentParams;
        }

        /**
         * Current params are written first and source params second. Both write serial_id and
         * algo_ver when their serialId is non-empty, so a non-empty source serial id replaces the
         * current one; other keys do not collide because source keys carry the sc_ prefix. Returns
         * the same map.
         */
        public Map<String, String> setToMap(Map<String, String> params) {
            if (currentParams != null) {
                currentParams.setToCurrentMap(params);
            }
            if (sourceParams != null) {
                sourceParams.setToSourceMap(params);
            }

            return params;
        }

        @Override
        public String toString() {
            String retResult = " sourceParams " + sourceParams +
              "  currentParams " + currentParams;

            return retResult;
        }
    }

    /**
     * Position of an item in a recommendation layout: serial and algorithm ids, page name, module
     * index, id and name, and position within the module.
     */
    public static class SceneParams implements Serializable {
        public static final String PARAMS_SCENE_PARAMS = "scene_params";

        public String serialId;
        public String algoVer;
        public String page;
        public int modulePosition;
        public int positionInModule;
        public String moduleID;
        public String moduleName;

        /**
         * Inherits serialId and algoVer from a parent scene, using empty strings when the parent
         * is null, and takes page and module fields from the arguments.
         */
        public SceneParams(
          final SceneParams sceneParams,
          String page,
          final int moduleIndex,
          final int position,
          final String moduleId,
          final String moduleName) {
            this((sceneParams == null) ? "" : sceneParams.serialId,
              (sceneParams == null) ? "" : sceneParams.algoVer,
              page, moduleIndex, position, moduleId, moduleName);
        }

        public SceneParams(
          final String serialId,
          final String algoVer,
          final String currentPage,
          final int moduleIndex,
          final int position,
          final String moduleId,
          final String moduleName) {
            this.serialId = serialId;
            this.algoVer = algoVer;
            this.page = currentPage;
            this.modulePosition = moduleIndex;
            this.positionInModule = position;
            this.moduleID = moduleId;
            this.moduleName = moduleName;
        }

        /**
         * serial_id and algo_ver are both written only when serialId is non-empty. Page and module
         * fields are always written, null strings as null values and positions as decimals, so
         * module 2, position 5 gives pos_1 "2" and pos_2 "5".
         */
        public void setToCurrentMap(Map<String, String> params) {
            if (!TextUtils.isEmpty(this.serialId)) {
                params.put("serial_id", this.serialId);
            }

            if (!TextUtils.isEmpty(this.serialId)) {
                params.put("algo_ver", this.algoVer);
            }

            params.put("page", this.page);

            params.put("pos_1", String.valueOf(this.modulePosition));
            params.put("pos_2", String.valueOf(this.positionInModule));
            params.put("pos_1_id", this.moduleID);
            params.put("pos_1_name", this.moduleName);
        }

        /**
         * Same rules as setToCurrentMap, with sc_ keys for page and positions; serial_id and
         * algo_ver keep their unprefixed names.
         */
        public void setToSourceMap(Map<String, String> params) {
            if (!TextUtils.isEmpty(this.serialId)) {
                params.put("serial_id", this.serialId);
            }

            if (!TextUtils.isEmpty(this.serialId)) {
                params.put("algo_ver", this.algoVer);
            }

            params.put("sc_page", this.page);

            params.put("sc_pos_1", String.valueOf(this.modulePosition));
            params.put("sc_pos_2", String.valueOf(this.positionInModule));
            params.put("sc_pos_1_id", this.moduleID);
            params.put("sc_pos_1_name", this.moduleName);
        }

        @Override
        public String toString() {
            return "serial_id " + this.serialId +
              " algo_ver " + this.algoVer +
              " page " + this.page +
              " pos_1 " + this.modulePosition +
              " pos_2 " + this.positionInModule +
              " pos_1_id " + this.moduleID +
              " pos_1_name " + this.moduleName;
        }
    }
}
