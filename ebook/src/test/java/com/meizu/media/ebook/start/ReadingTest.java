package com.meizu.media.ebook.start;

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
}
