package com.meizu.media.ebook.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The account side of the program, from the home screen's user icon and the program's own sign-in. */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /** The user the content server's data set keeps a record for (500 coins, one bought book, one message). */
    static final String READER = "8282";

    /** From the home screen's user icon to the user centre, signed in there as the user. */
    static Activity signedInUserCentre(ProgramStart start, String name) throws Exception {
        Activity home = start.launch();
        home.findViewById(id(home, "user_icon_area")).performClick();
        Activity centre = start.follow(nextStarted(home));
        centre.findViewById(id(centre, "user_info_container")).performClick();
        ProgramStart.idle();
        start.signIn(centre, name);
        return centre;
    }

    private static android.content.Intent nextStarted(Activity from) {
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void signingInFromTheUserIconShowsTheUsersCounts() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = signedInUserCentre(start, READER);
        start.screenshot(centre);
        until(() -> texts(centre).contains("[" + READER + "]") && texts(centre).contains("500"));
        start.screenshot(centre);
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Polls for the program's result while the main thread runs what it is handed. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ProgramStart.idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The texts the window shows, each in brackets. */
    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
