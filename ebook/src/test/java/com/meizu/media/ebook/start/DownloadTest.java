package com.meizu.media.ebook.start;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The reader's download button opens the chapter picker of the book for a signed-in user: the
 * book's chapters in one group, the one not yet downloaded (chapter 3, which has a price) chosen
 * with its price.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    @Test
    public void downloadButtonOpensTheChapterPicker() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.tapRight();
        waitUntil(() -> reader.shows("The ferry left at dusk"));
        reader.signIn("7474");
        reader.menu("menu_download");
        Activity picker = reader.followStarted();
        AbsListView list = picker.findViewById(ReaderScreen.id(picker, "listview"));
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        reader.start.screenshot(picker);
        assertEquals("Chapters 1-3", ((TextView) list.getChildAt(0).findViewById(ReaderScreen.id(picker, "category_title"))).getText().toString());
        assertEquals("Total:¥0.1", ((TextView) picker.findViewById(ReaderScreen.id(picker, "total_money_count"))).getText().toString());
    }
}
