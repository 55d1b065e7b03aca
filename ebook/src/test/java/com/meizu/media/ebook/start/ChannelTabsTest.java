package com.meizu.media.ebook.start;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Each store channel tab of the home screen shows that channel's store page.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelTabsTest {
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
            start.screenshot(home.activity);
        }
    }
}
