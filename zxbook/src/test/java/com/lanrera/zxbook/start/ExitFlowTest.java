package com.lanrera.zxbook.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrera.zxbook.hybrid.handler.TaskHandler;
import com.lanrera.zxbook.main.exit.ExitListener;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's exit flow (MainActivity hands back presses to ExitManager; the welfare page
 * reports its points through TaskHandler). Until MainActivity compiles, a plain activity stands
 * for it and the program's Application is not needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExitFlowTest {
    private final TaskHandler page = new TaskHandler();

    @After
    public void reset() {
        ExitManager.getInstance().clear();
        ExitManager.getInstance().updateReceivedScore(null);
        ExitManager.getInstance().setGiftReceiveStatus(false);
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ExitManager.getInstance().exit(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ExitManager.getInstance().exit(main);
        assertFalse("a press after two seconds asks again", main.isFinishing());
        ExitManager.getInstance().exit(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pointsLeftOnTheWelfarePageOfferTheWelfareTab() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] switched = {false};
        ExitManager.getInstance().addListener(new ExitListener() {
            @Override public void onPageIdChanged(long pageId) { }
            @Override public void switchToWelfare() { switched[0] = true; }
            @Override public void onRecommendDialogShow(RecommendDialogBean bean) { }
            @Override public void unregisterExitListener() { }
        });
        page.updateReceivedScore("30");

        ExitManager.getInstance().exit(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(switched[0]);
        assertFalse(main.isFinishing());

        // Once the gift is received, back presses go the plain way again.
        page.updateUserGiftReceiveStatus();
        ExitManager.getInstance().exit(main);
        ExitManager.getInstance().exit(main);
        assertTrue(main.isFinishing());
    }
}
