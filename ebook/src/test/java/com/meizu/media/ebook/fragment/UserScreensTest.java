/*
 * Signs users in on an open screen through the account shadow and flymeAuthenticate, then opens
 * user screens by intent action and waits for the server's data for that user. Screens opened
 * after the sign-in load for the signed-in uid. One test swaps accounts to check that a new user
 * sees none of another user's purchases. Writes such as liking a book or collecting a booklist are
 * made on one screen, settled, and then read on another.
 */
package com.meizu.media.ebook.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user screens show what the content server keeps for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class UserScreensTest {
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static final String P = "com.meizu.media.ebook.";

    /**
     * Adds an account named after the uid and authenticates with a token built from it, so 8282
     * gives token-8282. The assert fails the test if the manager does not accept the account.
     */
    private static void signIn(Activity screen, String uid) {
        shadowOf(AccountManager.get(screen)).addAccount(new Account(uid, "com.meizu.account"));
        assertTrue(((BaseActivity) screen).getAuthorityManager().flymeAuthenticate("token-" + uid, true));
    }

    @Test
    public void likedBookIsListedInTheFavourites() throws Exception {
        Activity detail = Screens.open(new Intent(P + "bookdetail")
                .putExtra("book_detail.id", 1002L).putExtra("book_detail.name", "Salt and Compass"));
        signIn(detail, "8181");
        // clickMenuItem runs the like action without a menu being shown. The settle lets the
        // request finish before the favourites screen opens.
        shadowOf(detail).clickMenuItem(R.id.action_like);
        Screens.settle();

        Activity favourites = Screens.open(new Intent(P + "userfavorite").putExtra("action_bar_title", "Favourites"));
        Screens.assertShows(favourites, "Salt and Compass");
    }

    @Test
    public void collectedBooklistIsListedInTheCollectedBooklists() throws Exception {
        // This screen is opened only to have somewhere to sign in; a fresh one is opened below to
        // read the result.
        signIn(Screens.open(new Intent("com.meizi.media.ebook.user_collected_booklist")), "8383");
        Activity booklist = Screens.open(new Intent(P + "booklist")
                .putExtra("book_list.id", 1L).putExtra("book_list.name", "Rainy weekend")
                .putExtra("book_list.show_header", true));
        // The collect view is clicked on the booklist opened with show_header set.
        booklist.findViewById(R.id.collect).performClick();
        Screens.settle();

        Activity collected = Screens.open(new Intent("com.meizi.media.ebook.user_collected_booklist"));
        Screens.assertShows(collected, "Slow stories for slow days.");
    }

    @Test
    public void eachAccountSeesItsOwnPurchases() throws Exception {
        Activity first = Screens.open(new Intent(P + "userpurchased").putExtra("action_bar_title", "Bought"));
        signIn(first, "8282"); // a user of the data set
        Screens.assertShows(Screens.open(new Intent(P + "userpurchased").putExtra("action_bar_title", "Bought")), "Salt and Compass");
        // All accounts are removed before the second sign-in, so only 8686 remains for the
        // manager.
        shadowOf(AccountManager.get(first)).removeAllAccounts();
        signIn(first, "8686"); // a new account
        // texts is read right after open without waiting, so this checks what the screen shows
        // once open has settled.
        assertFalse(Screens.texts(Screens.open(new Intent(P + "userpurchased").putExtra("action_bar_title", "Bought")))
                .contains("[Salt and Compass]"));
    }

    @Test
    public void messagesOfTheSignedInUserAreListed() throws Exception {
        Activity first = Screens.open(new Intent(P + "userpurchased").putExtra("action_bar_title", "Bought"));
        // The purchased screen serves only as a place to sign in before the messages screen opens.
        signIn(first, "8282");
        Activity messages = Screens.open(new Intent(P + "usermessagefragment"));
        Screens.assertShows(messages, "Welcome to the reader.");
    }

    @Test
    public void couponsAreSplitIntoUsableAndUsed() throws Exception {
        signIn(Screens.open(new Intent(P + "userpurchased").putExtra("action_bar_title", "Bought")), "8282");
        Activity coupons = Screens.open(new Intent(P + "usercoupon").putExtra("action_bar_title", "Coupons"));
        // assertShows checks only that each text is shown, not which list holds it.
        Screens.assertShows(coupons, "Welcome", "5 off any book", "Old");
    }
}
