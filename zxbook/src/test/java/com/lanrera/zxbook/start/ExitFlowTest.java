/*
 * Tests under Robolectric how back presses on the launched main screen behave. A first press only
 * warns, and a second press within two seconds finishes the screen. While welfare points wait to
 * be received, a press shows a dialog whose positive button opens the welfare tab. The ExitManager
 * singleton and ProgramStart's list of open screens outlive each test, so both are reset after
 * every test.
 */
package com.lanrera.zxbook.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanrera.zxbook.hybrid.handler.TaskHandler;
import com.lanrera.zxbook.main.exit.ExitManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's exit flow from the program's start: MainActivity hands back presses to
 * ExitManager; the welfare page reports its points through TaskHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {
    private final TaskHandler page = new TaskHandler();

    /** The setting that points the program at the content server is there before its Application starts. */
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void reset() {
        // Ends the screens before clearing ExitManager, so nothing still open reads its state
        // while it is being reset.
        ProgramStart.closeAll();
        ExitManager.getInstance().clear();
        ExitManager.getInstance().updateReceivedScore(null);
        ExitManager.getInstance().setGiftReceiveStatus(false);
    }

    private static Fragment shownTab(Activity main) {
        // The container's id is looked up by name at run time; the first fragment in that
        // container that is not hidden is the tab on show, or null if there is none.
        int container = main.getResources().getIdentifier("container", "id", main.getPackageName());
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == container && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        Activity main = new ProgramStart().launch();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        // Three seconds on the program's clock is past the two-second window, so the next press
        // counts as a first press again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse("a press after two seconds asks again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pointsLeftOnTheWelfarePageOfferTheWelfareTab() throws Exception {
        Activity main = new ProgramStart().launch();
        page.updateReceivedScore("30");

        // With 30 points waiting, a back press opens the dialog rather than warning with the
        // toast.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main thread, so the tab switch has happened before it
        // is checked.
        ProgramStart.idle();
        assertEquals("WelfareFragment", shownTab(main).getClass().getSimpleName());
        assertFalse(main.isFinishing());

        // Once the gift is received, back presses go the plain way again.
        page.updateUserGiftReceiveStatus();
        // Nothing moves the clock between these two presses, so they fall within two seconds: the
        // first warns and the second finishes.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
