package com.lanrera.zxbook.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdItem;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdManager;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Ad slots asking the ad stand-in, which answers "no ad": the shelf's ad row asks and the shelf
 * shows its books without one; the reward video (as the reader's chapter end opens it, by its
 * link) says the video can't be had and closes, with no reward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSlotsTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
    }

    private static BookShelfFragment shelf(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookShelfFragment) {
                return (BookShelfFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void theShelfAsksForItsAdAndShowsNone() throws Exception {
        Activity main = new ProgramStart().launch();
        main.findViewById(R.id.item1).performClick();
        BookShelfFragment shelf = shelf(main);
        BookShelfAdManager ads = ReflectionHelpers.getField(shelf, "shelfAdHelper");
        ProgramStart.until(main.getWindow().getDecorView(), () -> ReflectionHelpers.getField(ads, "currentRequest") != null);
        ProgramStart.idle();
        assertNull("an ad was shown", ReflectionHelpers.getField(shelf, "adItem"));
        ItemAdapter adapter = ReflectionHelpers.getField(shelf, "adapter");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertFalse(adapter.getItem(i) instanceof BookShelfAdItem);
        }
    }

    @Test
    public void theChapterEndRewardVideoFindsNoAdAndCloses() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        ShadowToast.reset();
        Activity video = start.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("lanrera://com.lanrera.zxbook/reward_video?source=chapter_end&tip=暂无可观看的视频")));
        ProgramStart.until(null, () -> video.isFinishing());
        assertEquals("RewardVideoActivity", video.getClass().getSimpleName());
        assertEquals("暂无可观看的视频", ShadowToast.getTextOfLatestToast());
        assertTrue(ReflectionHelpers.<Boolean>getField(video, "rewardFailed"));
    }
}
