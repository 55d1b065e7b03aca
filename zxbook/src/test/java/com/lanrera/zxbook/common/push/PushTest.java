/*
 * Launches the program and then sends it one broadcast per push channel, Flyme push and then
 * JPush. Both carry the same JSON message format, each under that channel's extra key. message()
 * builds the payload. shownTitle() waits until the shadow NotificationManager has recorded enough
 * notifications and then reads the title at a given index. Because the recorded list keeps both
 * notifications, the second message's title is read at index 1.
 */
package com.lanrera.zxbook.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message in the program's own format reaches the running program through the push
 * channels' broadcasts (Flyme push, JPush), as the manifest registers them, and the program shows
 * its notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    @BeforeClass
    public static void contentServer() {
        // Starts the content server once for the whole class, before any program launch.
        ZxServer.start();
    }

    @After
    public void leave() {
        // Closes the program's activities after each test so that the next launch starts fresh.
        ProgramStart.closeAll();
    }

    private static String message(int id, String title) {
        // The payload has type 1 and a value holding the id, the title, fixed content text and a
        // detail link to book 1002.
        return "{\"type\":1,\"value\":{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"新书上架，快来看看\","
                + "\"uri\":\"lanrera://com.lanrera.zxbook/bookdetail?bookId=1002\"}}";
    }

    private static String shownTitle(int index) throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls until more than index notifications exist; for example, index 1 needs two.
        ProgramStart.until(null, () -> notifications.getAllNotifications().size() > index);
        List<Notification> shown = notifications.getAllNotifications();
        return shown.get(index).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aPushMessageShowsItsNotification() throws Exception {
        new ProgramStart().launch();
        Context app = RuntimeEnvironment.getApplication();

        // The Flyme intent is scoped to the app by both category and package, and its payload goes
        // in the "message" extra.
        app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", message(7, "魅族推送")));
        assertEquals("魅族推送", shownTitle(0));

        // The JPush intent is scoped the same way, with the payload in the
        // "cn.jpush.android.MESSAGE" extra.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", message(8, "极光推送")));
        assertEquals("极光推送", shownTitle(1));
    }
}
