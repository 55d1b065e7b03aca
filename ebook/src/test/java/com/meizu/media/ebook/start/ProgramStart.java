package com.meizu.media.ebook.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubs.ebookserver.EbookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a device does: the Application named in the manifest (Robolectric has created
 * it), the content server on this machine, the services the screens bind, then the launcher activity;
 * it follows each activity the program starts to its first real screen, answering the first-start
 * network question with "allow" as a user would, writes a PNG of each screen under target/screens/ and
 * says what it did.
 */
public final class ProgramStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screens of this start, oldest first: the last is the one shown, the ones below are paused, and stopped
     * once an opaque screen covers them (a translucent or floating one leaves them visible).
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final java.util.Set<ActivityController<? extends Activity>> paused = new java.util.HashSet<>();
    private static final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private final File screenDir = new File("target/screens");

    /**
     * Runs a test with the content server started before Robolectric creates the Application, as
     * the server runs before the program on a device (OKHttpClientManager fixes its base URLs when
     * it is created), and with the device's clock at the real time: the program's packages are
     * instrumented, so their System.currentTimeMillis() is Robolectric's clock, which else starts at 100 ms.
     * Frames come only when the clock comes to them, at the real pace (Robolectric's own frames each move the clock
     * 15 ms ahead: a spinner ran it seconds ahead of the wall clock), a millisecond after they are asked for, so a
     * window's first frame comes as soon as on a device (a fast answer may still come before it).
     */
    public static final class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        private Sandbox sandbox;

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            this.sandbox = sandbox;
            sandbox.bootstrappedClass(EbookServer.class).getMethod("start").invoke(null);
            sandbox.bootstrappedClass(android.os.SystemClock.class).getMethod("setCurrentTimeMillis", long.class)
                    .invoke(null, System.currentTimeMillis());
            Class<?> choreographer = sandbox.bootstrappedClass(ShadowChoreographer.class);
            choreographer.getMethod("setPaused", boolean.class).invoke(null, true);
            choreographer.getMethod("setFrameDelay", java.time.Duration.class).invoke(null, java.time.Duration.ofMillis(1));
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        /**
         * The test's end is the program's end: Robolectric keeps static state for the next test, whose
         * program starts with a new default EventBus and a new reader engine, as a new process would
         * (else the screens of this start stay subscribed and answer the next test's events, and the
         * engine keeps this start's managers, e.g. its signed-in user). Its Rx threads end first, as with the
         * process: else a chapter download still under way calls the engine after it is cleared, and builds the
         * next test's engine on a thread without a Looper.
         */
        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            try {
                Class<?> schedulers = sandbox.bootstrappedClass(io.reactivex.schedulers.Schedulers.class);
                schedulers.getMethod("shutdown").invoke(null);
                for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                        && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Rx")); ) {
                    Thread.sleep(10);
                }
                schedulers.getMethod("start").invoke(null);
                clear(EventBus.class.getName(), "defaultInstance");
                clear("org.geometerplus.fbreader.fbreader.FBReaderApp", "ourInstance");
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            super.afterTest(method, bootstrappedMethod);
        }

        private void clear(String type, String field) throws ReflectiveOperationException {
            Field instance = sandbox.bootstrappedClass(Class.forName(type, false, getClass().getClassLoader())).getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * A device's SystemClock.sleep (registered in robolectric.properties): the thread waits the real time, and
     * the clock goes on at the real pace; Robolectric's moves the clock of every thread ahead by the time at once
     * (the HTTP library's 1.5 s between retries, on a worker).
     */
    @Implements(android.os.SystemClock.class)
    public static class DeviceSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public ProgramStart() throws IOException {
        screens.clear();
        paused.clear();
        stopped.clear();
        EbookServer server = EbookServer.start();
        say("content server on " + server.getBaseUrl());
        say("application " + app.getClass().getName() + " created");
        bindServicesOfManifest();
        playsOwnSounds();
    }

    /**
     * A device's media player plays the program's res/raw sounds; Robolectric's plays a data source only once given its
     * media (else MediaPlayer.create answers null). Each gets its file's length (8 kHz 16-bit mono WAV: 0.4 s, 0.6 s),
     * after which it completes on the main looper, at the clock's real pace.
     */
    private void playsOwnSounds() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + com.meizu.media.ebook.R.raw.audio_falied), new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + com.meizu.media.ebook.R.raw.audio_complete), new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    private final java.util.Map<String, Service> services = new java.util.HashMap<>();

    /** Hands the services the program started (a notification's action, say) to their running instances. */
    public void deliverStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            say("start service " + intent.getComponent().getClassName() + " for " + intent.getAction());
            services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 0);
        }
        idle();
    }

    /** Each service of the manifest answers bindService as the system would, with its own binder. */
    private void bindServicesOfManifest() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo service : info.services) {
                Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
                Intent intent = new Intent().setClassName(app, service.name);
                Service instance = Robolectric.buildService(type, intent).create().get();
                services.put(service.name, instance);
                IBinder binder = instance.onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, service.name), binder);
                say("service " + service.name + " ready to bind");
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    /** Starts the activity of this intent (as the system would resolve it) and follows what it starts. */
    public Activity follow(Intent intent) {
        Activity last = null;
        while (intent != null) {
            last = start(intent);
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
        ActivityController<? extends Activity> running = runningSingleTask(name);
        if (running != null) {
            say("  to the running " + running.get().getClass().getSimpleName() + " (singleTask): onNewIntent");
            for (ActivityController<? extends Activity> above : screens.subList(screens.indexOf(running) + 1, screens.size())) {
                above.get().finish(); // the task is cleared down to it
            }
            idle();
            running.newIntent(intent);
            idle();
            screenshot(running.get());
            return running.get();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(target(name)).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> below = shown();
        if (below != null) {
            below.pause();
        }
        controller.setup();
        runMainLooper();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        if (question != null && question.isShowing() && question.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            say("  the network question: allow");
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runMainLooper();
        }
        controller.visible();
        runMainLooper();
        if (below != null) {
            paused.add(below);
        }
        Activity activity = controller.get();
        if (!seeThrough(activity)) {
            for (ActivityController<? extends Activity> screen : paused) {
                if (stopped.add(screen)) {
                    screen.stop();
                }
            }
        }
        screens.add(controller);
        if (activity.isFinishing()) {
            say("  " + activity.getClass().getSimpleName() + " finished itself");
        } else {
            screenshot(activity);
        }
        return activity;
    }

    /**
     * The user signs in on the sign-in screen that the program asked for from this screen: types the
     * name, taps the button, and the sign-in screen's answer goes back to the screen that asked.
     */
    public Activity signIn(Activity asking, String name) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalStateException(asking.getClass().getSimpleName() + " asked for no sign-in");
        }
        shadowOf(app).getNextStartedActivity();
        Activity screen = start(asked.intent);
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        runMainLooper();
        say("  signed in as " + name);
        shadowOf(asking).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(); // the answer comes before the asking screen is back
        return asking;
    }

    /**
     * From the home screen's user icon to the user centre, where the user taps the account header and
     * signs in; the header's own action then asks for the account app's centre, which this host
     * doesn't have. Returns the user centre.
     */
    public Activity signInFromHome(Activity home, String name) throws InterruptedException {
        home.findViewById(home.getResources().getIdentifier("user_icon_area", "id", app.getPackageName())).performClick();
        Activity centre = follow(shadowOf(app).getNextStartedActivity());
        centre.findViewById(centre.getResources().getIdentifier("user_info_container", "id", app.getPackageName())).performClick();
        idle();
        signIn(centre, name);
        Intent accountCentre = null;
        for (int i = 0; i < 600 && accountCentre == null; i++) {
            idle();
            pass(50);
            accountCentre = shadowOf(app).getNextStartedActivity();
        }
        if (accountCentre == null || !"com.meizu.account.ACCOUNTCENTER".equals(accountCentre.getAction())) {
            throw new IllegalStateException("signing in as " + name + " did not get through: " + accountCentre);
        }
        return centre;
    }

    /** The live screen of a singleTask activity, which a device hands a new intent instead of starting it again. */
    private ActivityController<? extends Activity> runningSingleTask(String name) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
            for (ActivityController<? extends Activity> screen : screens) {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && screen.get().getClass().getName().equals(name)
                        && !screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    return screen;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return null;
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
     * stops the screens that finished (Back, or their own finish()) and restarts (if stopped) and resumes the one below
     * them.
     */
    public static void idle() {
        runMainLooper();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> finished = screens.remove(i);
                say("  " + finished.get().getClass().getSimpleName() + " finished: stopped");
                if (!paused.remove(finished)) {
                    finished.pause();
                }
                if (!stopped.remove(finished)) {
                    finished.stop();
                }
            }
        }
        ActivityController<? extends Activity> top = shown();
        if (top != null && paused.remove(top)) {
            say("  back to " + top.get().getClass().getSimpleName());
            for (int i = screens.indexOf(top); i >= 0; i--) { // the top one and those a see-through top shows
                if (stopped.remove(screens.get(i))) {
                    screens.get(i).restart();
                }
                if (!seeThrough(screens.get(i).get())) {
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

    /** The screen the user sees: the newest one that is not finishing. */
    private static ActivityController<? extends Activity> shown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /**
     * Brings the program's clock up to the wall clock, as a device's runs (never back: a test that held a press ran
     * it ahead), and runs what the main thread has due by then; a window that asked to be laid out or drawn gets
     * its next frame, which comes when the real time does (until then the frame's barrier holds the main thread's
     * other messages, as on a device). java.time's clock is the real one here, as the
     * program's packages (and these tests) read Robolectric's through System.currentTimeMillis().
     */
    private static void runMainLooper() {
        for (int frame = 0; ; frame++) {
            android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
            drawAtFrames();
            shadowOf(Looper.getMainLooper()).idle();
            if (frame == 60 || !traversalScheduled()) {
                return;
            }
            awaitFrame();
        }
    }

    /** The windows (each by its ViewRootImpl) drawn at their frames, with the bitmap each is drawn on. */
    private static final java.util.Map<android.view.ViewParent, Bitmap> drawn = new java.util.WeakHashMap<>();

    /**
     * A shown window is drawn at each of its frames, once laid out, as a device draws it (Robolectric's windows have no
     * surface to draw on), with the program's clock as its drawing time: a view's animation runs for its own duration
     * and ends, and its parent then clears it (a hidden view that still holds one is drawn and takes touches).
     */
    private static void drawAtFrames() {
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getParent() != null && !drawn.containsKey(window.getParent())) {
                drawn.put(window.getParent(), null);
                window.getViewTreeObserver().addOnPreDrawListener(() -> {
                    if (window.getVisibility() == View.VISIBLE && window.getWidth() > 0 && window.getHeight() > 0
                            && stopped.stream().noneMatch(screen -> screen.get().getWindow().peekDecorView() == window)) {
                        Bitmap frame = drawn.get(window.getParent());
                        if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                            drawn.put(window.getParent(), frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
                        }
                        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(window, "mAttachInfo"),
                                "mDrawingTime", android.os.SystemClock.uptimeMillis());
                        window.draw(new Canvas(frame));
                    }
                    return true;
                });
            }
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
        pass(ShadowChoreographer.getNextVsyncTimeNanos() / 1_000_000 + 1 - java.time.Instant.now().toEpochMilli());
    }

    /**
     * Lets real time pass with the program's clock keeping pace, as a device's does while its main thread waits: what
     * the workers post meanwhile bears the time they post it, and a frame falls due in its place among them.
     */
    private static void pass(long millis) {
        try {
            for (long end = java.time.Instant.now().toEpochMilli() + millis; java.time.Instant.now().toEpochMilli() < end; ) {
                Thread.sleep(1);
                android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread until the program's own result is there (a minute at most: a slow, shared machine).
     */
    public static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 1200; round++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
            pass(50);
        }
        throw new AssertionError(what);
    }

    /**
     * A finger's tap on the middle of the view, where it is on the screen: its window takes the touch, so a view
     * that another covers doesn't get it.
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Writes the activity's window as target/screens/NN-Name.png. */
    public File screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screenDir.mkdirs();
        File file = new File(screenDir, String.format("%02d-%s.png", screenshotCount++, activity.getClass().getSimpleName()));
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
