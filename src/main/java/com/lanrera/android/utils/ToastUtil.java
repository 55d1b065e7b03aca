/*
 * Every show and cancel is posted onto one main-looper handler, and the single static current
 * toast is replaced or cleared inside those posted runnables. current is therefore read and
 * written only on the main thread, in the order the calls were posted.
 */
package com.lanrera.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts from any thread; a new toast replaces the one showing.
 */
public final class ToastUtil {
    /**
     * The handler is bound to the main looper, so the runnables run on the UI thread whichever
     * thread calls in.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtil() {
    }

    private static void post(CharSequence text, int duration, int iconRes) {
        MAIN.post(() -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(AppUtils.getContext(), text, duration);
            // A non-zero iconRes only moves the toast to the screen centre; 0 keeps the default
            // position.
            if (iconRes != 0) {
                current.setGravity(Gravity.CENTER, 0, 0);
            }
            current.show();
        });
    }

    public static void showShort(String text) {
        post(text, Toast.LENGTH_SHORT, 0);
    }

    public static void showShort(int resId) {
        // The resource id is resolved to text on the calling thread, before the post.
        showShort(AppUtils.getString(resId));
    }

    public static void showLong(String text) {
        post(text, Toast.LENGTH_LONG, 0);
    }

    public static void showLong(int resId) {
        showLong(AppUtils.getString(resId));
    }

    /** A centred toast that goes with an icon (success, failure). */
    public static void show(String text, int iconRes) {
        post(text, Toast.LENGTH_SHORT, iconRes);
    }

    public static void cancelToast() {
        MAIN.post(() -> {
            if (current != null) {
                current.cancel();
                // Nulling it means the next post has no toast to cancel.
                current = null;
            }
        });
    }
}
