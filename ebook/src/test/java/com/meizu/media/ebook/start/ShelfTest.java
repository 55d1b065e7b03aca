/*
 * Drives the app through its real screens to check the bookshelf tab. Rows written straight into
 * bookshelf_record show in the shelf list ordered by favor_time. A click on an empty shelf's link
 * moves the home pager to page 1. Books also reach the shelf through the detail page's add button,
 * through reading and through the local TXT import screen. Each test starts from a new
 * ProgramStart and reads shelf rows through the list's view holders, so a row can only be read
 * once its holder is laid out. The find, book and name helpers at the end serve all the tests.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab shows the books of the local database, newest first, with how much of each was
 * read, and points an empty shelf to the store.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {
    /** The guest user of AuthorityManager (no account signed in). */
    private static final String GUEST = String.valueOf(Long.MAX_VALUE);

    /**
     * Two guest rows go into the table with plain SQL. The row with the later favor_time (2000,
     * Salt and Compass) must come at position 0, ahead of the one with 1000, and the empty view
     * must be gone.
     */
    @Test
    public void shelfShowsTheBooksOfTheDatabase() throws Exception {
        ProgramStart start = new ProgramStart();
        // BookshelfRecord is named by string. FlowManager gives that table's database, and its
        // SQLiteDatabase takes the ContentValues built by book().
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getWritableDatabaseForTable(
                Class.forName("com.meizu.media.ebook.data.BookshelfRecord"))).getDatabase();
        // insertOrThrow throws on a failed insert rather than returning -1, so a row that does not
        // fit the table's columns fails the test here.
        db.insertOrThrow("bookshelf_record", null, book(1001, "The Lantern Road", 1, 1000L, 25f));
        db.insertOrThrow("bookshelf_record", null, book(1002, "Salt and Compass", 1, 2000L, 0f));

        // The rows are inserted before the launch, and the assertions below read the list after a
        // single idle().
        HomeScreen home = new HomeScreen(start.launch());
        // Page 0 of the pager is the shelf; false switches pages without a smooth scroll.
        home.pager().setCurrentItem(0, false);
        ProgramStart.idle();
        start.screenshot(home.activity);

        // name() needs the holders of positions 0 and 1 to be laid out; a null holder throws
        // NullPointerException there.
        assertEquals(2, home.shelfList().getAdapter().getItemCount());
        assertEquals("Salt and Compass", name(home, 0));
        assertEquals("The Lantern Road", name(home, 1));
        assertEquals(View.GONE, home.shelfEmptyView().getVisibility());
    }

    @Test
    public void emptyShelfPointsToTheStore() throws Exception {
        HomeScreen home = new HomeScreen(new ProgramStart().launch());
        home.pager().setCurrentItem(0, false);
        ProgramStart.idle();

        assertEquals(0, home.shelfList().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.shelfEmptyView().getVisibility());
        // The click goes to the line_layout view inside the empty view, and afterwards the pager
        // must stand on page 1.
        home.shelfEmptyView().findViewById(home.id("line_layout")).performClick();
        ProgramStart.idle();
        assertEquals(1, home.pager().getCurrentItem());
    }

    /** A book added to the shelf on its detail page, over the home screen, is on the shelf after Back. */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void aBookAddedOnItsDetailIsOnTheShelfAfterBack() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = new HomeScreen(start.launch());
        home.pager().setCurrentItem(1, false); // the shelf page next to it stays
        // home.page() is checked for null first because the current page may not exist yet when
        // the condition is tried.
        ProgramStart.until("the channel's books", () -> home.page() != null && find(home.page().getView(), "Maps of Small Harbours") != null);
        View book = find(home.page().getView(), "Maps of Small Harbours");
        // find returns the TextView that holds the title, and the loop climbs to its first
        // clickable ancestor, the view that takes the click.
        while (!book.isClickable()) {
            book = (View) book.getParent();
        }
        book.performClick();
        // Under Robolectric the click only records the start intent. getNextStartedActivity takes
        // that intent from the home activity's shadow, and follow turns it into the detail
        // Activity used below.
        Activity detail = start.follow(org.robolectric.Shadows.shadowOf(home.activity).getNextStartedActivity());
        TextView add = (TextView) detail.findViewById(home.id("add_to_bookshelf_button"));
        // The button is clicked only once it is both shown and enabled.
        ProgramStart.until("the shelf button", () -> add.isShown() && add.isEnabled());
        add.performClick();
        SQLiteDatabase db = ((AndroidDatabase) FlowManager.getWritableDatabaseForTable(
                Class.forName("com.meizu.media.ebook.data.BookshelfRecord"))).getDatabase();
        // The save is checked with SQL: exactly one row for book_id 1003 with on_shelf = 1.
        ProgramStart.until("saved to the shelf", () -> android.database.DatabaseUtils.queryNumEntries(db, "bookshelf_record",
                "book_id = 1003 and on_shelf = 1") == 1);
        // After Back on the detail, the shelf page is selected and must list exactly this one
        // book.
        detail.onBackPressed();
        ProgramStart.idle();
        home.pager().setCurrentItem(0, false);
        ProgramStart.until("the shelf shows the book", () -> home.shelfList().getAdapter().getItemCount() == 1);
        start.screenshot(home.activity);
        assertEquals("Maps of Small Harbours", name(home, 0));
    }

    /** A book read to chapter 2 of its 3, whose one page is the chapter read to its end, says on the shelf that two thirds of it were read (the stored percentage). */
    @Test
    public void aBookReadToItsSecondChapterShowsItsProgress() throws Exception {
        // Two page turns reach chapter 2's text, and Back leaves the reader. The expected "Read
        // 66%" is 2/3 of 100 (66.66…) with the fraction dropped.
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        ProgramStart.until("the start page", () -> reader.shows("The Lantern Road Mara Vell"));
        reader.turnTo("The ferry left at dusk");
        reader.turnTo("The seventh lantern burned green.");
        reader.activity.onBackPressed();
        ProgramStart.idle();
        HomeScreen home = new HomeScreen(reader.home);
        // The holder is checked first because findViewHolderForAdapterPosition returns null until
        // position 0 is laid out. contentEquals compares the CharSequence without copying it into
        // a String.
        ProgramStart.until("the shelf's progress", () -> home.shelfList().findViewHolderForAdapterPosition(0) != null
                && "Read 66%".contentEquals(((TextView) home.shelfList().findViewHolderForAdapterPosition(0).itemView
                .findViewById(home.id("bookshelf_progress"))).getText()));
        reader.start.screenshot(home.activity);
    }

    /** A TXT file of the device's storage, picked on the import screen and imported with its button, is on the shelf. */
    @Test
    public void aTxtFileImportedIsOnTheShelf() throws Exception {
        ProgramStart start = new ProgramStart();
        File storage = Environment.getExternalStorageDirectory(); // the device's storage, mounted
        // Robolectric's external storage directory is registered with the StorageManager shadow as
        // the primary, mounted volume, so code that lists storage volumes sees it.
        shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        try (FileOutputStream out = new FileOutputStream(new File(storage, "Harbour Tales.txt"))) {
            // Each line is 42 to 45 bytes depending on the digits of its number: 9×43 + 90×44 +
            // 501×45 = 26,892 bytes, above 20,480.
            for (int line = 1; line <= 600; line++) { // the screen lists files of 20 KiB and more
                out.write(("The tide came in twice that night, line " + line + ".\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        HomeScreen home = new HomeScreen(start.launch());
        // The import screen is started by its action string rather than through a control of the
        // home screen.
        Activity screen = start.follow(new Intent("com.meizu.media.ebook.localimport"));
        View window = screen.getWindow().getDecorView();
        ProgramStart.until("the file listed", () -> find(window, "Harbour Tales.txt") != null);
        ProgramStart.touch(find(window, "Harbour Tales.txt"));
        start.screenshot(screen);
        ProgramStart.touch(find(window, "Import"));
        // The screen finishing is taken as the end of the import, and only then is the shelf page
        // selected.
        ProgramStart.until("the import done", screen::isFinishing);
        home.pager().setCurrentItem(0, false);
        // The shelf must show the file's name without its .txt ending.
        ProgramStart.until("the shelf shows the book", () -> home.shelfList().getAdapter().getItemCount() == 1
                && home.shelfList().findViewHolderForAdapterPosition(0) != null && "Harbour Tales".equals(name(home, 0)));
        start.screenshot(home.activity);
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text equals text
     * exactly, or null. A view that is neither a matching TextView nor a ViewGroup ends its
     * branch.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds one bookshelf_record row for the guest uid with on_shelf 1. favorTime sets the order
     * the shelf test expects, and progress goes into read_progress.
     */
    private static ContentValues book(long id, String name, int type, long favorTime, float progress) {
        ContentValues values = new ContentValues();
        values.put("uid", GUEST);
        values.put("book_id", id);
        values.put("book_name", name);
        values.put("book_type", type);
        values.put("on_shelf", 1);
        values.put("favor_time", favorTime);
        values.put("read_progress", progress);
        return values;
    }

    /**
     * Reads the bookshelf_name text of a laid-out row; a position with no holder throws
     * NullPointerException.
     */
    private static String name(HomeScreen home, int position) {
        View item = home.shelfList().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(home.id("bookshelf_name"))).getText().toString();
    }
}
