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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book on the shelf opens in the reader at its first page (name and author, a first read); a tap on
 * the right of the page turns to the next page: the content server's chapters, laid out by the engine.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    @Test
    public void shelfBookShowsItsChaptersPageByPage() throws Exception {
        ProgramStart start = new ProgramStart();
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getWritableDatabaseForTable(
                Class.forName("com.meizu.media.ebook.data.BookshelfRecord"))).getDatabase();
        ContentValues book = new ContentValues();
        book.put("uid", String.valueOf(Long.MAX_VALUE));
        book.put("book_id", 1001);
        book.put("book_name", "The Lantern Road");
        book.put("book_type", 1);
        book.put("on_shelf", 1);
        book.put("favor_time", 1000L);
        db.insertOrThrow("bookshelf_record", null, book);

        HomeScreen home = new HomeScreen(start.launch());
        home.pager().setCurrentItem(0, false);
        ProgramStart.idle();
        home.shelfList().findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> shadowOf(home.activity).peekNextStartedActivity() != null);
        Activity reader = start.follow(shadowOf(home.activity).getNextStartedActivity());
        View page = reader.findViewById(reader.getResources().getIdentifier("main_view", "id", reader.getPackageName()));

        waitUntil(() -> shows(page, "The Lantern Road Mara Vell"));
        tapRight(page);
        waitUntil(() -> shows(page, "The ferry left at dusk, as it always did."));
        tapRight(page);
        waitUntil(() -> shows(page, "The seventh lantern burned green."));
        start.screenshot(reader);
    }

    /** Whether the page view draws this text (the engine draws word by word, so spaces don't count). */
    private static boolean shows(View page, String text) {
        StringBuilder words = new StringBuilder();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                words.append(text, index, count);
            }
        });
        return words.toString().replaceAll("\\s", "").contains(text.replaceAll("\\s", ""));
    }

    private static void tapRight(View page) {
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() - 5, y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ProgramStart.idle();
    }

    /** Lets the main thread and the program's background loads run until the condition holds. */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ProgramStart.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
