/*
 * Opens the user centre through the shared start helper and taps its update row. The result is
 * judged only from what Robolectric recorded: the newest toast's text, and whether any dialog was
 * shown after the records were cleared.
 */
package com.lanrera.zxbook.start;

import android.app.Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.tapRow;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 检查更新 in the user centre: the program's updater asks the server, which answers that no newer
 * version exists; the program says so and shows no update dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    @Test
    public void aCheckFromTheUserCentreAnswersNoNewerVersion() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        // Both records are cleared once the user centre is open, so a toast or dialog shown on the
        // way there can neither end the wait below nor fail the null check.
        ShadowDialog.reset();
        ShadowToast.reset();
        tapRow(start, centre, "检查更新");
        ProgramStart.until(null, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull("an update dialog", ShadowDialog.getLatestDialog());
    }
}
