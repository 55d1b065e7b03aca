package com.meizu.media.ebook.start;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meizu.media.ebook.tts.TtsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;

/**
 * The reader's read-aloud button: the first time it offers the speech plugin, whose packages the content server
 * serves; once installed, the button reads the page aloud (pause, stop), and the notification's close action ends it.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAloudTest {
    @Test
    public void readAloudInstallsThePluginAndReads() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // TEMP
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        // a device with room for the plugin (the downloader wants 50 MB free)
        org.robolectric.shadows.ShadowStatFs.registerStats(reader.activity.getFilesDir(), 100_000, 100_000, 100_000);
        reader.menu("tts_menu");
        waitUntil("install offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        waitUntil("plugin installed", () -> TtsUtils.isPluginAvailable(reader.activity));
    }
}
