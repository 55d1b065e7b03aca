package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.ebookserver.EbookServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a screen of the program as its senders do, with the intent the manifest resolves, against the
 * content server on this machine, and reads what the screen shows once its loads have come back.
 */
public final class Screens {
    private Screens() {
    }

    static Activity open(Intent intent) throws IOException {
        EbookServer.start();
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, info.activityInfo.name);
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        OPEN.add(controller);
        Activity activity = controller.setup().get();
        settle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        if (question != null && question.isShowing() && question.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the first-start network question
        }
        settle();
        return activity;
    }

    /** Closes the screens a test opened, so that none of them hears the events of the next test. */
    static void closeAll() {
        settle();
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            OPEN.get(i).pause().stop().destroy();
        }
        OPEN.clear();
    }

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** Lets the loads of the screen reach the server and come back to the main thread. */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Fails unless the screen comes to show each of these texts; its loads run on workers (a minute of real time at
     * most, counted in rounds: this package is instrumented, so its clock is Robolectric's).
     */
    static void assertShows(Activity screen, String... wanted) {
        int rounds = 750;
        for (String w : wanted) {
            while (!texts(screen).contains("[" + w + "]") && rounds-- > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            assertTrue(w + " not in " + texts(screen), texts(screen).contains("[" + w + "]"));
        }
    }

    static Fragment shown(Activity activity) {
        int container = activity.getResources().getIdentifier("container", "id", activity.getPackageName());
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    /** The texts the window shows, each in brackets. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View window) {
        StringBuilder sb = new StringBuilder();
        collect(window, sb);
        return sb.toString();
    }

    /** Clicks the list row (or else the view) that shows this text, as a finger would. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not in " + texts(activity));
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        (row.getParent() instanceof android.support.v7.widget.RecyclerView ? row : view).performClick();
        settle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
