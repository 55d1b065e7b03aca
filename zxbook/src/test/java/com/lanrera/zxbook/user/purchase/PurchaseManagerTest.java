/*
 * Drives PurchaseManager against the test server for one reader, book 1001 and its chapter 100103.
 * The purchase record is synced before any buying. A purchase made with no coins comes back
 * refused. Coins and a coupon are then added, and the chapter is bought with the coupon. The
 * cached balance is updated from the server's answer, and the record is checked for what still
 * needs buying.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.ZxTestBase;
import com.lanrera.zxbook.base.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader's purchase rules through PurchaseManager: the purchase record is cached only once
 * synced, a refused purchase is answered (not thrown), a coupon purchase leaves the balance the
 * server answered, and a bought chapter no longer needs buying.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PurchaseManagerTest extends ZxTestBase {
    @Test
    public void aChapterBoughtWithACouponIsRecordedAndNeedsNoMoreBuying() throws Exception {
        CacheManager.getInstance().init();
        long reader = signIn();
        PurchaseManager purchases = PurchaseManager.getInstance();
        // getPurchaseInfo reads the cache only, so it is null until syncPurchaseInfo has fetched
        // and stored the record.
        assertNull("nothing cached before a sync", PurchaseManager.getPurchaseInfo(reader, 1001));
        assertFalse(onWorker(() -> PurchaseManager.syncPurchaseInfo(reader, 1001)).hasBuyChapter(100103));
        assertFalse(PurchaseManager.getPurchaseInfo(reader, 1001).hasBuyChapter(100103));

        // No coins have been added yet, so the purchase is refused: it is answered with success
        // false, and the chapter can still be bought.
        assertFalse(onWorker(() -> PurchaseManager.buyChapters(1001, new long[]{100103}, 12, false)).success);
        assertTrue(onWorker(() -> purchases.canPurchase(reader, 1001, 100103)));

        server.store().addCoins(reader, 10);
        // The coupon is the first one that getOrderWelfare answers for this reader.
        long couponId = onWorker(purchases::getOrderWelfare).purchaseUserPlanVo.coupons.get(0).id;
        PurchaseResult result = onWorker(() -> purchases.buyWithCoupon(1001, 100103, 9, couponId));
        assertTrue(result.success);
        onWorker(() -> {
            // The lambda returns true only so that onWorker has a value to hand back.
            purchases.updateRemainingCredits(result.remainingCredits, reader);
            return true;
        });
        // 10 coins were added and 9 were passed to buyWithCoupon, so the remaining balance stored
        // in the cache is 1.
        assertEquals(1, onWorker(() -> purchases.getCachedCredits(reader)).totalAmount);

        assertTrue(onWorker(() -> PurchaseManager.getPurchaseInfoServerFirst(reader, 1001)).hasBuyChapter(100103));
        assertFalse(onWorker(() -> purchases.canPurchase(reader, 1001, 100103)));
        // Only the bought chapter stops needing a purchase; the next chapter, 100104, can still be
        // bought.
        assertTrue(onWorker(() -> purchases.canPurchase(reader, 1001, 100104)));
    }
}
