/*
 * Builds an AuthorityManager directly on a plain Application, which @Config gives in place of the
 * app's own, and checks sign-in both ways. With no account, flymeAuthenticate fails and the uid
 * stays at the default. After a com.meizu.account account is added through the shadow, the uid,
 * the token and the credential properties all follow that account.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.meizu.media.ebook.Abase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user id comes from the signed-in Flyme account and its profile row, and only once someone signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorityManagerTest {
    @Test
    public void uidComesFromTheSignedInAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // Abase is given the application before the manager is built.
        Abase.setContext(app);
        AuthorityManager manager = new AuthorityManager(app);

        // No account exists yet, so authentication fails and getUid falls back to
        // DEFAULT_USER_ID_STR.
        assertFalse(manager.flymeAuthenticate("token-0", true));
        assertEquals(AuthorityManager.DEFAULT_USER_ID_STR, manager.getUid());

        shadowOf(AccountManager.get(app)).addAccount(new Account("4242", "com.meizu.account"));
        assertTrue(manager.flymeAuthenticate("token-1", true));
        assertEquals("4242", manager.getUid());
        // The manager hands back the same token that was passed to flymeAuthenticate.
        assertEquals("token-1", manager.getAssessToken());
        assertEquals("4242", manager.getCredentialProperties().get("uid"));
    }
}
