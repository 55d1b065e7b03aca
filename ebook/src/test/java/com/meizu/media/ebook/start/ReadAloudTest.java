package com.meizu.media.ebook.start;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.baidutts.ReaderPlayControlProxy;
import com.meizu.media.ebook.tts.TtsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's read-aloud button: the first time it offers the speech plugin, whose packages the content server
 * serves; once installed, the button reads the page aloud, the sentence being read highlighted (pause, stop); the
 * close button of its notification ends it too; left reading, it ends on the buy page of a priced chapter with its
 * sound, then says to buy the chapter.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaSessionRouting.Session.class, MediaSessionRouting.Controls.class})
public class ReadAloudTest {
    @Test
    public void readAloudInstallsThePluginAndReads() throws Exception {
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        // a device with room for the plugin (the downloader wants 50 MB free)
        org.robolectric.shadows.ShadowStatFs.registerStats(reader.activity.getFilesDir(), 100_000, 100_000, 100_000);
        reader.menu("tts_menu");
        // the offer shows once the server lists the plugin's packages (the latest dialog before it is the start's question)
        waitUntil("install offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        waitUntil("plugin installed", () -> TtsUtils.isPluginAvailable(reader.activity));

        reader.turnTo("The ferry left at dusk"); // from the title page to the text
        String plain = highlights(reader.page);
        View readAloud = reader.activity.findViewById(ReaderScreen.id(reader.activity, "tts_menu"));
        if (!readAloud.isShown()) { // the menu stays open while the plugin installs
            reader.tapCenter();
        }
        readAloud.performClick();
        ProgramStart.idle();
        View panel = reader.activity.findViewById(ReaderScreen.id(reader.activity, "tts_control_panel"));
        waitUntil("a sentence read aloud is highlighted", () -> panel.isShown() && !highlights(reader.page).equals(plain));
        reader.start.screenshot(reader.activity);
        String first = highlights(reader.page);
        waitUntil("the next sentence", () -> !highlights(reader.page).equals(plain) && !highlights(reader.page).equals(first));

        ImageView play = reader.activity.findViewById(ReaderScreen.id(reader.activity, "tts_btn_paly"));
        ProgramStart.touch(play); // where the finger touches it on the read-aloud bar
        String paused = highlights(reader.page);
        Thread.sleep(1000);
        ProgramStart.idle();
        assertEquals("paused on one sentence", paused, highlights(reader.page));
        assertEquals("the button shows Play", R.drawable.tts_ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        ProgramStart.touch(reader.activity.findViewById(ReaderScreen.id(reader.activity, "tts_btn_close")));
        waitUntil("read-aloud stopped", () -> !panel.isShown() && highlights(reader.page).equals(plain));

        // again, and this time the close button of the notification ends it
        reader.tapCenter();
        readAloud.performClick();
        waitUntil("reading aloud again", () -> panel.isShown() && !highlights(reader.page).equals(plain));
        NotificationManager notifications = (NotificationManager) reader.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the read-aloud notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && shadowOf(notifications).getAllNotifications().get(0).bigContentView != null);
        shadowOf(reader.activity.getApplication()).clearStartedServices(); // the starts before, already done
        View shown = shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(reader.activity, new FrameLayout(reader.activity));
        shown.findViewById(ReaderScreen.id(reader.activity, "notification_close")).performClick();
        reader.start.deliverStartedServices();
        waitUntil("read-aloud closed", () -> !panel.isShown() && highlights(reader.page).equals(plain));

        // left reading: through chapter 2 to chapter 3's buy page, where it ends with its sound and says to buy the chapter
        reader.tapCenter();
        readAloud.performClick();
        waitUntil("the buy prompt spoken", () -> "购买本章可继续朗读".equals(ReaderPlayControlProxy.spoken));
        assertTrue(!panel.isShown() && reader.shows("¥0.10") && reader.where("Buy") != null);
        reader.start.screenshot(reader.activity);
    }

    /** The rectangles the page view fills under its text (the sentence being read is drawn as a selection). */
    private static String highlights(View page) {
        StringBuilder rects = new StringBuilder();
        page.draw(new Canvas(Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (right - left < page.getWidth() || bottom - top < page.getHeight()) {
                    rects.append((int) left).append(',').append((int) top).append(' ');
                }
            }
        });
        return rects.toString();
    }
}
