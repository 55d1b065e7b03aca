package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.media.ebook.common.enums.FBViewState;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;

/**
 * The reader's catalog button opens the chapter list of the book (the content server's catalog);
 * a tap on chapter 2 shows that chapter in the reader. A bookmark added from the more menu on
 * chapter 2 is listed under that chapter in the contents and bookmarks screen, and its row opens the
 * reader on chapter 2 at the mark, from the paid chapter 3 the user went on to; so again once the
 * book was opened anew at the mark (its stored marks are loaded at each opening).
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
            waitUntil("the bookmark's row, opening " + opening, () -> row(marks.getWindow().getDecorView()) != null);
            reader.start.screenshot(marks);
            ProgramStart.touch(row(marks.getWindow().getDecorView()));
            ReaderScreen again = ReaderScreen.follow(reader.start, marks);
            waitUntil("chapter 2 at the mark", () -> again.shows("The seventh lantern burned green.")
                    && FBReaderApp.Instance().getTextView().getViewState() == FBViewState.NORMAL);
            shown = again;
        }
        reader.start.screenshot(shown.activity);
    }

    private static void moreMenu(ReaderScreen reader, String item) throws InterruptedException {
        reader.menu("more_menu");
        View view = reader.activity.findViewById(ReaderScreen.id(reader.activity, item));
        waitUntil(view::isShown);
        view.performClick();
        ProgramStart.idle();
    }

    /** A bookmark's row: the start of its page's text, cut off with "..". */
    private static View row(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith("..")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
