package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.PreferenceUtil;

/**
 * How the reader is joined to the rest of this build. In SDK mode (BuildFlags.IS_SDK: the reader
 * inside another app) starts and jumps go out as lanrera:// links to the full app ("sdk" for the
 * catalog jump, "sdk_bill_free_read" for the purchase bar's free read); lanrera:// links for other
 * hosts go to the e-book app, which must be installed, or this app would get them back.
 */
public final class ReaderConfig {
    private static final String EBOOK_PACKAGE = "com.meizu.media.ebook";
    /** Chapter switches after which the purchase layout goes back to its orientation default. */
    private static final int LAYOUT_SWITCH_CHAPTERS = 5;
    /** A second SDK start within this time of the last one is dropped (double taps). */
    private static final long START_INTERVAL_MS = 1000;

    private static boolean sdkStarting;
    private static long lastStartTime;
    private static int chapterSwitches;

    private ReaderConfig() {
    }

    public static boolean isSdkMode() {
        return BuildFlags.IS_SDK;
    }

    public static boolean shouldBlockStart(Context context) {
        long now = SystemClock.elapsedRealtime();
        boolean blocked = sdkStarting && now - lastStartTime < START_INTERVAL_MS;
        sdkStarting = true;
        lastStartTime = now;
        return blocked;
    }

    public static void clearSdkState() {
        sdkStarting = false;
    }

    public static Uri buildReaderUri(long bookId, long chapterId, int paraIdx, int elementIndex, int charIndex, int source) {
        return readerUri(bookId, chapterId, paraIdx, elementIndex, charIndex, source).build();
    }

    public static Uri buildChapterUri(long bookId, long chapterId, int paraIdx, int elementIndex, int charIndex, int source) {
        return readerUri(bookId, chapterId, paraIdx, elementIndex, charIndex, source).appendQueryParameter("type", "sdk").build();
    }

    public static Uri buildBillUri(long bookId, long chapterId, int paraIdx, int elementIndex, int charIndex, int source) {
        return readerUri(bookId, chapterId, paraIdx, elementIndex, charIndex, source)
                .appendQueryParameter("type", "sdk_bill_free_read").build();
    }

    private static Uri.Builder readerUri(long bookId, long chapterId, int paraIdx, int elementIndex, int charIndex, int source) {
        return link(AppUtils.getContext().getPackageName(), "/reader")
                .appendQueryParameter("bookId", String.valueOf(bookId))
                .appendQueryParameter("chapterId", String.valueOf(chapterId))
                .appendQueryParameter("paraIdx", String.valueOf(paraIdx))
                .appendQueryParameter("elementIndex", String.valueOf(elementIndex))
                .appendQueryParameter("charIndex", String.valueOf(charIndex))
                .appendQueryParameter("source", String.valueOf(source));
    }

    /** Jumps out of the reader to the full app exist only in SDK mode. */
    public static boolean isJumpBlocked(Activity activity) {
        return !isSdkMode() || activity == null || activity.isFinishing();
    }

    /** The purchase bar's free read is the SDK host's offer; its info comes from the server. */
    public static boolean isFreeReadEnabled() {
        return isSdkMode();
    }

    public static boolean isFreeReadAvailable() {
        return NetworkManager.getInstance().isNetWorkConnected();
    }

    public static void countChapterSwitch() {
        chapterSwitches++;
    }

    public static boolean shouldSwitchLayout() {
        return chapterSwitches >= LAYOUT_SWITCH_CHAPTERS;
    }

    public static void resetChapterSwitch() {
        chapterSwitches = 0;
    }

    public static boolean shouldSkipExternalRoute(Context context) {
        return isSdkMode() || !PackageUtil.checkInstall(context, EBOOK_PACKAGE);
    }

    /** Debug builds: the timed jump from the main screen to a link of the e-book app (debug settings). */
    public static boolean isJumpEnabled() {
        return PreferenceUtil.getBoolean("debug_ebook_jump", false);
    }

    public static int getJumpDelaySeconds() {
        return PreferenceUtil.getInt("debug_ebook_jump_delay", 0);
    }

    public static Uri getJumpUri() {
        return link(EBOOK_PACKAGE, "/bookshelf").build();
    }

    /** A lanrera:// link as Router2 builds them. */
    private static Uri.Builder link(String host, String path) {
        return new Uri.Builder().scheme("lanrera").authority(host).path(path);
    }
}
