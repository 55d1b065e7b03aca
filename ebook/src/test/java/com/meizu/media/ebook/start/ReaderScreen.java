package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading screen as a user sees it: a book put on the shelf is opened from the bookshelf tab;
 * taps on its page, its menu buttons, and the words the page view draws.
 */
final class ReaderScreen {
    final ProgramStart start;
    final Activity activity;
    final View page;
    /** The home screen the reader was opened from (null when it was opened from outside). */
    Activity home;

    private ReaderScreen(ProgramStart start, Activity activity) {
        this.start = start;
        this.activity = activity;
        this.page = activity.findViewById(id(activity, "main_view"));
    }

    /** Puts the content server's book on the shelf (as the store's "add to shelf" keeps it), starts the program and opens it. */
    static ReaderScreen openShelfBook(ProgramStart start, long bookId, String name) throws Exception {
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getWritableDatabaseForTable(
                Class.forName("com.meizu.media.ebook.data.BookshelfRecord"))).getDatabase();
        ContentValues book = new ContentValues();
        book.put("uid", String.valueOf(Long.MAX_VALUE));
        book.put("book_id", bookId);
        book.put("book_name", name);
        book.put("book_type", 1);
        book.put("on_shelf", 1);
        book.put("favor_time", 1000L);
        db.insertOrThrow("bookshelf_record", null, book);

        return openFromShelf(start, new HomeScreen(start.launch()));
    }

    /** Taps the shelf's first book, once it is listed, and follows the reader it starts. */
    static ReaderScreen openFromShelf(ProgramStart start, HomeScreen home) throws InterruptedException {
        home.pager().setCurrentItem(0, false);
        ProgramStart.idle();
        waitUntil("a book on the shelf", () -> home.shelfList().findViewHolderForAdapterPosition(0) != null);
        home.shelfList().findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> shadowOf(home.activity).peekNextStartedActivity() != null);
        ReaderScreen reader = new ReaderScreen(start, start.follow(shadowOf(home.activity).getNextStartedActivity()));
        reader.home = home.activity;
        return reader;
    }

    /** Signs a user in with a local account, as the tests of the account screens do. */
    void signIn(String uid) {
        shadowOf(android.accounts.AccountManager.get(home)).addAccount(new android.accounts.Account(uid, "com.meizu.account"));
        assertTrue(((com.meizu.media.ebook.BaseActivity) home).getAuthorityManager().flymeAuthenticate("token-" + uid, true));
        ProgramStart.idle();
    }

    /** A long press on a word of the page. */
    void longPress(String word) {
        android.graphics.PointF at = where(word);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, at.x, at.y, 0));
        ProgramStart.idle();
    }

    /** Taps the entry of the selection's options popup that shows this string resource (after a long press). */
    void option(String stringName) throws Exception {
        java.lang.reflect.Field f = activity.getClass().getDeclaredField("optionPopup");
        f.setAccessible(true);
        android.widget.PopupWindow popup = (android.widget.PopupWindow) f.get(activity);
        waitUntil(() -> popup != null && popup.isShowing());
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView();
        String word = activity.getString(activity.getResources().getIdentifier(stringName, "string", activity.getPackageName()));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((android.widget.TextView) items.getChildAt(i)).getText().toString().equals(word)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    /** The reader that this screen started (a chapter picked in a list, a note jumped to). */
    static ReaderScreen follow(ProgramStart start, Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return new ReaderScreen(start, start.follow(shadowOf(from).getNextStartedActivity()));
    }

    static ReaderScreen of(ProgramStart start, Activity reader) {
        return new ReaderScreen(start, reader);
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Whether the page view draws this text (the engine draws word by word, so spaces don't count). */
    boolean shows(String text) {
        return words(page).contains(text.replaceAll("\\s", ""));
    }

    /** The words a view draws, without spaces. */
    static String words(View view) {
        StringBuilder words = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                words.append(text, index, count);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                words.append(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                words.append(text, start, end);
            }
        });
        return words.toString().replaceAll("\\s", "");
    }

    /** Where the page view draws a word (its start), or null. */
    android.graphics.PointF where(String word) {
        android.graphics.PointF[] at = new android.graphics.PointF[1];
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                if (at[0] == null && new String(text, index, count).equals(word)) {
                    at[0] = new android.graphics.PointF(x + 1, y - 1);
                }
            }
        });
        return at[0];
    }

    void tapRight() {
        tap(page.getWidth() - 5, page.getHeight() / 2f);
    }

    /**
     * Turns the page forward and waits until it shows the text. The reader drops a turn while it is
     * still changing chapters (loading the one it turned to and fetching those around it), and on
     * the book's start page it shows the start page again once the book is opened (a turn before its
     * first chapter is loaded is undone), so the tap waits for that to end, as a user waits for the page.
     */
    void turnTo(String text) throws InterruptedException {
        org.geometerplus.fbreader.fbreader.FBReaderApp app = org.geometerplus.fbreader.fbreader.FBReaderApp.Instance();
        waitUntil("chapter change done", () -> !((com.meizu.media.ebook.ReadingActivity) activity).isProcessChapterEvent()
                && (app.getTextView().getViewState() != com.meizu.media.ebook.common.enums.FBViewState.START || app.isReady()));
        tapRight();
        waitUntil(text, () -> shows(text));
    }

    /** A tap in the page's middle third, at its foot below the text, where no thought count or note can take it. */
    void tapCenter() {
        tap(page.getWidth() / 2f, page.getHeight() - 2);
    }

    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ProgramStart.idle();
    }

    /** Opens the reader's menu with a tap on the middle of the page and taps one of its buttons. */
    void menu(String button) throws InterruptedException {
        tapCenter();
        View view = activity.findViewById(id(activity, button));
        waitUntil(() -> view.isShown());
        view.performClick();
        ProgramStart.idle();
    }

    /** Follows the screen the reader started last. */
    Activity followStarted() throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return start.follow(shadowOf(activity).getNextStartedActivity());
    }

    /** Lets the main thread and the program's background loads run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil("", condition);
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ProgramStart.until(what, condition);
    }
}
