package com.lanrera.zxbook.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a device does: the Application named in the manifest (Robolectric has created
 * it), the content server on this machine, then the launcher activity;
 * it follows each activity the program starts to its first real screen, accepting the first-start
 * agreement as a user would, writes a PNG of each screen under target/screens/ and says what it did.
 */
public final class ProgramStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File screenDir = new File("target/screens");

    /**
     * Starts the device's clock: the program's SystemClock (which Handler delays, Scroller and animations read; its
     * System.currentTimeMillis() is the host's own) at the real time, and frames only when the clock comes to them
     * (Robolectric's own frames each move the clock 15 ms ahead), a millisecond after they are asked for, so a
     * window's first frame comes as soon as on a device (a fast answer may still come before it).
     */
    public ProgramStart() throws IOException {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(1));
        ZxServer server = ZxServer.start();
        say("content server on " + server.baseUrl());
        say("application " + app.getClass().getName() + " created");
    }

    /**
     * The screens of every start of this test run that are not yet closed: the last is shown, the ones below are paused,
     * and stopped once an opaque screen covers them (a translucent or floating one leaves them visible).
     */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();
    private static final java.util.Set<ActivityController<? extends Activity>> PAUSED = new java.util.HashSet<>();
    private static final java.util.Set<ActivityController<? extends Activity>> STOPPED = new java.util.HashSet<>();

    /** Ends the screens the starts of a test reached, newest first, as leaving the program does (call it after each test). */
    public static void closeAll() {
        leaveInTime();
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            end(OPEN.get(i));
        }
        OPEN.clear();
    }

    /** Ends a screen that finished itself, as the system does once the screen below is back. */
    public static void close(Activity finished) {
        leaveInTime();
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (OPEN.get(i).get() == finished) {
                end(OPEN.remove(i));
            }
        }
    }

    /**
     * A screen takes a window's transition to leave (here half a second), in which what animates on the screens
     * runs to its end (a list's item that changed), as on a device, before it is destroyed.
     */
    private static void leaveInTime() {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            pass(15);
            runMainLooper();
        }
    }

    /** Pauses and stops a screen if not yet, and destroys it. */
    private static void end(ActivityController<? extends Activity> screen) {
        if (!PAUSED.remove(screen)) {
            screen.pause();
        }
        if (!STOPPED.remove(screen)) {
            screen.stop();
        }
        screen.destroy();
    }

    /** The newest open screen of this class that a start reached (the one a later screen returns its result to). */
    public static Activity opened(Class<? extends Activity> type) {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (type.isInstance(OPEN.get(i).get())) {
                return OPEN.get(i).get();
            }
        }
        return null;
    }

    /** Starts the MAIN/LAUNCHER activity and follows the program; returns the last screen reached. */
    public Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        launcher.setClassName(app, found.get(0).activityInfo.name);
        return follow(launcher);
    }

    /** The launcher goes on when its ad answers, from a background thread: give it that time (10 s at most). */
    private static void awaitLeaving(Activity activity) {
        long end = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            pass(20);
            idle();
        }
    }

    /** Starts the activity of this intent (as the system would resolve it) and follows what it starts. */
    public Activity follow(Intent intent) {
        Activity last = null;
        while (intent != null) {
            last = start(intent);
            if (isLauncher(last)) {
                awaitLeaving(last);
            }
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(last).getNextStartedActivity();
            }
        }
        return last;
    }

    private Activity start(Intent intent) {
        String name = resolve(intent);
        say("start " + name + describe(intent));
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(target(name)).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = shown();
        if (below != null && PAUSED.add(below)) {
            below.pause();
        }
        controller.setup();
        runMainLooper();
        Dialog agreement = ShadowDialog.getLatestDialog();
        View agree = agreement == null ? null
                : agreement.findViewById(app.getResources().getIdentifier("tv_ok", "id", app.getPackageName()));
        if (agreement != null && agreement.isShowing() && agree != null) {
            screenshot(agreement.getWindow().getDecorView(), "Agreement");
            say("  the agreement: agree");
            agree.performClick();
            runMainLooper();
        }
        controller.visible();
        runMainLooper();
        Activity activity = controller.get();
        if (!seeThrough(activity)) {
            for (ActivityController<? extends Activity> screen : PAUSED) {
                if (STOPPED.add(screen)) {
                    screen.stop();
                }
            }
        }
        OPEN.add(controller);
        if (activity.isFinishing()) {
            say("  " + activity.getClass().getSimpleName() + " finished itself");
        } else {
            screenshot(activity);
        }
        return activity;
    }

    private boolean isLauncher(Activity activity) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /** The activity class that starts for this name: the class itself, or the targetActivity of an {@code <activity-alias>}. */
    private String target(String name) throws PackageManager.NameNotFoundException {
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
        return info.targetActivity != null ? info.targetActivity : name;
    }

    /** The activity an intent reaches: its component, else the manifest's match for its action/data. */
    private String resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("nothing in the manifest handles " + intent);
        }
        intent.setClassName(app, info.activityInfo.name);
        return info.activityInfo.name;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getAction() != null) {
            sb.append(" for ").append(intent.getAction());
        }
        if (intent.getData() != null) {
            sb.append(" ").append(intent.getData());
        }
        return sb.toString();
    }

    /**
     * Runs what the main thread has queued and what is due by the wall clock's now; then, as the system does,
     * pauses and stops the screens that finished (Back, or their own finish()) and resumes the one below them,
     * restarting it first if it was stopped, and the stopped ones that a see-through top shows.
     */
    public static void idle() {
        runMainLooper();
        for (ActivityController<? extends Activity> screen : OPEN) {
            if (screen.get().isFinishing()) {
                if (PAUSED.add(screen)) {
                    screen.pause();
                }
                if (STOPPED.add(screen)) {
                    screen.stop();
                }
            }
        }
        ActivityController<? extends Activity> top = shown();
        if (top != null && PAUSED.remove(top)) {
            say("  back to " + top.get().getClass().getSimpleName());
            for (int i = OPEN.indexOf(top); i >= 0; i--) { // the top one and those a see-through top shows
                ActivityController<? extends Activity> screen = OPEN.get(i);
                if (screen.get().isFinishing()) {
                    continue;
                }
                if (STOPPED.remove(screen)) {
                    screen.restart();
                }
                if (!seeThrough(screen.get())) {
                    break;
                }
            }
            top.resume();
            runMainLooper();
        }
    }

    /** A translucent or floating window leaves the screen below it visible, so that one is not stopped. */
    private static boolean seeThrough(Activity activity) {
        android.content.res.TypedArray window = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            return window.getBoolean(0, false) || window.getBoolean(1, false);
        } finally {
            window.recycle();
        }
    }

    /** The screen the user sees: the newest one of this test's program that is not finishing. */
    private static ActivityController<? extends Activity> shown() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (!OPEN.get(i).get().isFinishing() && OPEN.get(i).get().getApplication() == RuntimeEnvironment.getApplication()) {
                return OPEN.get(i);
            }
        }
        return null;
    }

    /**
     * Brings the program's clock up to the wall clock, as a device's runs (never back: a test's step that stands for a
     * user's waiting ran it ahead), and runs what the main thread has due by then; a window that asked to be laid out
     * or drawn gets its next frame, which comes when the real time does (until then the frame's barrier holds the main
     * thread's other messages, as on a device).
     */
    private static void runMainLooper() {
        for (int frame = 0; ; frame++) {
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            shadowOf(Looper.getMainLooper()).idle();
            if (frame == 60 || !traversalScheduled()) {
                return;
            }
            awaitFrame();
        }
    }

    /** A window waits for its next frame to be laid out or drawn (a new one, not yet attached, for its first). */
    private static boolean traversalScheduled() {
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getParent() instanceof android.view.ViewRootImpl && ((android.view.ViewRootImpl) window.getParent()).mTraversalScheduled) {
                return true;
            }
        }
        return false;
    }

    /** Waits the real time until the next frame is due. */
    private static void awaitFrame() {
        pass(ShadowChoreographer.getNextVsyncTimeNanos() / 1_000_000 + 1 - System.currentTimeMillis());
    }

    /**
     * Lets real time pass with the program's clock keeping pace, as a device's does while its main thread waits: what
     * the workers post meanwhile bears the time they post it, and a frame falls due in its place among them.
     */
    private static void pass(long millis) {
        try {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                Thread.sleep(1);
                android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (a minute at most): the screens load on workers.
     * A display given is drawn each round, as a device draws frames (Robolectric draws none itself).
     */
    public static void until(View display, Callable<Boolean> condition) throws Exception {
        Bitmap frame = display == null ? null : Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        for (long end = System.currentTimeMillis() + 60_000; !condition.call() && System.currentTimeMillis() < end; ) {
            idle();
            if (display != null) {
                display.draw(new Canvas(frame));
            }
            pass(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** A finger's tap on the middle of the view where it is on the screen: its window gets the touch, so a covered view gets none. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * A finger's tap at a point of a window (the reader's page: where its zones are, not a view's middle); a user's taps
     * come apart by the double-tap timeout, so two in a row are no double tap.
     */
    public static void tap(View window, float x, float y) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Writes the activity's window as target/screens/NN-Name.png. */
    public File screenshot(Activity activity) {
        return screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    /** Writes a view as target/screens/NN-name.png. */
    public File screenshot(View root, String name) {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screenDir.mkdirs();
        File file = new File(screenDir, String.format("%02d-%s.png", screenshotCount++, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        say("  screen " + file.getPath());
        return file;
    }

    private static int screenshotCount;

    public static void say(String line) {
        System.out.println("[start] " + line);
    }
}
