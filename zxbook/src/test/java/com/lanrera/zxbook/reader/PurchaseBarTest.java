package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.content.Intent;

import com.lanrera.zxbook.R;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.account.UserCentreTest;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import java.util.concurrent.Callable;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase bar in the reader: paging from a free chapter into one with a price that the
 * reader hasn't bought shows the bar once it is filled, with the chapter's price and the reward video
 * for coins, over a preview of the chapter (never the whole of it); a signed-in reader with too few
 * coins is led to recharge, where paying ends unpaid (the pay stand-in), and nothing is bought;
 * with enough coins, 购买本章 buys the chapter for its price and its whole text shows.
 * 山海行记 (1001) charges by chapter; its first
 * two chapters are free, the third costs 12 coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseBarTest {
    private static final long BOOK = 1001;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() throws Exception {
        ProgramStart.closeAll();
        // the program's user is process-wide: the next test's program starts signed out, as a new one does
        onWorker(() -> {
            UserManager.getInstance().signOut(false);
            return null;
        });
    }

    /** Taps the page's right side once the reader has the next page ready (it loads the next chapter first). */
    private static void tapRight(BaseReader presenter, View display) throws Exception {
        ProgramStart.until(display, () -> presenter.isPageAvailable(PageType.NEXT));
        float x = display.getWidth() * 0.9f, y = display.getHeight() * 0.75f;
        ProgramStart.tap(display, x, y);
    }

    /** The chapter of the page on screen; 0 while none is (a chapter being opened). */
    private static long chapter(BaseReader presenter) {
        ReadPosition start = presenter.getPageInfo().getStartPosition();
        return start == null ? 0 : start.chapterId;
    }

    private final ProgramStart start;
    private Activity reader;
    private BaseReader presenter;
    private View display;

    public PurchaseBarTest() throws Exception {
        start = new ProgramStart();
    }

    /**
     * From the start, a new reader signs in (the account service's answer made the program's user,
     * as the sign-in screen does: that screen is the user centre's), has these coins, opens the
     * book from its page and pages into chapter 2; returns the user's id.
     */
    private long openChapter2(int coins) throws Exception {
        Activity main = start.launch();
        AuthEntity account = onWorker(() -> ApiServiceFactory.getInstance().create(AuthService.class)
                .validateGuestToken(Config.FUSER_HOST.getValue(), "guest", "", "", null, UUID.randomUUID().toString()).getValue());
        onWorker(() -> UserManager.getInstance().completeLogin(account, false));
        ZxServer.start().store().addCoins(account.user.id, coins);
        BookDetailActivity.start(main, BOOK, "test");
        Activity detail = start.follow(shadowOf(main).getNextStartedActivity());
        View read = detail.findViewById(R.id.tv_read);
        ProgramStart.until(null, () -> read.isEnabled() && ReflectionHelpers.getField(detail, "chargeBean") != null);
        read.performClick();
        reader = start.follow(shadowOf(detail).getNextStartedActivity());
        presenter = ReflectionHelpers.getField(reader, "reader");
        ProgramStart.until(null, () -> UserManager.getInstance().isLoggedIn() && presenter.getBookId() == UserManager.getInstance().getUserId()
                && presenter.getBookInfo() != null && !presenter.getPageInfo().isEmpty());
        reader.findViewById(R.id.iv_guide).performClick();
        display = reader.getWindow().getDecorView();
        tapRight(presenter, display);
        ProgramStart.until(display, () -> chapter(presenter) == 100102);
        return account.user.id;
    }

    @Test
    public void pagingIntoAPaidChapterShowsItsPriceAndTooFewCoinsLeadToRechargeUnpaid() throws Exception {
        openChapter2(5); // too few for chapter 3 (and past the new reader's coupon)
        View bar = reader.findViewById(R.id.purchaseView);
        TextView price = ReflectionHelpers.getField(bar, "price");
        Button buy = ReflectionHelpers.getField(bar, "buy");
        tapRight(presenter, display);
        // the bar shows once filled, with its price; the reader's coins are too few: it offers to recharge and buy
        ProgramStart.until(display, () -> {
            assertTrue("an empty bar", !bar.isShown() || price.isShown() && price.length() > 0);
            return chapter(presenter) == 100103 && bar.isShown() && "充值并购买".contentEquals(buy.getText());
        });
        assertEquals("本章价格：12 书币", price.getText().toString());
        // and a reward video for coins, none of today's (the server's rate: 2) taken yet
        assertTrue(ReflectionHelpers.<Button>getField(bar, "reward").isShown());
        // over the bar, a preview of the unbought chapter: its opening, never the whole of it
        String preview = presenter.getBookInfo().getPageText(presenter.getPageInfo().getStartPosition());
        assertTrue(preview, preview.contains("渡口的船家要三文钱") && !preview.contains("对岸的灯火"));
        start.screenshot(reader);

        ProgramStart.tap(buy);
        ProgramStart.until(display, () -> shadowOf(reader).peekNextStartedActivity() != null);
        // the recharge screen (the user centre's): paying is tried there, and the pay stand-in answers unpaid
        Intent recharge = shadowOf(reader).getNextStartedActivity();
        assertEquals(RechargePlanActivity.class.getName(), recharge.getComponent().getClassName());
        for (String pkg : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) { // the pay apps of this device
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Activity plans = start.follow(recharge);
        View page = plans.getWindow().getDecorView();
        ProgramStart.until(page, () -> UserCentreTest.texts(page).contains("元"));
        UserCentreTest.tapText(page, "30元");
        UserCentreTest.find(page, "支付宝").performClick();
        ProgramStart.idle();
        org.robolectric.shadows.ShadowToast.reset();
        plans.findViewById(R.id.btn_pay).performClick();
        ProgramStart.until(page, () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        start.screenshot(plans);
        assertEquals("支付失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        plans.finish();
        ProgramStart.idle();

        // unpaid: the chapter is still the user's to buy
        assertTrue(bar.isShown());
        PurchaseInfo bought = onWorker(() -> PurchaseManager.getPurchaseInfo(UserManager.getInstance().getUserId(), BOOK, false));
        assertTrue(bought == null || !bought.hasBuyChapter(100103));
    }

    @Test
    public void buyingTheChapterWithEnoughCoinsShowsItsText() throws Exception {
        long uid = openChapter2(55);
        View bar = reader.findViewById(R.id.purchaseView);
        Button buy = ReflectionHelpers.getField(bar, "buy");
        tapRight(presenter, display);
        ProgramStart.until(display, () -> chapter(presenter) == 100103 && bar.isShown() && "购买本章".contentEquals(buy.getText()));
        // a finger on 购买本章: the chapter is bought for its price, and its whole text shows
        ProgramStart.tap(buy);
        ProgramStart.until(display, () -> !bar.isShown() && chapter(presenter) == 100103
                && presenter.getBookInfo().getPageText(presenter.getPageInfo().getStartPosition()).contains("对岸的灯火"));
        start.screenshot(reader);
        assertEquals(55 - 12, onWorker(() -> PurchaseManager.getInstance().fetchCredits(uid)).totalAmount);
    }

    /** Network and database calls run off the main thread, as the program makes them. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        return WORKER.submit(call).get();
    }
}
