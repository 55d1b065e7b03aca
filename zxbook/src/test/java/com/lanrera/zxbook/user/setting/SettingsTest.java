/*
 * Exercises two settings screens reached from the user centre by tapping rows and following
 * started intents. The first test picks 默认进入精选, closes every activity, launches again and reads
 * which fragment in R.id.container is visible, then reopens the choices to see the mark kept. The
 * second writes a book straight into the local shelf on a worker thread and turns the all-books
 * reminder switch off and on around a tap on the book's row. It then checks that the row's own
 * switch is still checked, and finally deletes the uid's shelf records.
 */
package com.lanrera.zxbook.user.setting;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.find;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapRow;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapText;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 设置 from the user centre: the default start page set to 默认进入精选 is kept, and the program
 * started again opens on 精选 (on a second start the same day it would open on the shelf).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    /** Opens 设置 → 默认启动页 from the user centre. */
    private static Activity startPageChoices(ProgramStart start) throws Exception {
        // userCentre(start) opens the centre first, so this helper also works on a new
        // ProgramStart after everything was closed.
        Activity settings = tapRow(start, userCentre(start), "设置");
        View list = settings.getWindow().getDecorView();
        ProgramStart.until(list, () -> find(list, "默认启动页") != null);
        start.screenshot(settings);
        tapText(list, "默认启动页");
        Activity choices = start.follow(shadowOf(settings).getNextStartedActivity());
        View rows = choices.getWindow().getDecorView();
        ProgramStart.until(rows, () -> find(rows, "默认进入精选") != null);
        return choices;
    }

    /** Whether the choice's row shows its check mark. */
    private static boolean checked(Activity choices, String title) {
        // The row is the title view's parent, and the mark is the selected state of its
        // tv_selected child rather than a checkbox.
        ViewGroup row = (ViewGroup) find(choices.getWindow().getDecorView(), title).getParent();
        return row.findViewById(R.id.tv_selected).isSelected();
    }

    /**
     * Several fragments can sit in R.id.container; the shown tab is the first one not hidden,
     * named by simple class name, or null if none is shown.
     */
    private static String shownTab(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container && !fragment.isHidden()) {
                return fragment.getClass().getSimpleName();
            }
        }
        return null;
    }

    @Test
    public void theChosenStartPageIsKeptAndUsedAfterARestart() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity choices = startPageChoices(start);
        tapText(choices.getWindow().getDecorView(), "默认进入精选");
        ProgramStart.until(choices.getWindow().getDecorView(), () -> checked(choices, "默认进入精选"));
        start.screenshot(choices);
        // The choices exclude each other: the other two rows must have lost their mark.
        assertTrue(!checked(choices, "默认进入书架") && !checked(choices, "首次启动进入精选"));

        // Closing everything before a new ProgramStart makes launch read the stored start page as
        // a fresh start would.
        ProgramStart.closeAll();
        ProgramStart again = new ProgramStart();
        Activity main = again.launch();
        assertEquals("HomePageFragment", shownTab(main));
        // Closed again so that the choices screen is built anew and can only show the stored
        // choice.
        ProgramStart.closeAll();
        Activity kept = startPageChoices(again);
        assertTrue(checked(kept, "默认进入精选"));
    }

    /**
     * 设置 → 更新提醒 with a shelf book the store no longer answers for: reminders turned off, a tap on the book's row
     * changes nothing, and turned on again the book's own reminder is still on.
     */
    @Test
    public void aBooksRowTappedWhileRemindersAreOffKeepsItsReminder() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        // There is no sign-in here, so the book is stored under whatever id the user manager
        // reports.
        long uid = UserManager.getInstance().getUserId();
        BookShelfRecord book = new BookShelfRecord(9901, "停更旧书", "", "http://127.0.0.1/img/888888.png", 1, 0);
        // The write runs on its own thread, and get() blocks until it is stored, so the reminders
        // list can find the book.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> BookShelfManager.getInstance().addRecordSync(book, uid)).get();
        Activity settings = tapRow(start, centre, "设置");
        View list = settings.getWindow().getDecorView();
        ProgramStart.until(list, () -> find(list, "更新提醒") != null);
        tapText(list, "更新提醒");
        Activity reminders = start.follow(shadowOf(settings).getNextStartedActivity());
        View page = reminders.getWindow().getDecorView();
        ProgramStart.until(page, () -> find(page, "停更旧书") != null);
        // The book's switch has the same id as the all-books switch, so it is looked up inside the
        // book's row; the activity-level lookup below returns the first one in the tree.
        CheckBox own = ((View) find(page, "停更旧书").getParent()).findViewById(R.id.btn_switch);
        assertTrue(own.isChecked());
        View all = reminders.findViewById(R.id.btn_switch);
        ProgramStart.tap(all);
        // Turning reminders off disables each book's switch; waiting for that makes the row tap
        // happen while reminders are off.
        ProgramStart.until(page, () -> !own.isEnabled());
        ProgramStart.tap(find(page, "停更旧书"));
        ProgramStart.tap(all);
        ProgramStart.until(page, () -> own.isEnabled());
        assertTrue(own.isChecked());
        // Deletes the records getRecords returns for this uid, the added book among them, so later
        // tests do not see it.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> BookShelfManager.getInstance().deleteRecords(BookShelfManager.getInstance().getRecords(uid), uid)).get();
    }
}
