/*
 * Checks the start path. The application Robolectric builds must be EBookApplication, and
 * launching must give EBookActivity. That activity's support FragmentManager must hold a
 * MainFragment in the view with id container. Classes are compared only by their name strings.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The program's start (README: the start command): the Application of the manifest, the launcher,
 * and the home screen it leads to.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherReachesTheHomeScreen() throws Exception {
        assertEquals("com.meizu.media.ebook.EBookApplication", RuntimeEnvironment.getApplication().getClass().getName());
        Activity home = new ProgramStart().launch();
        assertEquals("com.meizu.media.ebook.EBookActivity", home.getClass().getName());
        // The id is looked up by name at run time. If no such id exists, getIdentifier gives 0 and
        // the fragment lookup fails at assertNotNull.
        int container = home.getResources().getIdentifier("container", "id", home.getPackageName());
        Fragment shown = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(container);
        assertNotNull(shown);
        assertEquals("com.meizu.media.ebook.fragment.MainFragment", shown.getClass().getName());
    }
}
