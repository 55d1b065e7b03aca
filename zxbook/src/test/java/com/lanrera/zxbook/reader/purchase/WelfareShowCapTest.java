/*
 * Drives PurchaseViewHelper's welfare cap directly. A chapter welfare with showTimes 2 is checked
 * before and after each recorded show. Then a coupon welfare with showTimes 1 is checked after one
 * recorded show.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Application;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The purchase bar offers a welfare at most its showTimes a day: each offer the bar shows counts,
 * and a kind the counter doesn't keep (coupon) is never capped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelfareShowCapTest {

    @Test
    public void aChapterWelfareIsOfferedItsShowTimesADay() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // The helper is built on a real PurchaseView with null as its second argument, and only
        // the counting methods are called on it.
        PurchaseViewHelper bar = new PurchaseViewHelper(new PurchaseView(app), null);
        ExclusiveWelfare welfare = new ExclusiveWelfare();
        welfare.type = "chapter";
        welfare.showTimes = 2;

        assertTrue(bar.shouldShowWelfare(welfare));
        bar.recordWelfareShow("chapter");
        assertTrue("one of two offers shown today", bar.shouldShowWelfare(welfare));
        bar.recordWelfareShow("chapter");
        // Two recorded shows reach showTimes 2, so the next check answers false.
        assertFalse("both offers of today shown", bar.shouldShowWelfare(welfare));

        ExclusiveWelfare coupon = new ExclusiveWelfare();
        coupon.type = "coupon";
        coupon.showTimes = 1;
        // One coupon show is recorded against showTimes 1, which would reach the cap if coupons
        // were counted like chapters.
        bar.recordWelfareShow("coupon");
        assertTrue("coupon offers are not counted", bar.shouldShowWelfare(coupon));
    }
}
