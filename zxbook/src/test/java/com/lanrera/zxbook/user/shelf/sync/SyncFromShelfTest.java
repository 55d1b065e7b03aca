/*
 * Runs the app end to end under Robolectric against the stub content server. The test writes a
 * small UTF-8 text file to external storage and signs in through the user centre. It then imports
 * the file from the shelf's 更多 menu, opens the sync list, flips the book's switch, and follows the
 * download icon to the cloud screen. Each step polls with ProgramStart.until for text to appear,
 * because one idle pass is not assumed to be enough. The server starts once per class, and every
 * test ends with all screens closed and the account signed out.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.find;
import static com.lanrera.zxbook.user.account.UserCentreTest.signIn;
import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the shelf, signed in: a TXT file of the device imported to the shelf (更多 → 导入本地书),
 * then 更多 → 同步本地书 lists it, its switch uploads it to the server, and the cloud's download
 * screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncFromShelfTest {
    @BeforeClass
    public static void contentServer() {
        // Runs once, before any activity of the class is built; nothing here stops it.
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // the account stays in this process's user manager: the next test starts signed out, as after a fresh install
        com.lanrera.zxbook.user.account.UserManager.getInstance().signOut(false);
    }

    /** Taps the shelf's 更多 and then the menu entry with this id. */
    private static void menu(Activity main, int entry) throws Exception {
        // Clicking 更多 and idling lets the popup attach its window before the window list is read.
        main.findViewById(R.id.iv_more).performClick();
        ProgramStart.idle();
        // the menu is a popup window: the newest window that holds the entry
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        // Scanning from the end picks the most recently added window that holds the entry; if no
        // window holds it, the loop falls through to the AssertionError.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(entry) != null) {
                views.get(i).findViewById(entry).performClick();
                ProgramStart.idle();
                return;
            }
        }
        throw new AssertionError("no menu");
    }

    @Test
    public void aLocalBookOnTheShelfIsSyncedToTheCloud() throws Exception {
        // Written at the external storage root, where the import screen is expected to list it.
        File txt = new File(Environment.getExternalStorageDirectory(), "雨夜.txt");
        Files.write(txt.toPath(), "第一章 雨夜\n雨下了一整夜，巷口的灯一直亮着。\n".getBytes(StandardCharsets.UTF_8));

        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800005555");
        // Closing the user centre leaves the main activity, which ProgramStart.opened looks up.
        centre.findViewById(R.id.img_close).performClick();
        Activity main = ProgramStart.opened(MainActivity.class);
        main.findViewById(R.id.item1).performClick();
        ProgramStart.idle();

        menu(main, R.id.tv_import);
        // getNextStartedActivity takes the intent the main activity last fired, and follow starts
        // that screen.
        Activity files = start.follow(shadowOf(main).getNextStartedActivity());
        View page = files.getWindow().getDecorView();
        ProgramStart.until(page, () -> find(page, "雨夜.txt") != null);
        ListView list = (ListView) find(page, "雨夜.txt").getParent();
        // The row is clicked through its ListView with position 0 and id 0.
        list.performItemClick(find(page, "雨夜.txt"), 0, 0);
        files.finish();
        View shelf = main.getWindow().getDecorView();
        // The shelf shows the title without the .txt suffix, so that is what the wait looks for.
        ProgramStart.until(shelf, () -> texts(shelf).contains("雨夜"));

        menu(main, R.id.tv_sync);
        SyncListActivity synced = (SyncListActivity) start.follow(shadowOf(main).getNextStartedActivity());
        View rows = synced.getWindow().getDecorView();
        ProgramStart.until(rows, () -> find(rows, "雨夜") != null);
        // The status switch sits in the same row as the title, so the row is reached as the
        // title's parent.
        View row = (View) find(rows, "雨夜").getParent();
        row.findViewById(R.id.status).performClick();
        // The row is looked up again on each poll, because the list may rebind rows after the
        // upload answer arrives.
        ProgramStart.until(rows, () -> synced.downloadIcon.getVisibility() == View.VISIBLE
                && ((android.widget.CompoundButton) ((View) find(rows, "雨夜").getParent()).findViewById(R.id.status)).isChecked());
        start.screenshot(synced);

        synced.downloadIcon.performClick();
        Activity cloud = start.follow(shadowOf(synced).getNextStartedActivity());
        View cloudRows = cloud.getWindow().getDecorView();
        ProgramStart.until(cloudRows, () -> find(cloudRows, "雨夜.txt") != null);
        start.screenshot(cloud);
        assertTrue(texts(cloudRows).contains("雨夜"));
    }
}
