package com.meizu.media.ebook.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.fragment.Screens;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book on the shelf opens in the reader at its first page (name and author, a first read); a tap on
 * the right of the page turns to the next page: the content server's chapters, laid out by the engine.
 * The menu's top and bottom bars tell their controls apart.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingTest {
    @Test
    public void shelfBookShowsItsChaptersPageByPage() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.turnTo("The ferry left at dusk, as it always did.");
        reader.turnTo("The seventh lantern burned green.");
        reader.start.screenshot(reader.activity);
    }

    /** Sent to the background on a chapter of the store's book, the reader keeps that chapter to reopen. */
    @Test
    public void backgroundKeepsTheChapterToReopen() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.turnTo("The ferry left at dusk, as it always did.");
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(reader.activity, saved); // the device's part on Home
        StartBookIntent reopen = (StartBookIntent) ((Intent) saved.getParcelable("start_intent")).getSerializableExtra("open_book_intent");
        assertEquals(1001, reopen.getBookId());
        assertEquals(100101, reopen.getChapterId());
    }

    /**
     * The menu's top bar (back and download, for a book of the store) and its bottom bar (catalog, progress, display,
     * read aloud and more): each control drawn in a colour of its own on its bar under its word (the reader tints
     * back and read aloud alike, on two bars).
     */
    @Test
    public void menuBarControlsAreToldApart() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.tapCenter();
        View more = reader.activity.findViewById(ReaderScreen.id(reader.activity, "more_menu"));
        waitUntil("the menu", more::isShown);
        reader.start.screenshot(reader.activity);
        Set<String> colours = new HashSet<>();
        for (String control : new String[]{"menu_back", "menu_download",
                "category_menu", "progress_menu", "display_menu", "tts_menu", "more_menu"}) {
            View button = reader.activity.findViewById(ReaderScreen.id(reader.activity, control));
            assertTrue(control + " shows", button.isShown());
            Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(drawn));
            Map<Integer, Integer> counts = new HashMap<>();
            for (int x = 0; x < drawn.getWidth(); x++) {
                for (int y = 0; y < drawn.getHeight(); y++) {
                    counts.merge(drawn.getPixel(x, y), Color.alpha(drawn.getPixel(x, y)) == 255 ? 1 : 0, Integer::sum);
                }
            }
            int colour = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
            colours.add((control.startsWith("menu_") ? "top " : "bottom ") + colour);
            int word = 0; // the word: pixels of another brightness (or see-through) amid the control's colour
            for (int y = 0; y < drawn.getHeight(); y++) {
                int first = -1;
                int last = -1;
                for (int x = 0; x < drawn.getWidth(); x++) {
                    if (drawn.getPixel(x, y) == colour) {
                        first = first < 0 ? x : first;
                        last = x;
                    }
                }
                for (int x = first + 1; first >= 0 && x < last; x++) {
                    int pixel = drawn.getPixel(x, y);
                    word += Color.alpha(pixel) < 128 || Math.abs(Color.luminance(pixel) - Color.luminance(colour)) > 0.3f ? 1 : 0;
                }
            }
            assertTrue(control + " has a word on its colour", word > 40);
        }
        assertEquals("a colour each on its bar", 7, colours.size());
    }

    /**
     * A user signs in while reading and goes back to the shelf, which reports the book with no reading
     * position of this user (chapter 0). The server's position, fetched when the book is opened again,
     * names no chapter of the book, so the reader stays on the page it opened and shows it; handed that
     * position again while chapter 2 (picked in the catalog) is shown, it stays on chapter 2.
     */
    @Test
    public void serverPositionWithoutChapterKeepsTheChapterOpened() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.signIn("7373");
        reader.activity.onBackPressed(); // back on the shelf, which syncs with the user's cloud shelf
        ProgramStart.idle();
        waitUntil("the shelf reported for the user", () -> {
            BookshelfRecord book = BookshelfRecord.loadUserMZBook(1001, "7373");
            return book != null && book.reportStatus == 0;
        });
        ReaderScreen again = ReaderScreen.openFromShelf(reader.start, new HomeScreen(reader.home));
        waitUntil("the server's position fetched", () -> ((ReadingActivity) again.activity).getReportBookInfo() != null);
        ProgramStart.idle();
        waitUntil("the page shown", () -> again.shows("The Lantern Road Mara Vell"));
        // the same position, come while chapter 2 (picked in the catalog) is shown, keeps chapter 2
        again.menu("category_menu");
        Activity chapters = again.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil(() -> list.getChildCount() >= 3 && ReaderScreen.words(list.getChildAt(1)).contains("Chapter2"));
        list.getChildAt(1).performClick();
        ReaderScreen onTwo = ReaderScreen.follow(again.start, chapters);
        waitUntil("chapter 2 shown", () -> onTwo.shows("The seventh lantern burned green."));
        ((ReadingActivity) onTwo.activity).setCheckedReadingProgress(false);
        FBReaderApp.Instance().checkReadingProgress();
        ProgramStart.idle();
        waitUntil("chapter 2 still shown", () -> onTwo.shows("The seventh lantern burned green."));
        again.start.screenshot(onTwo.activity);
    }

    /**
     * The menu's top-bar Back leaves the reader: a book on the shelf for the shelf; a book read from its store detail,
     * not on the shelf, after the question whether to add it, whose Exit leaves for the detail without adding it.
     */
    @Test
    @Config(qualifiers = "w400dp-h1600dp") // the store's books within the screen
    public void topBarBackLeavesTheReader() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        HomeScreen home = new HomeScreen(reader.home);
        touchTopBarBack(reader);
        waitUntil("back on the shelf", () -> reader.activity.isFinishing() && resumed(home.activity)
                && home.shelfList().findViewHolderForAdapterPosition(0) != null);
        reader.start.screenshot(home.activity);

        home.pager().setCurrentItem(2, false); // a store channel
        ProgramStart.idle();
        waitUntil("a book of the store", () -> home.page() != null && Screens.find(home.page().getView(), "Salt and Compass") != null);
        ProgramStart.touch(Screens.find(home.page().getView(), "Salt and Compass"));
        Activity detail = reader.start.follow(shadowOf(home.activity).getNextStartedActivity());
        waitUntil("the detail", () -> Screens.find(detail.getWindow().getDecorView(), "Tobin Ash") != null);
        ProgramStart.touch(detail.findViewById(home.id("start_reading_button")));
        ReaderScreen trial = ReaderScreen.follow(reader.start, detail);
        waitUntil(() -> trial.shows("Salt and Compass Tobin Ash"));
        touchTopBarBack(trial);
        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && Screens.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Add to shelf") != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ProgramStart.touch(Screens.find(question.getWindow().getDecorView(), "Exit"));
        waitUntil("back on the detail", () -> trial.activity.isFinishing() && resumed(detail));
        reader.start.screenshot(detail);
        assertEquals("not on the shelf", 0, DatabaseUtils.queryNumEntries(((AndroidDatabase) FlowManager
                .getWritableDatabaseForTable(BookshelfRecord.class)).getDatabase(), "bookshelf_record", "book_id = 1002 and on_shelf = 1"));
    }

    /** Opens the reader's menu with a tap on the page and touches its top bar's Back. */
    private static void touchTopBarBack(ReaderScreen reader) throws InterruptedException {
        reader.tapCenter();
        View back = reader.activity.findViewById(ReaderScreen.id(reader.activity, "menu_back"));
        waitUntil("the menu", back::isShown);
        ProgramStart.touch(back);
    }

    private static boolean resumed(Activity activity) {
        return ((LifecycleOwner) activity).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }
}
