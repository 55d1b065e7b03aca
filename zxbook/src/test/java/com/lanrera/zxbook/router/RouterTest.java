package com.lanrera.zxbook.router;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lanrera.zxbook.common.router.Router2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Router2's rules for lanrera:// and web links: off-domain pages are only reported; own links go
 * through the splash while the main screen is not running, except those from the card; links for
 * another host go on to the e-book app only when it is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent route(String link) {
        assertTrue(Router2.handleUri(from, Uri.parse(link)));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void offDomainPagesAreNotOpened() {
        assertNull(route("https://elsewhere.example/page"));
        assertNull(route("lanrera://com.lanrera.zxbook/website?url=https%3A%2F%2Felsewhere.example%2F"));
    }

    @Test
    public void ownLinksGoThroughTheSplashUnlessFromTheCard() {
        Intent viaSplash = route("lanrera://packageName/bookdetail?bookId=1");
        assertEquals("com.lanrera.zxbook.splash.SplashActivity", viaSplash.getComponent().getClassName());
        assertEquals("com.lanrera.zxbook", viaSplash.getData().getAuthority());

        Intent direct = route("lanrera://com.lanrera.zxbook/bookdetail?bookId=1&source=card");
        assertEquals("com.lanrera.zxbook.book.detail.BookDetailActivity", direct.getComponent().getClassName());
    }

    @Test
    public void otherHostsGoToTheEbookAppOnlyWhenInstalled() {
        assertNull(route("lanrera://com.meizu.media.ebook/bookshelf"));

        PackageInfo ebook = new PackageInfo();
        ebook.packageName = "com.meizu.media.ebook";
        shadowOf(from.getPackageManager()).installPackage(ebook);
        Intent handedOn = route("lanrera://com.meizu.media.ebook/bookshelf");
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("/bookshelf", handedOn.getData().getPath());
    }
}
