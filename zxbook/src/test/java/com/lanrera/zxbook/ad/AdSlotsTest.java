package com.lanrera.zxbook.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdItem;
import com.lanrera.zxbook.book.shelf.ad.BookShelfAdManager;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ad.ReaderAdHelper;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.UserCentreTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad slots asking the ad stand-in, which answers "no ad": the shelf's ad row asks and the shelf
 * shows its books without one. In the reader, the server's ad strategy gives the page's bottom
 * banner its turn, which asks and leaves the page as it is; at the end of a chapter a few chapters
 * on, a user of label 1 sees the reward entrance, whose tap opens the reward video: it says no
 * video can be had and closes, with no reward, and the entrance is offered again.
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
        com.lanrera.zxbook.user.account.UserManager.getInstance().signOut(false);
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

    /**
     * From the home screen, the detail page's read button opens 青梅听雨 in the reader: a book free
     * for a limited time, which carries the reader's ads.
     */
    private static Activity openReader(ProgramStart start, Activity main) throws Exception {
        BookDetailActivity.start(main, 1005, "test");
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        View read = detail.findViewById(R.id.tv_read);
        ProgramStart.until(null, () -> read.isEnabled() && ReflectionHelpers.getField(detail, "chargeBean") != null);
        read.performClick();
        Activity reader = start.follow(shadowOf(detail).getNextStartedActivity());
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(null, () -> presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        ProgramStart.idle();
        return reader;
    }

    private static long chapter(BaseReader presenter) {
        ReadPosition position = presenter.getPageInfo().getStartPosition();
        return position == null ? 0 : position.chapterId;
    }

    @Test
    public void theReaderPagesBottomBannerAsksInItsTurnAndShowsNone() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity reader = openReader(start, start.launch());
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        ReaderAdHelper ads = ReflectionHelpers.getField(presenter, "adController");
        Object banner = ReflectionHelpers.getField(ads, "feedAdController");
        Object loop = ReflectionHelpers.getField(banner, "loopHandler");
        // the user reads on; the banner's turn comes by the strategy the server sent, and its
        // request fails (no ad), to be tried again later
        View display = reader.getWindow().getDecorView();
        ProgramStart.until(display, () -> ReflectionHelpers.getField(banner, "currentStage") != null
                && ReflectionHelpers.<Integer>getField(loop, "retryCount") > 0);
        ViewGroup container = ReflectionHelpers.getField(banner, "bannerContainer");
        Object hint = ReflectionHelpers.getField(banner, "hintView");
        for (int i = 0; i < container.getChildCount(); i++) {
            assertTrue("an ad was shown", container.getChildAt(i) == hint);
        }
        assertEquals(100501, chapter(presenter));
    }

    @Test
    public void theChapterEndEntranceOpensTheRewardVideoWhichHasNoneAndGivesNothing() throws Exception {
        // a signed-in user who has bought nothing (the server's label 1) reads from the home screen
        ProgramStart start = new ProgramStart();
        UserCentreTest.signIn(start, UserCentreTest.userCentre(start), "13800005555");
        Activity reader = openReader(start, ProgramStart.opened(MainActivity.class));
        BaseReader presenter = ReflectionHelpers.getField(reader, "reader");
        View display = reader.getWindow().getDecorView();
        float w = display.getWidth(), h = display.getHeight();
        // page on from chapter 1 to the last page of chapter 6, a chapter longer than a page
        while (chapter(presenter) != 100506 || !presenter.getPageInfo().isLastPage()
                || presenter.getBookInfo().getCurrentChapter().getStartPosition().equals(presenter.getPageInfo().getPosition())) {
            long from = chapter(presenter);
            Object page = presenter.getPageInfo();
            ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
            ProgramStart.tap(display, w * 0.9f, h * 0.75f);
            ProgramStart.until(display, () -> presenter.getPageInfo() != page && chapter(presenter) != 0);
            assertTrue(chapter(presenter) >= from);
        }
        // the entrance is drawn at the page's foot (counted as shown for this chapter, index 5)
        ReaderAdHelper ads = ReflectionHelpers.getField(presenter, "adController");
        ProgramStart.until(display, () -> ReflectionHelpers.<Integer>getField(ads, "chapterEndExposedChapter") == 5);
        ProgramStart.idle();
        start.screenshot(reader);
        Rect entrance = ReflectionHelpers.getField(ReflectionHelpers.getField(ads, "adDisplayRecord"), "bounds");
        ShadowToast.reset();
        // the first reading's tip, which closes itself after 10 s, covers the foot: the user closes it
        View tip = reader.findViewById(R.id.pop_subsidy);
        if (tip != null && tip.isShown()) {
            ProgramStart.tap(tip.findViewById(R.id.btn_confirm));
        }
        ProgramStart.tap(display, entrance.centerX(), entrance.centerY());
        ProgramStart.until(display, () -> shadowOf(reader).peekNextStartedActivity() != null);
        Activity video = start.follow(shadowOf(reader).getNextStartedActivity());
        assertEquals("RewardVideoActivity", video.getClass().getSimpleName());
        assertTrue(video.isFinishing());
        assertEquals("服务器忙,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ads.isRewardVideoEligible(presenter.getBookInfo(), presenter.getPageInfo())); // taken while the video ran
        // the video closes with no reward: the reader is back and offers the entrance again
        ProgramStart.close(video);
        ProgramStart.until(display, () -> ads.isRewardVideoEligible(presenter.getBookInfo(), presenter.getPageInfo()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(100506, chapter(presenter));
    }

    /** The ad task (a welfare link) asks for its ad; with none, its head says the task failed and offers a retry. */
    @Test
    public void theAdTaskShowsItsHeadAndSaysNoAdCame() throws Exception {
        ProgramStart start = new ProgramStart();
        start.launch();
        for (int type : new int[]{1, 2}) { // the horizontal head, then the vertical one
            Activity task = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/ad_task?key=welfare&type=" + type
                    + "&task=" + Uri.encode("{\"title\":\"看广告领积分\",\"loadingTips\":\"看完广告即可领取\",\"showTips\":true}")
                    + "&rules=" + Uri.encode("{\"positionCode\":\"ad_task\"}"))));
            assertEquals("AdTaskActivity", task.getClass().getSimpleName());
            View hint = task.findViewById(R.id.tv_hint);
            ProgramStart.until(task.getWindow().getDecorView(), () -> hint.isShown());
            assertEquals("任务加载失败", ((android.widget.TextView) task.findViewById(R.id.tips)).getText().toString());
            assertTrue(task.findViewById(R.id.action).isShown()); // its retry
            start.screenshot(task);
            task.finish();
        }
    }

    /** The splash ad's skip tapped in the last second of its countdown: the ad ends as skipped, its time never runs out. */
    @Test
    public void aSplashSkippedInItsLastSecondDoesNotRunOutToo() throws Exception {
        new ProgramStart();
        Activity splash = Robolectric.setupActivity(Activity.class);
        SkipView skip = new SkipView(splash);
        splash.setContentView(skip);
        ProgramStart.idle();
        boolean[] ended = new boolean[2];
        skip.setOnSkipListener(() -> ended[0] = true);
        skip.setOnTimeOverListener(() -> ended[1] = true);
        skip.setCountDownTime(1);
        skip.countDown();
        ProgramStart.tap(skip);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ProgramStart.idle();
        }
        assertTrue(ended[0]);
        assertFalse(ended[1]);
    }
}
