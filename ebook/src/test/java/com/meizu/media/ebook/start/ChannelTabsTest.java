package com.meizu.media.ebook.start;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each store channel tab of the home screen shows that channel's store page, with the
 * recommendations the content server holds for the channel.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelTabsTest {
    /** The first recommendation of each channel in the content server's data set, by tab. */
    private static final String[] FIRST_RECOMMENDATION = {null, "Travel writing", "Adventure", "Quiet mysteries"};

    @Test
    public void eachChannelTabShowsItsStore() throws Exception {
        ProgramStart start = new ProgramStart();
        HomeScreen home = new HomeScreen(start.launch());
        int pages = home.pager().getAdapter().getCount();
        assertEquals(4, pages);
        for (int position = 1; position < pages; position++) {
            home.pager().setCurrentItem(position, false);
            ProgramStart.idle();
            Fragment page = home.page();
            assertNotNull(page);
            assertEquals("com.meizu.media.ebook.fragment.BookstoreFragment", page.getClass().getName());
            assertNotNull(page.getArguments().getSerializable("bookstore_channel"));
            ProgramStart.say("tab " + position + ": " + page.getArguments().getSerializable("bookstore_channel"));
            // the page asks the content server when it is shown; its answer comes on the main thread
            for (int wait = 0; wait < 100 && !shows(page.getView(), FIRST_RECOMMENDATION[position]); wait++) {
                Thread.sleep(100);
                ProgramStart.idle();
            }
            start.screenshot(home.activity);
            assertTrue("tab " + position + " shows " + FIRST_RECOMMENDATION[position],
                    shows(page.getView(), FIRST_RECOMMENDATION[position]));
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
