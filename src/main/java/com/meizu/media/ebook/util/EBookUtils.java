/*
 * Gathers static helpers that screens and services call from anywhere. Several of them share
 * process-wide static state: the bound service interface in sService, the user id that
 * signUserParams mixes into signatures, the campaign type, param and action that finishBuyBookTask
 * clears, the cached action bar height and the lazily built Gson instances. Persistent state,
 * meaning the server time offset, the continue-reading record and the channel preferences, lives
 * in one SharedPreferences file named by STATE_PREFERENCE. setUserId must run before
 * signUserParams for a signature to carry the user; until then the id is 0.
 */
package com.meizu.media.ebook.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.BaseFlowItem;
import com.meizu.media.ebook.entity.UserPreferenceItem;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.widget.EBEmptyView;
import android.view.View;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookUpdateNotification;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.squareup.leakcanary.RefWatcher;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import android.widget.ImageView;
import java.util.Collections;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the whole program: the service binding, Gson instances, request signing,
 * time/price/number formatting, dialogs, bar heights, fragment starts, campaign state and the
 * continue-reading record.
 */
public class EBookUtils {
    private static final String TAG = "EBookUtils";
    /**
     * Name of the preferences file that holds the server time offset, the continue-reading JSON
     * and the channel preferences; changing it makes all three read as unset.
     */
    private static final String STATE_PREFERENCE = "com.meizu.media.ebook.ebook_state_preference";

    /** Key of the local encryption of stored book content (CipherUtils). */
    public static final String CIPHER_KEY = "com.meizu.media.ebook.content";
    /** Salt of the signatures of order replies and requests. */
    public static final String SIGN_SALT = "ebook_sign_salt";
    /** Sign keys of the older purchase API (model.PurchaseManager). */
    public static final String c = "ebook_pay_sign_key";
    public static final String d = "ebook_pay_reply_salt";

    /** Campaign actions: what the user was sent into the program to do. */
    public static final int TASK_OPEN_EBOOK = 1;
    /**
     * Like TASK_OPEN_EBOOK, these are values of sActionType, which holds -1 while no campaign task
     * is pending; only TASK_BUY_BOOK is acted on here, in finishBuyBookTask.
     */
    public static final int TASK_TRY_READING = 2;
    public static final int TASK_ADD_BOOKSHELF = 3;
    public static final int TASK_BUY_BOOK = 4;

    /** Set from the network-permission dialog; HttpClientManager sends nothing while false. */
    public static boolean sNetworkPermitted = false;
    public static boolean mJustClickSignButton = false;
    public static boolean mSignViewShowAble = true;
    public static boolean mShouldStoreReportShow = true;
    public static int sBookstoreBannerIndex = 0;
    public static SharedPreferences mPreferences;
    /** Covers that ship in res/raw, by book id (none ship yet). */
    public static final SparseIntArray mIdToBookImage = new SparseIntArray();

    /**
     * Campaign state shared by the getters and setters below; -1 in type and action means none. It
     * lives only in memory, so it is gone when the process dies.
     */
    private static int sCompaignType = -1;
    private static String sCompaignParam;
    private static int sActionType = -1;
    /**
     * Set through setUserId; 0 means no user. getUserIDStr turns 0 into empty text, while
     * signUserParams still signs it as 0.
     */
    private static long sUserId;
    /**
     * 0 until initActionBarHeight resolves the theme attribute; the getters treat 0 as not yet
     * read.
     */
    private static int sActionBarHeight;

    /**
     * Built on first use by the synchronized getters and then shared by all callers.
     */
    private static Gson sUnderscoreGson;
    private static Gson sIdentityGson;

    // ---------------------------------------------------------------- service

    private static final Map<Context, ServiceConnection> sConnections = new WeakHashMap<>();
    /**
     * sConnections above keeps one ServiceConnection per bound context; its weak keys let a
     * context that is never unbound still be collected. sService is the single interface for the
     * whole process, written by whichever connection connects or disconnects last; it is volatile
     * so the proxy sees the newest value from any thread.
     */
    private static volatile IEBookService sService;

    /**
     * Binds EBookService for this context. The returned interface hands each call to the service once
     * it is connected (it is connected already when another screen holds a binding); before that a call
     * throws RemoteException.
     */
    public static IEBookService bindEBookService(Context context) {
        // Same as the two-argument form, without a callback.
        return bindEBookService(context, null);
    }

