package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.BookshelfRecord;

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
     * A user signs in while reading (the shelf reports the book with no reading position of this user:
     * chapter 0) and opens chapter 2 from the catalog: the server's reading position, fetched on the
     * reopen, names no chapter of the book, so the reader stays on chapter 2 and shows it.
     */
    @Test
    public void serverPositionWithoutChapterKeepsTheChapterOpened() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.signIn("7373");
        waitUntil("the shelf reported for the user", () -> {
            BookshelfRecord book = BookshelfRecord.loadUserMZBook(1001, "7373");
            return book != null && book.reportStatus == 0;
        });
        reader.menu("category_menu");
        Activity chapters = reader.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil(() -> list.getChildCount() >= 3 && ReaderScreen.words(list.getChildAt(1)).contains("Chapter2"));
        list.getChildAt(1).performClick();
        ReaderScreen again = ReaderScreen.follow(reader.start, chapters);
        waitUntil("the server's position fetched", () -> ((ReadingActivity) again.activity).getReportBookInfo() != null);
        ProgramStart.idle();
        waitUntil("chapter 2 shown", () -> again.shows("The seventh lantern burned green."));
        again.start.screenshot(again.activity);
    }
}
