/*
 * Exercises the purchase and reward-video calls of PurchaseService and AdAwardApiService for a
 * reader signed in through ZxTestBase. Each call runs through onWorker and is unwrapped with
 * getValue, except where the wrapped result's failure is the point. The coupon test shows that
 * coins decide a purchase: it is refused with none, then succeeds after coins are added, and the
 * offer status changes after that first buy. The award test draws every daily award and checks the
 * count left, the seconds granted and the deadline.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.user.award.AdAwardApiService;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardGainBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader's purchase bar: the user's offers, a chapter bought with a coupon or a special package,
 * and the free reading time of reward videos, answered by the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelfarePurchaseTest extends ZxTestBase {
    /**
     * The service is asked of the factory again on each call rather than kept in a field.
     */
    private static PurchaseService purchases() {
        return ApiServiceFactory.getInstance().create(PurchaseService.class);
    }

    @Test
    public void aCouponTakesItsAmountOffTheChapterAndTheOffersEndWithTheFirstPurchase() throws Exception {
        long reader = signIn();
        OrderWelfare offers = onWorker(() -> purchases().getOrderWelfare().getValue());
        // A status of 2 before any purchase drops to 1 after the first one, as the test's last
        // assertion checks.
        assertEquals("a new buyer's packages are valid", 2, offers.userPurchaseStatus);
        CouponsBean coupon = offers.purchaseUserPlanVo.coupons.get(0);
        assertEquals(3, coupon.amount);

        // The reader holds no coins yet, so this buy is refused; the identical call below succeeds
        // once 10 coins are added.
        PurchaseResult poor = onWorker(() -> purchases().buyConpusWelfare(1001, 100103, 9, "active", coupon.id, true).getValue());
        assertFalse(poor.success);
        server.store().addCoins(reader, 10);
        PurchaseResult bought = onWorker(() -> purchases().buyConpusWelfare(1001, 100103, 9, "active", coupon.id, true).getValue());
        assertTrue(bought.success);
        // The chapter's 12 less the coupon's 3 is 9, matching the 9 in the call, so 10 coins leave
        // 10 − 9 = 1.
        assertEquals("12 coins less the coupon's 3", 1, bought.remainingCredits);
        assertTrue(onWorker(() -> purchases().getBookPurchasedInfo(1001).getValue()).hasBuyChapter(100103));
        assertEquals(1, onWorker(() -> purchases().getOrderWelfare().getValue()).userPurchaseStatus);
    }

    @Test
    public void aSpecialPackageCostsItsMoneyAndAnUnknownOfferIsRefused() throws Exception {
        long reader = signIn();
        server.store().addCoins(reader, 5);
        ExclusiveWelfare welfare = onWorker(() -> purchases().getExclusiveWelfare().getValue());
        // Offer id 999 is not the listed package, so the wrapped result reports failure; getValue
        // is not read from it.
        HttpResultBean<PurchaseResult> unknown = onWorker(() -> purchases().buyExclusiveWelfare(1001, 100104, 5, "active", 999, true));
        assertFalse(unknown.isSuccess());
        PurchaseResult bought = onWorker(() -> purchases().buyExclusiveWelfare(1001, 100104, welfare.money, "active", welfare.id, true).getValue());
        assertTrue(bought.success);
        // The reader had 5 coins and has 0 left, so the package took all 5.
        assertEquals(0, bought.remainingCredits);
    }

    @Test
    public void rewardVideosAddFreeReadingTimeAFewTimesADay() throws Exception {
        signIn();
        AdAwardApiService awards = ApiServiceFactory.getInstance().create(AdAwardApiService.class);
        AdAwardBean before = onWorker(() -> awards.getReadFreeTime(false).getValue());
        assertEquals(3, before.canReceiveTimes);
        // Before any award there is no running free time, so hasExpired is true.
        assertTrue(before.hasExpired());
        AdAwardGainBean gain = null;
        // Three receives use up the daily count of 3; only the last result is kept, and it reports
        // 1800 seconds with none left.
        for (int i = 0; i < 3; i++) {
            gain = onWorker(() -> awards.receiveReadFreeTime().getValue());
        }
        assertEquals(1800, gain.seconds);
        assertEquals(0, gain.canReceiveTimes);
        // A fourth receive is refused, which the wrapped result shows without unwrapping.
        assertFalse("no fourth award", onWorker(() -> awards.receiveReadFreeTime()).isSuccess());
        AdAwardBean after = onWorker(() -> awards.getReadFreeTime(false).getValue());
        assertNotNull(after.deadline);
        // After the awards a deadline is set and lies ahead, and canReceive is false because the
        // count is spent.
        assertFalse(after.hasExpired());
        assertFalse(after.canReceive);
    }
}