    /**
     * Starts the service, then binds it once per context. A later call for a context already in
     * sConnections binds nothing, and its callback never hears of the connection, though it still
     * gets a working proxy. The proxy does not capture the service when it is made: each call
     * reads sService, so one proxy keeps working across reconnects and throws again after a
     * disconnect.
     */
    public static IEBookService bindEBookService(Context context, final ServiceConnection callback) {
        // Created on every call but kept only when this call performs the bind.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface gives the Stub itself when the service runs in this process, and a
                // Binder Proxy otherwise.
                sService = IEBookService.Stub.asInterface(service);
                if (callback != null) {
                    callback.onServiceConnected(name, service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Any disconnect clears the shared interface for all contexts, not just for this
                // one.
                sService = null;
                if (callback != null) {
                    callback.onServiceDisconnected(name);
                }
            }
        };
        // The check and the bind run under one lock, so two threads binding the same context can't
        // both bind.
        synchronized (sConnections) {
            if (!sConnections.containsKey(context)) {
                Intent intent = new Intent().setClassName(context, "com.meizu.media.ebook.service.EBookService");
                // Calling startService before bindService keeps the service running after the last
                // unbind, until it is stopped.
                context.startService(intent);
                // Recorded only on success, so a failed bind is tried again on the next call and
                // unbindEBookService finds nothing to unbind.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    sConnections.put(context, connection);
                }
            }
        }
        // A dynamic proxy implementing IEBookService that forwards each call to whatever sService
        // holds at call time.
        return (IEBookService) Proxy.newProxyInstance(IEBookService.class.getClassLoader(),
                new Class<?>[]{IEBookService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        IEBookService service = sService;
                        // asBinder is answered without the connection check and returns null
                        // before connecting.
                        if (method.getName().equals("asBinder")) {
                            return service == null ? null : service.asBinder();
                        }
                        // equals, hashCode and toString run on the handler object, not on the
                        // service, so they work while disconnected.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        if (service == null) {
                            // Callers already catch RemoteException for binder calls, so the
                            // not-connected case reuses that path.
                            throw new RemoteException("EBookService is not connected");
                        }
                        try {
                            return method.invoke(service, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so the caller sees the service's own
                            // exception, such as a RemoteException.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * Undoes bindEBookService for the same context object; a context that never bound successfully
     * is ignored. sService is not cleared, so other contexts' proxies keep working.
     */
    public static void unbindEBookService(Context context) {
        ServiceConnection connection;
        synchronized (sConnections) {
            // Removed under the lock but unbound outside it, so the framework call does not hold
            // sConnections.
            connection = sConnections.remove(context);
        }
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    // ---------------------------------------------------------------- Gson

    /** Gson for the server's lower_underscore field names. */
    public static synchronized Gson getUnderscoreGson() {
        if (sUnderscoreGson == null) {
            // A field named myBookId maps to the JSON key my_book_id.
            sUnderscoreGson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        }
        return sUnderscoreGson;
    }

    /** Gson that keeps the Java field names. */
    public static synchronized Gson getIdentityGson() {
        if (sIdentityGson == null) {
            // Field names are used unchanged as JSON keys, so renaming a field of a stored or sent
            // class changes its JSON.
            sIdentityGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        }
        return sIdentityGson;
    }

    // ---------------------------------------------------------------- signing

    /** MD5 (lower-case hex) of the concatenated string values of the parameters. */
    public static String md5EncodeParams(Object... params) {
        // Each value goes through StringBuilder.append(Object), so a null parameter adds the text
        // null and a number adds its decimal form. No separator is added, so ("1", "23") and
        // ("12", "3") hash the same text.
        StringBuilder sb = new StringBuilder();
        for (Object p : params) {
            sb.append(p);
        }
        return md5(sb.toString());
    }

    /** Signs a request of the signed-in user: the parameters, the user id and the salt. */
    public static String signUserParams(Object... params) {
        // The order matters: parameters, then the user id, then the salt. For (1, "ok") and user
        // 42 the hashed text is 1ok42ebook_sign_salt.
        Object[] all = new Object[params.length + 2];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = sUserId;
        all[params.length + 1] = SIGN_SALT;
        return md5EncodeParams(all);
    }

    /** Signs a request that carries no user: the parameters and the salt. */
    public static String signParams(Object... params) {
        // Same as signUserParams without the user id: ("b1", "c2") hashes the text
        // b1c2ebook_sign_salt.
        Object[] all = new Object[params.length + 1];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = SIGN_SALT;
        return md5EncodeParams(all);
    }

    private static String md5(String s) {
        try {
            // Every Java platform must provide MD5, so the catch is not expected to run; if it
            // does, the error becomes an unchecked exception.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads with leading
            // zeros, so the result is always 32 hex characters even when the first byte is below
            // 0x10.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setUserId(long userId) {
        sUserId = userId;
    }

    public static String getUserIDStr(Context context) {
        return sUserId == 0 ? "" : String.valueOf(sUserId);
    }

    /** The device key sent to the DangDang certificate server: the public key file of Constant. */
    public static String getPublicKey() {
        // readFile gives null when the key file is missing, which becomes empty text; trim drops a
        // trailing newline from the file.
        String key = readFile(Constant.getDangPubKeyPath(Abase.getContext()));
        return key == null ? "" : key.trim();
    }

    /** Parameters of a ChineseAll content request. */
    public static Map<String, String> makeDownloadParams(String bookId, String cpId) {
        Map<String, String> params = new HashMap<>();
        // Seconds from the server-corrected clock. The same text goes into timestamp and into the
        // signature, so the two always match.
        String time = String.valueOf(getCurrentTime(Abase.getContext()) / 1000);
        params.put("book_id", bookId);
        params.put("cp_id", cpId);
        params.put("timestamp", time);
        // Signed without the user id, over the book id, cp id and timestamp in that order.
        params.put("sign", signParams(bookId, cpId, time));
        return params;
    }

    // ---------------------------------------------------------------- time

    /**
     * Wall time in ms corrected by the server: elapsedRealtime plus the offset MainFragment stores
     * after asking the server; the local clock until then.
     */
    public static long getCurrentTime(Context context) {
        // The stored offset is added to elapsedRealtime, which counts from boot, so changing the
        // device's wall clock doesn't move this time.
        SharedPreferences prefs = context.getSharedPreferences(STATE_PREFERENCE, Context.MODE_PRIVATE);
        // The key's presence is checked instead of using a default of 0, because with no offset
        // the sum would be time since boot rather than a date.
        if (!prefs.contains("standard_time_diff")) {
            return System.currentTimeMillis();
        }
        return SystemClock.elapsedRealtime() + prefs.getLong("standard_time_diff", 0);
    }


    /** A remaining time in seconds as days, hours, minutes and seconds, leaving out leading zero units. */
    public static String changeTimeToStr(long seconds) {
        // A negative remainder shows as zero minutes and zero seconds.
        if (seconds < 0) {
            seconds = 0;
        }
        Resources res = Abase.getContext().getResources();
        // For example, 90061 s gives days 1, hours 1 and minutes 1; because days > 0, only days
        // and hours are shown, so the minute is dropped.
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        if (days > 0) {
            return res.getString(R.string.time_days_hours, days, hours);
        } else if (hours > 0) {
            return res.getString(R.string.time_hours_minutes, hours, minutes);
        }
        // Under an hour only: 125 s gives 2 minutes and 5 seconds.
        return res.getString(R.string.time_minutes_seconds, minutes, seconds % 60);
    }

    /** How long ago {@code time} was, seen from {@code now}: just now, minutes, hours, days, else the date. */
    public static String changeTimeToStr(long time, long now) {
        Resources res = Abase.getContext().getResources();
        // A time in the future counts as 0 s, which shows as just now. Two times 7200000 ms apart
        // give a diff of 7200 s, which is under 86400, so the text is hours ago with 2.
        long diff = Math.max(0, now - time) / 1000;
        if (diff < 60) {
            return res.getString(R.string.time_just_now);
        } else if (diff < 3600) {
            return res.getString(R.string.time_minutes_ago, diff / 60);
        } else if (diff < 86400) {
            return res.getString(R.string.time_hours_ago, diff / 3600);
        } else if (diff < 86400 * 7) {
            return res.getString(R.string.time_days_ago, diff / 86400);
        }
        // Seven days or more shows the plain date of time, in the default locale.
        return getFormatedDateTime("yyyy-MM-dd", time);
    }

    /** A duration given in seconds, in its largest whole unit (hours and minutes, or minutes). */
    public static String changeTimeToStrNonGreed(long seconds) {
        Resources res = Abase.getContext().getResources();
        // Minutes are rounded up: 3661 s gives 1 h and (61 + 59) / 60 = 2 min, while 3599 s rounds
        // to 60 min, which carries into 1 h 0 min.
        long hours = seconds / 3600, minutes = (seconds % 3600 + 59) / 60;
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        if (hours > 0) {
            return res.getString(R.string.duration_hours_minutes, hours, minutes);
        }
        // At least 1 minute is shown, so 0 s and 30 s both read as 1 minute.
        return res.getString(R.string.duration_minutes, Math.max(1, minutes));
    }

    public static String getFormatedDateTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** When the device last booted, in wall-clock ms. */
    public static long getLastBootTime() {
        // The wall clock minus the time since boot, so the result shifts if the user changes the
        // clock.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    // ---------------------------------------------------------------- numbers and prices

    /** Prices are held in fen (1/100 yuan): 1250 gives "12.5". */
    public static String formatPrice(int fen) {
        // 1200 gives 12.00 and then 12; 5 gives 0.05, which is kept as is; 0 gives 0.00 and then
        // 0.
        return subZeroAndDot(new BigDecimal(fen).movePointLeft(2).toPlainString());
    }

    public static String money2Chinese(int fen) {
        // Always two decimals with no trimming: 5 gives 0.05, and 1200 gives 12.00.
        return new BigDecimal(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String money2Chinese(double fen) {
        // new BigDecimal(double) takes the exact binary value before rounding half-up to cents:
        // 1234.5 fen gives 12.345 and then 12.35.
        return new BigDecimal(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A count in Chinese units: 9800 stays, 23000 becomes "2.3万", 310000000 becomes "3.1亿". */
    public static String number2Chinese(int number) {
        // The %.1f rounding can reach the next whole number: 99999 gives 9.99999, printed as 10.0
        // and trimmed to 10万. Negative counts stay plain digits.
        if (number >= 100000000) {
            return subZeroAndDot(String.format(Locale.US, "%.1f", number / 100000000f)) + "亿";
        } else if (number >= 10000) {
            return subZeroAndDot(String.format(Locale.US, "%.1f", number / 10000f)) + "万";
        }
        return String.valueOf(number);
    }

    /** Drops trailing zeros and a trailing dot: "8.50" gives "8.5", "9.0" gives "9". */
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are trimmed, so 100 stays 100 instead
        // of losing its zeros, and .5 is left alone.
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }

    public static String subZeroAndDot(Context context, String s) {
        return subZeroAndDot(s);
    }

    /** Size of a text of this many characters (two bytes each). */
    public static String convertWordtoSize(long size) {
        // Two bytes per character, so 1000 characters are sized as 2000 bytes by
        // OtherUtils.convertFileSize.
        return OtherUtils.convertFileSize(size * 2);
    }

    /** A random 64-bit number as text, for search and session ids. */
    public static String getBigNumber() {
        // 63 random bits give a value from 0 to 2^63 - 1, which is never negative and always fits
        // in a long.
        return new BigInteger(63, new SecureRandom()).toString();
    }

    public static int parseInt(String s) {
        try {
            // Null, blank, non-numeric and out-of-range input all give 0, which looks the same as
            // a real 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            // Same rules as parseInt, with the range of a long.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isStrColor(String color) {
        try {
            // Unknown forms make parseColor throw, and a null makes it throw too; any exception
            // means the text is not a colour.
            Color.parseColor(color);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int parseColor(String color, int defaultColor) {
        // Empty or unparsable text gives defaultColor; otherwise the colour is parsed a second
        // time to get the value.
        return !TextUtils.isEmpty(color) && isStrColor(color) ? Color.parseColor(color) : defaultColor;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Trims ordinary and full-width (U+3000) spaces at both ends. */
    public static String trim(String s) {
        if (s == null) {
            return null;
        }
        int start = 0, end = s.length();
        // Each loop stops at the other end, so text made only of spaces becomes empty text.
        // Example: U+3000, abc, U+3000 gives abc.
        while (start < end && (Character.isWhitespace(s.charAt(start)) || s.charAt(start) == '\u3000')) {
            start++;
        }
        while (end > start && (Character.isWhitespace(s.charAt(end - 1)) || s.charAt(end - 1) == '\u3000')) {
            end--;
        }
        return s.substring(start, end);
    }

    // ---------------------------------------------------------------- books





    public static int getApplicaVersionCode(Context context) {
        try {
            // Gives 0 when the package is not found; checkCPIsOk then treats any minimum version
            // above 0 as too new.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Version code of the Baidu TTS plugin this program works with. */
    public static int getBaiduTTSVersionCode() {
        return 1;
    }

    /** Id of a chapter of a DangDang EPUB: the book id and the chapter's full name. */
    public static String getDangChapterId(String cpBookId, String chapterName) {
        // MD5 of the text bookId_chapterName, so the id depends on the chapter's name alone, and
        // renaming a chapter changes its id.
        return md5EncodeParams(cpBookId, "_", chapterName);
    }

    /** Certificates come from the server in Base64. */
    public static byte[] convertBookCertToBytes(String cert) {
        // Base64.decode throws IllegalArgumentException on text that is not valid Base64.
        return Base64.decode(cert, Base64.DEFAULT);
    }

    /** Whether the certificate of the full ({@code _full}) or trial ({@code _part}) book is stored. */
    public static boolean isBookCertExit(String cpBookId, boolean isFull) {
        // The file name is the book id plus _full or _part, inside Constant's cert directory; a
        // zero-length file counts as absent.
        File cert = new File(Constant.getDangBookCertDir(Abase.getContext()), cpBookId + (isFull ? "_full" : "_part"));
        return cert.exists() && cert.length() > 0;
    }

    /** Page indexes of a chapter, stored as a JSON array of BookPageIndex. */
    public static ArrayList<BookPageIndex> convertFileToPage(String pageIndex) {
        ArrayList<BookPageIndex> list = null;
        if (!TextUtils.isEmpty(pageIndex)) {
            try {
                // The TypeToken keeps the element type, so the list holds BookPageIndex objects
                // and not maps.
                list = getIdentityGson().fromJson(pageIndex, new TypeToken<ArrayList<BookPageIndex>>() {}.getType());
            } catch (Exception e) {
                LogUtils.e("page index broken: " + e);
            }
        }
        // Never null: empty or broken input gives an empty list.
        return list == null ? new ArrayList<BookPageIndex>() : list;
    }

    public static File getCoverPath() {
        // The directory is created on each call so callers can write into it directly; a mkdirs
        // failure is not reported.
        File dir = new File(Abase.getCoverPath());
        dir.mkdirs();
        return dir;
    }

    public static String getCoverFilePath(long bookId) {
        // A cover and its temporary download file sit side by side: book 7 gives 7.jpg and
        // 7.jpg.tmp.
        return new File(getCoverPath(), bookId + ".jpg").getPath();
    }

    public static String getCoverDownloadTempFilePath(long bookId) {
        return new File(getCoverPath(), bookId + ".jpg.tmp").getPath();
    }

    // ---------------------------------------------------------------- campaign

    public static int getCompaignType() {
        return sCompaignType;
    }

    public static void setCompaignType(int type) {
        sCompaignType = type;
    }

    public static String getCompaignParam() {
        return sCompaignParam;
    }

    public static void setCompaignParam(String param) {
        sCompaignParam = param;
    }

    public static int getActionType() {
        return sActionType;
    }

    public static void setActionType(int type) {
        sActionType = type;
    }


    // ---------------------------------------------------------------- continue reading

    /** The book read last, offered by the "continue reading" shortcut. */
    public static class ContinueReadingInfo {
        /**
         * These field names are the JSON keys of the stored record, written with the identity
         * Gson. Renaming bookdId, bookName or isLocal makes stored records read back with default
         * values.
         */
        public long bookdId;
        public String bookName;
        public boolean isLocal;

        public ContinueReadingInfo(long bookId, String bookName, boolean isLocal) {
            this.bookdId = bookId;
            this.bookName = bookName;
            this.isLocal = isLocal;
        }
    }

    public static ContinueReadingInfo getContinueReading(Context context) {
        // Read through the same identity Gson that saveContinueReading writes with; null when
        // nothing is saved.
        String json = context.getSharedPreferences(STATE_PREFERENCE, Context.MODE_PRIVATE).getString("continue_reading", null);
        return json == null ? null : getIdentityGson().fromJson(json, ContinueReadingInfo.class);
    }

    public static void saveContinueReading(Context context, ContinueReadingInfo info) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getContinueReading right after sees the new value.
        context.getSharedPreferences(STATE_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString("continue_reading", getIdentityGson().toJson(info)).apply();
    }

    public static void deleteContinueReading(Context context) {
        context.getSharedPreferences(STATE_PREFERENCE, Context.MODE_PRIVATE).edit().remove("continue_reading").apply();
    }

    /** The store channels the user chose, in the chosen order. */
    public static List<Channel> getSelectedChannels(Context context) {
        List<Channel> channels = new ArrayList<>();
        for (UserPreferenceItem item : UserPreferenceUtils.getUserPreferenceItems(
                context.getSharedPreferences(STATE_PREFERENCE, Context.MODE_PRIVATE))) {
            // Unchecked channels are skipped; the order is whatever getUserPreferenceItems
            // returns.
            if (item.isChecked) {
                channels.add(item.getChannel());
            }
        }
        return channels;
    }

    // ---------------------------------------------------------------- device and storage

    public static String getIMEI(Context context) {
        String id = null;
        try {
            // getDeviceId needs the phone-state permission; without it the SecurityException is
            // swallowed.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            // no phone permission: fall back to the Android id
        }
        if (TextUtils.isEmpty(id)) {
            // An empty or missing device id falls back to ANDROID_ID, and empty text is returned
            // if both are missing.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static boolean isAboveAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static long getFreeBytes() {
        // Uses the app's files dir once the application context exists, and the data partition
        // before that.
        File dir = Abase.getContext() != null ? Abase.getContext().getFilesDir() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // Available blocks times block size gives the bytes the app can still use.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Less than 50 MB free. */
    public static boolean isLowStorage() {
        return getFreeBytes() < 50L * 1024 * 1024;
    }

    /** Less than 5 MB free: nothing more is downloaded. */
    public static boolean isNoFreeStorage() {
        return getFreeBytes() < 5L * 1024 * 1024;
    }

    /** Tells the user that storage is low, on the main thread; returns whether it is. */
    public static boolean showLowStorageOnUIThread(final Activity activity, boolean fromReader) {
        // Returns true even when no activity is given; in that case no toast appears.
        if (!isLowStorage()) {
            return false;
        }
        if (activity != null) {
            // Toasts must be made on a looper thread, so the toast is posted to the UI thread, and
            // this method can be called from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.low_storage, Toast.LENGTH_LONG).show();
                }
            });
        }
        return true;
    }

    public static String readFile(String path) {
        File file = new File(path);
        // Directories and missing paths give null without an exception.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
            // characters split across buffers stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("read " + path, e);
            return null;
        }
    }

    public static byte[] objectToByteArray(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Uses Java serialization: the object and everything it references must be
            // Serializable, or a NotSerializableException, which is an IOException, makes this
            // return null.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            LogUtils.e("serialize", e);
            return null;
        }
    }

    public static Object byteArrayToObject(byte[] bytes) {
        try {
            // Any failure, including null input, a changed class or truncated bytes, gives null.
            return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (Exception e) {
            LogUtils.e("deserialize", e);
            return null;
        }
    }

    /** Shares a picture through the file manager's provider instead of a file:// Uri. */
    public static Intent formatFileProviderPicIntent(Context context, File file, Intent intent) {
        // The file's absolute path is appended after the provider's files root, so /sdcard/a.png
        // ends the Uri with files/sdcard/a.png.
        Uri uri = Uri.parse("content://com.meizu.filemanager.fileprovider/files" + file.getAbsolutePath());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // ---------------------------------------------------------------- background work

    private static final ExecutorService sBackground = Executors.newSingleThreadExecutor();

    /** Runs on a background thread as soon as it is created. */
    public abstract static class BackgroundRunnable implements Runnable {
        /**
         * Every BackgroundRunnable shares the single thread of sBackground, so they run one at a
         * time in creation order, and a long one delays the rest.
         */
        public BackgroundRunnable() {
            // Submitted from the constructor, so creating the object is enough to run it; there is
            // no separate start call.
            sBackground.execute(this);
        }
    }


    // ---------------------------------------------------------------- images

    public static synchronized ImageLoader initImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // The process-wide ImageLoader is set up only once; the method is synchronized so two
        // first callers can't both initialize it, and later calls ignore context.
        if (!loader.isInited()) {
            // Memory and disk caching become the defaults for every display call that passes no
            // options of its own.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
        return loader;
    }

    /** A rounded tag background in the category's colour. */
    public static Drawable makeCategoryDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // 4 dp, using the system display density.
        drawable.setCornerRadius(4 * Resources.getSystem().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }

    public enum SFDinType {
        MEDIUM, BOLD
    }

    /** The digits font: medium or bold. */
    public static void setSFDinTestStyle(TextView view, SFDinType type) {
        view.setTypeface(Typeface.create("sans-serif-medium",
                type == SFDinType.BOLD ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so this is the full line height from the top of the ascent to the
        // bottom of the descent.
        return fm.descent - fm.ascent;
    }

    // ---------------------------------------------------------------- bars

    public static int getStatusHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no status_bar_height resource.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Reads the theme's action bar height once; later calls return the stored value. */
    public static int initActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Each call resolves the attribute again and overwrites the stored value; when the theme
        // lacks actionBarSize, the previous value (0 at first) is kept.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            sActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return sActionBarHeight;
    }

    public static int getActionBarHeight() {
        // Resolved lazily from the application theme while still 0; a theme without the attribute
        // leaves 0, and the lookup is tried again on every call.
        if (sActionBarHeight == 0 && Abase.getContext() != null) {
            initActionBarHeight(Abase.getContext());
        }
        return sActionBarHeight;
    }

    public static int getSplitActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.split_action_bar_height);
    }

    /** Height of the action bar alone. */
    public static int getTitleHeight(Activity activity) {
        // The activity's theme is used only while no height is stored; after that the stored
        // height wins, whichever theme it came from.
        return sActionBarHeight == 0 ? initActionBarHeight(activity) : sActionBarHeight;
    }

    /** Height of status bar and action bar: the space that content under a translucent bar leaves free. */
    public static int getFakeTitleHeight(Activity activity) {
        // Example: a 24 px status bar and a 56 px action bar leave 80 px.
        return getStatusHeight(activity) + getTitleHeight(activity);
    }

    /** Status bar, action bar and its tab bar. */
    public static int getTitleWithStackedBarHeight(Activity activity) {
        // Adds the stacked tab bar dimension to that sum.
        return getFakeTitleHeight(activity) + activity.getResources().getDimensionPixelSize(R.dimen.stacked_tab_bar_height);
    }

    public static int getTitleWithStackedBarHeightFaked(Activity activity) {
        return getTitleWithStackedBarHeight(activity);
    }

    // ---------------------------------------------------------------- screens and dialogs

    public static Fragment startFragmentReplace(FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass,
                                                android.os.Bundle args, String tag, boolean addToBackStack) {
        // Instantiated through the application context; the fragment class needs a public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(Abase.getContext(), fragmentClass.getName(), args);
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, tag);
        // only a fragment that covers another goes on the back stack: Back from the first leaves the screen
        if (addToBackStack && fm.findFragmentById(containerId) != null) {
            ft.addToBackStack(tag);
        }
        // Allowed after the activity has saved its state, where commit() would throw, but the
        // transaction can then be lost on restore. The commit runs later, so the returned fragment
        // is not attached yet.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public static Fragment startFragmentInStack(FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass,
                                                android.os.Bundle args, String tag) {
        return startFragmentReplace(fm, containerId, fragmentClass, args, tag, true);
    }

    public static void startAccountCenterActivity(Activity activity) {
        // A device without the account center only logs the failure.
        Intent intent = new Intent("com.meizu.account.ACCOUNTCENTER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.w("no account center");
        }
    }

    public static void startSetting(Context context) {
        startSettings(context, Settings.ACTION_SETTINGS);
    }

    public static void startWifiSetting(Context context) {
        startSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The ActivityNotFoundException for a missing settings screen is logged, not thrown.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.w("no settings for " + action);
        }
    }

    public static void showNetworkNotAvailable(Activity activity) {
        showNetworkNotAvailable(activity, null);
    }

    /** Offers to open the network settings. */
    public static void showNetworkNotAvailable(final Activity activity, DialogInterface.OnDismissListener listener) {
        // A missing or finishing activity gets no dialog, and the listener is then never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.network_not_available_tip)
                .setPositiveButton(R.string.setup_network_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSetting(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // listener may be null; it runs on any dismissal, including after the settings screen is
        // opened.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /** A list of actions, each drawn in its own colour; choosing one runs its Runnable. */
    public static void showListPopupDialog(Activity activity, final ColorStateList[] colors, CharSequence[] contents,
                                           final List<Runnable> actions) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_list_item_1, contents) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Fewer colours than rows, or a null entry, leaves that row in the default text
                // colour.
                if (colors != null && position < colors.length && colors[position] != null) {
                    view.setTextColor(colors[position]);
                }
                return view;
            }
        };
        new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows with no matching action just close the dialog.
                if (actions != null && which < actions.size() && actions.get(which) != null) {
                    actions.get(which).run();
                }
            }
        }).show();
    }

    /** Styles an empty store page for the network state and makes it (and its link row) clickable. */
    public static void setupEmptyView(Context context, NetworkManager.NetworkType networkType, EBEmptyView emptyView,
                                      View.OnClickListener listener) {
        int color = context.getResources().getColor(R.color.text_color_black_40);
        emptyView.showEBookStyle();
        // Any type other than NONE is shown as a network error.
        if (networkType == NetworkManager.NetworkType.NONE) {
            emptyView.setInfoPic(context.getResources().getDrawable(R.drawable.no_network));
            emptyView.setMessage(context.getString(R.string.click_to_set_net), color);
        } else {
            emptyView.setInfoPic(context.getResources().getDrawable(R.drawable.network_exception));
            emptyView.setMessage(context.getString(R.string.network_exception), color);
        }
        emptyView.showLine(true, color);
        emptyView.setOnClickListener(listener);
        // The link row gets the listener too, so taps on it reach the same handler.
        emptyView.findViewById(R.id.line_layout).setOnClickListener(listener);
    }


    // ---------------------------------------------------------------- server time, prices, purchases

    /** Asks the server for its time (ms); -1 when there is no answer. Blocks, so not on the main thread. */
    public static long getStantartTime(HttpClientManager httpClient) {
        // A one-element array, so the anonymous handler can write the result.
        final long[] result = {-1};
        // The sync client runs the request and its handler on this thread before post returns, so
        // result[0] is settled when it is read.
        httpClient.getSyncClient().post(ServerApi.StantartTime.getUrl(), new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ServerApi.StantartTime.Value value = getUnderscoreGson().fromJson(responseString, ServerApi.StantartTime.Value.class);
                // Only code 200 is accepted; any other code leaves -1.
                if (value != null && value.code == 200) {
                    result[0] = value.value;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.w("standard time failed: " + statusCode);
            }
        });
        return result[0];
    }

    /** The store label of a book: free, special offer, full-cut or normal. */
    public static BaseFlowItem.Status getBookStatus(ServerApi.Book book) {
        // Seconds from the server-corrected clock, compared with the book's second-based windows.
        // The bounds are strict, so a window is inactive at its exact start and end second.
        long now = getCurrentTime(Abase.getContext()) / 1000;
        // Checked in priority order: a free window wins over a special offer, which wins over a
        // full-cut, and only one label is returned.
        if (book.freeType == ServerApi.Book.FREE_LIMIT && book.limitTimeBegin < now && now < book.limitTimeEnd) {
            return BaseFlowItem.Status.FREE;
        } else if (book.specialType != 0 && book.specialTimeBegin < now && now < book.specialTimeEnd) {
            return BaseFlowItem.Status.SPECIAL;
        } else if (book.fullcutStartTime < now && now < book.fullcutEndTime) {
            return BaseFlowItem.Status.FULLCUT;
        }
        return BaseFlowItem.Status.NORMAL;
    }

    /** The price before the offer: the whole-book price, or the price per thousand words. */
    public static String getOldPrice(ServerApi.Book book, Context context) {
        if (book.payType == ServerApi.Book.PAY_TYPE_BY_BOOK) {
            return context.getString(R.string.price_yuan, formatPrice(book.originalTotalPrice));
        }
        // Per-word pricing shows wordPrice per thousand words: 5 fen gives 0.05.
        return context.getString(R.string.price_per_thousand_words, formatPrice(book.wordPrice));
    }

    /** The price now: free, the special offer, or the current price. */
    public static String getNewPrice(ServerApi.Book book, Context context) {
        // A current price of 0 shows as free even when a special offer is set.
        if (book.currentTotalPrice == 0) {
            return context.getString(R.string.free);
        }
        if (book.specialType == ServerApi.Book.SPECIAL_DISCOUNT) {
            // Here specialOffer is a percentage: 2000 fen at 80 gives 1600, shown as 16. Integer
            // division drops fractions of a fen, so 999 at 85 gives 849.
            return context.getString(R.string.price_yuan, formatPrice(book.originalTotalPrice * book.specialOffer / 100));
        } else if (book.specialType == ServerApi.Book.SPECIAL_UNIFORM_PRICE) {
            // Here specialOffer is the price itself, in fen.
            return context.getString(R.string.price_yuan, formatPrice(book.specialOffer));
        }
        return context.getString(R.string.price_yuan, formatPrice(book.currentTotalPrice));
    }

    /**
     * A book whose tip asks for a newer version of this program can't be opened here: the tip is
     * shown and false returned.
     */
    public static boolean checkCPIsOk(ServerApi.BookTip tip, Activity activity) {
        // No tip, or a minimum version not above this one, lets the book open.
        if (tip == null || tip.min_version_code <= getApplicaVersionCode(activity)) {
            return true;
        }
        // false is returned even when no dialog can be shown.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(TextUtils.isEmpty(tip.message) ? activity.getString(R.string.need_newer_version) : tip.message)
                    .setPositiveButton(R.string.i_know, null)
                    .show();
        }
        return false;
    }

    /** Reports a points award (e.g. type 1 after a purchase) to the server; the answer is shown as a toast. */
    public static void addPoint(final Context context, final Handler handler, HttpClientManager httpClient,
                                int type, String status) {
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(type));
        params.put("status", status);
        // Signed with the user id as well, so setUserId must have run first.
        params.put("sign", signUserParams(type, status));
        httpClient.getUserAsyncClient().post(ServerApi.makeOauthUrl(ServerApi.PATH_POINT_INCR), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // The answer is parsed with the standard-time value class, and only its
                        // message is used.
                        final ServerApi.StantartTime.Value result = getUnderscoreGson().fromJson(responseString, ServerApi.StantartTime.Value.class);
                        if (result != null && !TextUtils.isEmpty(result.message) && handler != null) {
                            // The toast goes through the caller's handler, so it runs on that
                            // handler's thread; without a handler no toast appears.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtils.w("add point failed: " + statusCode);
                    }
                });
    }

    /** A purchase finishes the campaign task that asked for it. */
    public static void finishBuyBookTask(Activity activity) {
        // Only a pending buy-book task is finished; the whole campaign state is then reset to
        // none, so the task finishes once.
        if (sActionType == TASK_BUY_BOOK) {
            com.meizu.compaign.task.CompaignTaskManager.finishTask(activity, sCompaignType, sCompaignParam);
            setCompaignParam(null);
            setCompaignType(-1);
            setActionType(-1);
        }
    }

    // ---------------------------------------------------------------- dialogs in the reader's colours

    /** One button; onOk runs on the button, onCancel when the dialog is cancelled. */
    public static void showSingleButtonAlertDialog(Context activity, Runnable onOk, Runnable onCancel, String message,
                                                   ColorProfile colorProfile, String buttonText) {
        // cancelable true: Back or a tap outside cancels the dialog and runs onCancel.
        showSingleButtonAlertDialog(activity, onOk, onCancel, message, colorProfile, buttonText, true);
    }

    public static void showSingleButtonAlertDialog(Context activity, final Runnable onOk, final Runnable onCancel, String message,
                                                   ColorProfile colorProfile, String buttonText, boolean cancelable) {
        // Accepts any Context, but only an Activity is checked for finishing.
        if (activity == null || (activity instanceof Activity && ((Activity) activity).isFinishing())) {
            return;
        }
        // The button dismisses without calling onCancel, and onCancel runs only on a cancel, which
        // never happens when cancelable is false. A null buttonText shows the ok string.
        new AlertDialog.Builder(activity, dialogTheme(colorProfile))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText != null ? buttonText : activity.getString(R.string.ok), runOnClick(onOk))
                .setOnCancelListener(runOnCancel(onCancel))
                .show();
    }

    /** Two buttons: ok runs onOk, cancel (or cancelling the dialog) runs onCancel. */
    public static void showDoubleButtonAlertDialog(Activity activity, Runnable onOk, Runnable onCancel, String message,
                                                   String title, int okText, int cancelText, ColorProfile colorProfile,
                                                   boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The negative button calls onCancel directly, and a cancel calls it too. Closing by a
        // button is a dismissal, not a cancel, so each closing runs only one of the two.
        new AlertDialog.Builder(activity, dialogTheme(colorProfile))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, runOnClick(onOk))
                .setNegativeButton(cancelText, runOnClick(onCancel))
                .setOnCancelListener(runOnCancel(onCancel))
                .show();
    }

    /** Asks the user to confirm: ok runs onOk, cancel or back runs onCancel. */
    public static void confirmAction(Activity activity, Runnable onOk, Runnable onCancel, String message,
                                     int okText, int cancelText, ColorProfile colorProfile) {
        // No title, and always cancelable.
        showDoubleButtonAlertDialog(activity, onOk, onCancel, message, null, okText, cancelText, colorProfile, true);
    }

    /** Night reading gets the dark dialog theme. */
    private static int dialogTheme(ColorProfile colorProfile) {
        // A null profile, or any theme other than night, gives the light dialog.
        return colorProfile != null && ColorProfile.ThemeType.NIGHT == colorProfile.getThemeType()
                ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    private static DialogInterface.OnClickListener runOnClick(final Runnable r) {
        // A null runnable gives a null listener, so the button just closes the dialog.
        return r == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.run();
            }
        };
    }

