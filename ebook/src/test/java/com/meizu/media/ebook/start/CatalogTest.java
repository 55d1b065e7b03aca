package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;

/**
 * The reader's catalog button opens the chapter list of the book (the content server's catalog);
 * a tap on chapter 2 shows that chapter in the reader.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {
    @Test
    public void catalogRowOpensItsChapter() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.menu("category_menu");
        Activity chapters = reader.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil(() -> list.getAdapter().getItemCount() >= 3 && list.getChildCount() >= 3
                && ReaderScreen.words(list).contains("Chapter2TheSeventhLantern"));
        reader.start.screenshot(chapters);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ReaderScreen.words(list.getChildAt(i)).contains("Chapter2")) {
                list.getChildAt(i).performClick();
            }
        }
        ProgramStart.idle();
        ReaderScreen again = ReaderScreen.follow(reader.start, chapters);
        waitUntil(() -> again.shows("The seventh lantern burned green."));
    }
}
