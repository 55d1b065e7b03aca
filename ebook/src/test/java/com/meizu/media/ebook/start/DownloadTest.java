package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.data.ChapterContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's download button opens the chapter picker of the book for a signed-in user: the
 * book's chapters in one group, those not yet downloaded chosen. The Long Canal has more free
 * chapters than the reader fetches around the page it opens: the user unticks the paid last
 * chapter, downloads the free ones left, and with the network off the reader pages on to them.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    @Test
    public void pickedFreeChaptersDownloadAndReadOffline() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1005, "The Long Canal");
        waitUntil(() -> reader.shows("The Long Canal Ines Harrow"));
        reader.turnTo("At lock 1 the keeper waved us through.");
        reader.signIn("7474");
        reader.menu("menu_download");
        int asked = shadowOf(reader.activity).peekNextStartedActivityForResult().requestCode;
        Activity picker = reader.followStarted();
        ExpandableListView list = picker.findViewById(ReaderScreen.id(picker, "listview"));
        waitUntil(() -> list.getChildCount() > 0);
        // the group opens with a tap; lock 13 (free) and lock 14 (paid) are chosen, not yet downloaded
        assertEquals("Chapters 1-14", ((TextView) list.getChildAt(0).findViewById(ReaderScreen.id(picker, "category_title"))).getText().toString());
        list.getChildAt(0).findViewById(ReaderScreen.id(picker, "category_container")).performClick();
        ProgramStart.idle();
        View lock13 = row(list, "Lock 13");
        assertEquals(picker.getString(com.meizu.media.ebook.R.string.mz_ebook_download_chapter_free), text(lock13, "price"));
        assertEquals("Total:¥0.1", text(picker.getWindow().getDecorView(), "total_money_count"));
        row(list, "Lock 14").findViewById(ReaderScreen.id(picker, "item_container")).performClick();
        ProgramStart.idle();
        reader.start.screenshot(picker);
        Button download = picker.findViewById(ReaderScreen.id(picker, "buy_button"));
        assertEquals(picker.getString(com.meizu.media.ebook.R.string.download_btn), download.getText().toString());
        // a device with room for the chapters (the download manager wants 50 MB free)
        ShadowStatFs.registerStats(picker.getFilesDir(), 100_000, 100_000, 100_000);
        download.performClick();
        ProgramStart.idle();
        // the picker hands the chosen chapters back to the reader, which downloads them to its database
        shadowOf(reader.activity).callOnActivityResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil("lock 13 downloaded", () -> ChapterContent.isChapterDownloaded(100513));
        assertFalse(ChapterContent.isChapterDownloaded(100514));

        // the network goes off, as on a device: the program's own check says so
        shadowOf((ConnectivityManager) reader.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reader.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("offline", () -> !((ReadingActivity) reader.activity).isNetworkAvailable());
        for (int lock = 2; lock <= 13; lock++) {
            reader.turnTo("At lock " + lock + " the keeper waved us through.");
        }
        reader.start.screenshot(reader.activity);
    }

    /** The row of a chapter in the picker's opened group, scrolled into view as the user does. */
    private static View row(ExpandableListView list, String title) {
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(0); child++) {
            list.setSelectedChild(0, child, true);
            ProgramStart.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(ReaderScreen.id((Activity) list.getContext(), "title"));
                if (name != null && title.equals(name.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View in, String id) {
        return ((TextView) in.findViewById(in.getResources().getIdentifier(id, "id", in.getContext().getPackageName()))).getText().toString();
    }
}
