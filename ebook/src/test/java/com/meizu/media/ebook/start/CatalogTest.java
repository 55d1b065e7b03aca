package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.common.enums.FBViewState;

import androidx.test.platform.app.InstrumentationRegistry;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The reader's catalog button opens the chapter list of the book (the content server's catalog);
 * a tap on chapter 2 shows that chapter in the reader. A bookmark added from the more menu on
 * chapter 2 is listed under that chapter in the contents and bookmarks screen, and its row opens the
 * reader on chapter 2 at the mark, from the paid chapter 3 the user went on to; so again once the
 * book was opened anew at the mark (its stored marks are loaded at each opening); opened again from the
 * shelf after Back, the book lists its bookmark once.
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

    @Test
    public void bookmarkRowOpensItsChapterAtTheMark() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.turnTo("The ferry left at dusk");
        reader.turnTo("The seventh lantern burned green.");
        moreMenu(reader, "bookmark_menu");
        ReaderScreen shown = reader;
        for (int opening = 1; opening <= 2; opening++) { // the second time, the book was opened again at the mark
            shown.turnTo("Chapter 3 High Water");
            moreMenu(shown, "show_bookmark_menu");
            Activity marks = shown.followStarted();
            waitUntil("the bookmark's row, opening " + opening, () -> !rows(marks.getWindow().getDecorView()).isEmpty());
            reader.start.screenshot(marks);
            ProgramStart.touch(rows(marks.getWindow().getDecorView()).get(0));
            ReaderScreen again = ReaderScreen.follow(reader.start, marks);
            waitUntil("chapter 2 at the mark", () -> again.shows("The seventh lantern burned green.")
                    && FBReaderApp.Instance().getTextView().getViewState() == FBViewState.NORMAL);
            shown = again;
        }
        reader.start.screenshot(shown.activity);
        shown.activity.onBackPressed(); // back on the shelf
        ProgramStart.idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shown.activity); // as the system does; the start only stops it
        ReaderScreen anew = ReaderScreen.openFromShelf(reader.start, new HomeScreen(reader.home));
        waitUntil("the book opened anew at the mark", () -> anew.shows("The seventh lantern burned green."));
        moreMenu(anew, "show_bookmark_menu");
        Activity marks = anew.followStarted();
        waitUntil("the bookmark's row, from the shelf", () -> !rows(marks.getWindow().getDecorView()).isEmpty());
        assertEquals("the bookmark listed once", 1, rows(marks.getWindow().getDecorView()).size());
    }

    private static void moreMenu(ReaderScreen reader, String item) throws InterruptedException {
        reader.menu("more_menu");
        View view = reader.activity.findViewById(ReaderScreen.id(reader.activity, item));
        waitUntil(view::isShown);
        view.performClick();
        ProgramStart.idle();
    }

    /** The bookmarks' rows: each the start of its page's text, cut off with "..". */
    private static List<View> rows(View view) {
        List<View> rows = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith("..")) {
            rows.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return rows;
    }
}