    private static DialogInterface.OnCancelListener runOnCancel(final Runnable r) {
        return r == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                r.run();
            }
        };
    }

    // ---------------------------------------------------------------- shelf, notes, update pushes

    /** The shelf record as the server's shelf-add report (JSON). */
    public static String convertBookShelfRecord(Context context, BookshelfRecord record) {
        // Reports only this one record, under its own uid.
        return BookShelfManager.getReportShelfBooks(context, record.uid, Collections.singletonList(record));
    }

    /** A finished cover download: the image replaces the shelf record's cover, a failed one is dropped. */
    public static void onCoverDownloadFinish(DownloadManager.TaskState state, long bookId, String uid, String tempPath) {
        File temp = new File(tempPath);
        // A zero-length file counts as a failure and is deleted.
        if (state == DownloadManager.TaskState.SUCCEEDED && temp.length() > 0) {
            File cover = new File(BookShelfManager.getCoverFilePathAndDeleteOldFile(bookId));
            // The record is updated only when the rename succeeds; a failed rename leaves the
            // temporary file where it is.
            if (temp.renameTo(cover)) {
                // Looked up by book and user; if that user has no record for the book, the file is
                // moved but no record changes.
                BookshelfRecord record = BookshelfRecord.loadUserBook(bookId, uid);
                if (record != null) {
                    record.image = cover.getAbsolutePath();
                    record.save();
                }
            }
        } else {
            temp.delete();
        }
    }

    /** The shelf as the bookshelf page last read it, shown at once when the page is made again. */
    public static List<BookshelfRecord> sBookShelfRecords;

    /** Drops the shelf kept in memory (on memory pressure); the page reads it again. */
    public static void clearBookShelfRecords() {
        sBookShelfRecords = null;
    }

    public static void updateBookUpdatePushStatus(long userId, long bookId, boolean accept) {
        // One row per user and book, updated if present and created otherwise; isChecked true
        // means update notifications are wanted.
        BookUpdateNotification notification = BookUpdateNotification.getBookStatus(userId, bookId);
        if (notification == null) {
            notification = new BookUpdateNotification();
            notification.userId = userId;
            notification.bookId = bookId;
        }
        notification.isChecked = accept;
        notification.save();
    }

    /** Books whose update notifications the user turned off. */
    public static List<Long> getUnacceptedBookIdList(Context context, long userId) {
        List<Long> ids = new ArrayList<>();
        // Rows whose notifications are off, as returned by getUncheckedBookIdList.
        for (BookUpdateNotification n : BookUpdateNotification.getUncheckedBookIdList(userId)) {
            ids.add(n.bookId);
        }
        return ids;
    }

    /** Serial books on the user's shelf whose update notifications are on. */
    public static List<Long> getAcceptedBookIdList(Context context, long userId) {
        List<Long> ids = new ArrayList<>();
        List<Long> off = getUnacceptedBookIdList(context, userId);
        // Records with book_type 0 and on_shelf 1 for this user's uid as text; books in the off
        // list are dropped. off is a List, so each record costs a linear scan.
        for (BookshelfRecord record : new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(0))
                .and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.uid.eq(String.valueOf(userId))).queryList()) {
            if (!off.contains(record.bookId)) {
                ids.add(record.bookId);
            }
        }
        return ids;
    }

    /** A stored note as the thought shown in thought lists. */
    public static BookThought convertBookNote(BookThoughtData data) {
        BookThought thought = new BookThought();
        thought.id = data.noteId;
        thought.bookId = data.bookId;
        thought.bookTitle = data.bookTitle;
        thought.chapterId = data.chapterId;
        thought.chapterName = data.chapterName;
        thought.startParagraph = data.startParagraph;
        thought.startElement = data.startElement;
        thought.startChar = data.startChar;
        thought.endParagraph = data.endParagraph;
        thought.endElement = data.endElement;
        thought.endChar = data.endChar;
        thought.originalText = data.originalText;
        thought.content = data.note;
        // createTime is divided by 1000 while lastUpdateTime is copied unchanged; the int casts
        // cut off any higher bits.
        thought.createTime = (int) (data.createTime / 1000);
        thought.updateTime = (int) data.lastUpdateTime;
        thought.fileId = data.fileId;
        thought.fileIndex = data.indexInBook;
        thought.isPrivate = data.isPrivate;
        return thought;
    }

    /** Where a note starts in its chapter. */
    public static ZLTextPosition resetCurrentPageByBookNote(BookThoughtData note) {
        // The note's start as paragraph, element and character; a null note gives null.
        return note == null ? null : new ZLTextFixedPosition(note.startParagraph, note.startElement, note.startChar);
    }

    public static void reportDownloadEvent(ServerApi.BookDetail.Value detail, ContextParam param) {
        StatsUtils.downloadBook(detail.id, detail.rootCategoryId, detail.category, param);
    }

    /** The book's mark (exclusive, first published) as a corner of its cover; other books show none. */
    public static void setWaterMark(ServerApi.Book book, ImageView cover) {
        // Other views and a null book are left untouched, keeping any earlier mark.
        if (!(cover instanceof ShapedImageView) || book == null) {
            return;
        }
        ShapedImageView view = (ShapedImageView) cover;
        if (book.mark == ServerApi.Book.MARK_EXCLUSIVE) {
            view.setWaterMarkDrawable(R.drawable.water_mark_exclusive);
            view.setShowWaterMark(true);
        } else if (book.mark == ServerApi.Book.MARK_INITIAL) {
            view.setWaterMarkDrawable(R.drawable.water_mark_initial);
            view.setShowWaterMark(true);
        } else {
            view.setShowWaterMark(false);
        }
        // Redraws so a reused cover shows the new mark at once.
        view.invalidate();
    }

    // ---------------------------------------------------------------- share and leak watching

    /** Weibo share API of the share screen; kept here so the callback activity can answer it. */
    public static IWeiboShareAPI mWeiboShareAPI;

    /** Lets LeakCanary watch an object that should be garbage soon (a destroyed screen). */
    public static void watch(Context context, Object object) {
        // Watching happens only for an EBookApplication with a RefWatcher; otherwise, including
        // for a null context, nothing happens.
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof EBookApplication) {
            RefWatcher watcher = ((EBookApplication) app).getRefWatcher();
            if (watcher != null) {
                watcher.watch(object);
            }
        }
    }
}
