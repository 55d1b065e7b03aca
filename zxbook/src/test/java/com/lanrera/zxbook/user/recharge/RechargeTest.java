package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.common.router.RouterLoginActivity;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.find;
import static com.lanrera.zxbook.user.account.UserCentreTest.signIn;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapText;
import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 充值 in the user centre, signed in: the plans of the server, a plan and the pay app chosen, the
 * payment tried; the pay stand-in answers unpaid and the program says the payment failed and
 * adds no coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // the account stays in this process's user manager: the next test starts signed out, as after a fresh install
        com.lanrera.zxbook.user.account.UserManager.getInstance().signOut(false);
    }

    @Test
    public void aPaymentTriedFromTheUserCentreEndsUnpaid() throws Exception {
        // the pay apps of this device
        for (String pkg : new String[]{"com.eg.android.AlipayGphone", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800003333");
        centre.findViewById(R.id.ll_recharge).performClick();
        Activity plans = start.follow(shadowOf(centre).getNextStartedActivity());
        View page = plans.getWindow().getDecorView();
        ProgramStart.until(page, () -> texts(page).contains("元"));
        tapText(page, "30元");
        ProgramStart.until(page, () -> find(page, "支付宝") != null); // the pay apps are listed
        find(page, "支付宝").performClick();
        ProgramStart.idle();
        start.screenshot(plans);
        ShadowToast.reset();
        plans.findViewById(R.id.btn_pay).performClick();
        ProgramStart.until(page, () -> ShadowToast.getTextOfLatestToast() != null);
        start.screenshot(plans);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("no coins added", "0书币", ((android.widget.TextView) centre.findViewById(R.id.tv_coins)).getText().toString());
    }

    @Test
    public void aRechargeLinkSayingSignedOutOpensThePlansOnceSignedIn() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800003344");
        // a page's link that carries hasLogin=false: the sign-in step finds the user signed in and routes it once more
        Router2.handleUri(centre, Uri.parse("lanrera://com.lanrera.zxbook/coin_recharge?hasLogin=false"));
        Intent signInStep = shadowOf(centre).getNextStartedActivity();
        assertEquals(RouterLoginActivity.class.getName(), signInStep.getComponent().getClassName());
        Activity step = Robolectric.buildActivity(RouterLoginActivity.class, signInStep).setup().get();
        ProgramStart.until(null, () -> shadowOf(step).peekNextStartedActivity() != null);
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals("the plans, not the sign-in step again", RechargePlanActivity.class.getName(), next.getComponent().getClassName());
        Activity plans = start.follow(next);
        View page = plans.getWindow().getDecorView();
        ProgramStart.until(page, () -> texts(page).contains("元"));
    }
}
