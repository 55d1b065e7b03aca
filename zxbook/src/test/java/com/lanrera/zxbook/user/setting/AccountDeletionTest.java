/*
 * Drives account deletion through the real screens: a fresh phone number signs in, then 设置 → 账号与安全
 * → 注销账号 is walked, the condition check passes and the deletion is confirmed. Each screen is
 * reached by tapping its text and following the intent the previous activity started. After that,
 * results are handed back down the activity chain so that the notice and security screens finish.
 * The user centre then shows the signed-out label, and signing in again with the same phone gives
 * a different user id.
 */
package com.lanrera.zxbook.user.setting;

import android.app.Activity;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.find;
import static com.lanrera.zxbook.user.account.UserCentreTest.returnResult;
import static com.lanrera.zxbook.user.account.UserCentreTest.signIn;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapRow;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapText;
import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 设置 → 账号与安全 → 注销账号, signed in with an account that holds no coins: the notice, the
 * conditions (all met), 申请注销, done; the program is signed out and the server has removed the
 * account (the same phone signs in to a new one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDeletionTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // the account stays in this process's user manager: the next test starts signed out, as after a fresh install
        UserManager.getInstance().signOut(false);
    }

    /**
     * Waits for the text, taps it and follows the next activity started from the given screen; the
     * tap must therefore be what starts it.
     */
    private static Activity open(ProgramStart start, Activity from, String text) throws Exception {
        View screen = from.getWindow().getDecorView();
        ProgramStart.until(screen, () -> find(screen, text) != null);
        tapText(screen, text);
        return start.follow(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void anAccountIsRemovedFromTheSettings() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800004444");
        // Kept so it can be compared with the id the same phone gets after the deletion.
        long removed = UserManager.getInstance().getUserId();

        Activity settings = tapRow(start, centre, "设置");
        Activity security = open(start, settings, "账号与安全");
        Activity notice = open(start, security, "注销账号");
        notice.findViewById(R.id.action).performClick();
        Activity conditions = start.follow(shadowOf(notice).getNextStartedActivity());
        View page = conditions.getWindow().getDecorView();
        // The action button only becomes enabled once the check passes; waiting for both keeps the
        // tap off a disabled view.
        ProgramStart.until(page, () -> texts(page).contains("已通过") && conditions.findViewById(R.id.view_action).isEnabled());
        start.screenshot(conditions);
        assertTrue(texts(page).contains("申请注销"));
        conditions.findViewById(R.id.view_action).performClick();
        // Either success wording is accepted as the sign that the server took the request.
        ProgramStart.until(page, () -> texts(page).contains("注销成功") || texts(page).contains("账号已注销"));
        start.screenshot(conditions);
        // The same button is clicked once more after success; its result is then returned to the
        // notice screen.
        conditions.findViewById(R.id.view_action).performClick();
        ProgramStart.idle();
        // Hands the conditions screen's result to the notice, which must then finish; the notice's
        // result does the same for the security screen.
        returnResult(notice, conditions);
        assertTrue(notice.isFinishing());
        returnResult(security, notice);
        assertTrue(security.isFinishing());

        View display = centre.getWindow().getDecorView();
        ProgramStart.until(display, () -> texts(display).contains("点击登录"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        signIn(start, centre, "13800004444");
        // A new id for the same phone shows that the old account no longer exists on the server.
        assertNotEquals("the removed account", removed, UserManager.getInstance().getUserId());
    }
}
