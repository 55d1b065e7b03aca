package com.lanrera.zxbook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The zx book program's jobs from its start (README: the start command): the launcher with the
 * agreement leads to the main screen; its five tabs switch; lanrera:// links open their screens;
 * back twice leaves the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static final String MAIN = "com.lanrera.zxbook.MainActivity";

    /** The setting that points the program at the content server is there before its Application starts. */
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The tab fragment shown in the container (the main screen hides the other tabs' fragments, it keeps them added). */
    private static Fragment shownTab(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == id(main, "container") && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void launcherPassesTheAgreementAndReachesTheMainTabs() throws Exception {
        assertEquals("com.lanrera.zxbook.ZxApplication", RuntimeEnvironment.getApplication().getClass().getName());
        Activity main = new ProgramStart().launch();
        assertEquals(MAIN, main.getClass().getName());
        assertNotNull(shownTab(main));
    }

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity main = start.launch();
        String[] tabs = {"item1", "item2", "item3", "item4", "item5"};
        String[] fragments = {"BookShelfFragment", "HomePageFragment", "ColumnBookModel", "BookStoreFragment", "WelfareFragment"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(id(main, tabs[i])).performClick();
            ProgramStart.idle();
            start.screenshot(main);
            assertEquals(fragments[i], shownTab(main).getClass().getSimpleName());
            assertTrue(main.findViewById(id(main, tabs[i])).isSelected());
        }
    }

    @Test
    public void linksOpenTheirScreensAndUnknownPathsGoToOtherApps() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        Activity shelf = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookshelf")));
        assertEquals(MAIN, shelf.getClass().getName());
        assertEquals("BookShelfFragment", shownTab(shelf).getClass().getSimpleName());
        Activity store = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://packageName/bookstore?page_id=0&channel=male")));
        assertEquals("BookStoreFragment", shownTab(store).getClass().getSimpleName());
        Activity welfare = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/welfare")));
        assertEquals("WelfareFragment", shownTab(welfare).getClass().getSimpleName());
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/bookdetail?bookId=1")));
        assertEquals("BookDetailActivity", detail.getClass().getSimpleName());

        // No handler for the path: the router hands the link on as a plain VIEW intent.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/nothing_here"))
                .setClassName(RuntimeEnvironment.getApplication(), "com.lanrera.zxbook.common.router.RouterActivity");
        Activity router = org.robolectric.Robolectric.buildActivity(
                Class.forName(unknown.getComponent().getClassName()).asSubclass(Activity.class), unknown).setup().get();
        Intent handedOn = org.robolectric.Shadows.shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("/nothing_here", handedOn.getData().getPath());
        assertTrue(router.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheMainScreen() throws Exception {
        Activity main = new ProgramStart().launch();
        main.onBackPressed();
        ProgramStart.idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
