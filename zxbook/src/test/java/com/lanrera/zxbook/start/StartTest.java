package com.lanrera.zxbook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The zx book program's jobs from its start (README: the start command): the launcher with the
 * agreement leads to the main screen; its five tabs switch; lanrera:// links open their screens
 * (the exit flow: ExitFlowTest).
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

    @After
    public void leave() {
        ProgramStart.closeAll();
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
        // The 精选 page's first row starts below its top bar, not under it.
        main.findViewById(id(main, "item2")).performClick();
        View home = shownTab(main).getView();
        ProgramStart.until(home, () -> ((ViewGroup) home.findViewById(id(main, "recycler_view"))).getChildCount() > 0);
        int[] bar = new int[2];
        int[] row = new int[2];
        home.findViewById(id(main, "rl_top")).getLocationInWindow(bar);
        ((ViewGroup) home.findViewById(id(main, "recycler_view"))).getChildAt(0).getLocationInWindow(row);
        assertTrue(row[1] >= bar[1] + home.findViewById(id(main, "rl_top")).getHeight());
    }

    /** The screen a link shows: the activity, and the fragment among those it shows. */
    private static String screen(Activity activity, String fragment) {
        for (Fragment shown : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (!shown.isHidden() && shown.getClass().getSimpleName().equals(fragment)) {
                return activity.getClass().getSimpleName() + " " + fragment;
            }
        }
        return activity.getClass().getSimpleName();
    }

    @Test
    public void linksOpenTheirScreensAndUnknownPathsGoToOtherApps() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        // Each route whose screen is in the program: the link, the screen it shows (a signed-out user signs in first).
        String[][] routes = {
                {"lanrera://com.lanrera.zxbook/bookshelf", "MainActivity BookShelfFragment"},
                {"lanrera://com.lanrera.zxbook/featured?pageId=1", "MainActivity HomePageFragment"},
                {"lanrera://packageName/bookstore?page_id=0&channel=male", "MainActivity BookStoreFragment"},
                {"lanrera://com.lanrera.zxbook/category?channel=female", "MainActivity BookStoreFragment"},
                {"lanrera://com.lanrera.zxbook/ranklist?channel=male", "MainActivity BookStoreFragment"},
                {"lanrera://com.lanrera.zxbook/welfare", "MainActivity WelfareFragment"},
                {"lanrera://com.lanrera.zxbook/main", "MainActivity"},
                {"lanrera://com.lanrera.zxbook/bookdetail?bookId=1", "BookDetailActivity"},
                {"lanrera://com.lanrera.zxbook/reader?bookId=1003", "ReaderActivity"},
                {"lanrera://com.lanrera.zxbook/catalog?bookId=1001&bookName=x", "CatalogActivity CatalogFragment"},
                {"lanrera://com.lanrera.zxbook/search", "SearchActivity HotWordFragment"},
                {"lanrera://com.lanrera.zxbook/booklist?id=1&title=t", "TitleActivity BookListFragment"},
                {"lanrera://com.lanrera.zxbook/discountlist?id=1&title=t", "TitleActivity BookListFragment"},
                {"lanrera://com.lanrera.zxbook/taskFreelist?id=1&title=t", "TitleActivity BookListFragment"},
                {"lanrera://com.lanrera.zxbook/list_page?pageId=3&pageType=page", "PageListActivity"},
                {"lanrera://com.lanrera.zxbook/condition_query?categoryId=1&title=t", "TitleActivity ExpandFilterFragment"},
                {"lanrera://com.lanrera.zxbook/open_history", "EmptyActivity FolderFragment"},
                {"lanrera://com.lanrera.zxbook/usercenter", "UserInfoActivity UserFragment"},
                {"lanrera://com.lanrera.zxbook/coin_recharge", "TitleActivity LoginFragment"},
                {"lanrera://com.lanrera.zxbook/page_pay?packageId=1", "TitleActivity LoginFragment"},
                {"lanrera://com.lanrera.zxbook/feedback_chat?feedbackId=1", "FeedbackChatActivity FeedbackChatFragment"},
                {"lanrera://com.lanrera.zxbook/download?bookId=1001", "DownloadActivity"},
                {"lanrera://com.lanrera.zxbook/bind_account", "FirstChargeTipBindAccountActivity BindAccountItemsFragment"},
                {"lanrera://com.lanrera.zxbook/privacy", "WebViewActivity WebFragment"},
        };
        for (String[] route : routes) {
            Activity shown = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse(route[0])));
            String[] expected = route[1].split(" ");
            assertEquals(route[0], route[1], screen(shown, expected.length > 1 ? expected[1] : ""));
        }

        // No handler for the path: the router hands the link on as a plain VIEW intent.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/nothing_here"))
                .setClassName(RuntimeEnvironment.getApplication(), "com.lanrera.zxbook.common.router.RouterActivity");
        Activity router = org.robolectric.Robolectric.buildActivity(
                Class.forName(unknown.getComponent().getClassName()).asSubclass(Activity.class), unknown).setup().get();
        Intent handedOn = org.robolectric.Shadows.shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("/nothing_here", handedOn.getData().getPath());
        assertTrue(router.isFinishing());
        // The hand-on ends: nothing of the program takes the link back (the router's filter takes only its paths).
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(handedOn, 0).isEmpty());
    }
}
