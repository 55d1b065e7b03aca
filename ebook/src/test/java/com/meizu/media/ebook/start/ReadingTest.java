package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.BookshelfRecord;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;

/**
 * A book on the shelf opens in the reader at its first page (name and author, a first read); a tap on
 * the right of the page turns to the next page: the content server's chapters, laid out by the engine.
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
}
