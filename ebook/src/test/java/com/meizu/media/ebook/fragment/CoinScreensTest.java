/*
 * Opens the coin screens by class through Screens and checks their texts. First it checks the
 * recharge packages with nobody signed in. Then it signs in as 8282 on the first screen and checks
 * the bills and coins of the screens opened after that.
 */
package com.meizu.media.ebook.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.activity.CoinsBillsActivity;
import com.meizu.media.ebook.activity.CoinsDetailActivity;
import com.meizu.media.ebook.activity.MyCoinsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin screens show the server's recharge packages and the signed-in user's bills and coins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CoinScreensTest {
    /**
     * Screens keeps every screen it opened, so they are torn down after each test before the next
     * test opens its own.
     */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void myCoinsOffersTheRechargePackages() throws Exception {
        Screens.assertShows(open(MyCoinsActivity.class), "600 coins", "3000 coins");
    }

    @Test
    public void billsNewestFirstAndCoinsByExpiry() throws Exception {
        Activity coins = open(MyCoinsActivity.class);
        // The account is added and authenticated on the coins screen, and the screens opened after
        // this load for user 8282.
        shadowOf(AccountManager.get(coins)).addAccount(new Account("8282", "com.meizu.account"));
        assertTrue(((BaseActivity) coins).getAuthorityManager().flymeAuthenticate("token-8282", true));

        Activity bills = open(CoinsBillsActivity.class);
        String texts = Screens.texts(bills);
        // The first check is needed because indexOf gives -1 for a missing text, and -1 would pass
        // the ordering test on its own. The purchase bill must appear before the recharge bill.
        assertTrue(texts, texts.indexOf("[Salt and Compass]") >= 0
                && texts.indexOf("[Salt and Compass]") < texts.indexOf("[Recharge 600 coins]"));
        Screens.assertShows(open(CoinsDetailActivity.class), "300 coins", "200 coins", "Never expires");
    }
}
