/*
 * Starts the program with the shared start helper and signs a guest in through the program's own
 * auth client and account manager. It then checks the content server's answers in two ways:
 * through the screens (the welfare tab's web view, the user centre, the coupons page) and by
 * calling the program's network service interfaces directly. Network and account calls go through
 * onWorker, which runs them off the main thread while keeping the main looper moving; fetch reads
 * server pages the same way. The server's store is written and read directly, to add coins and to
 * get a phone's verification code.
 */
package com.lanrera.zxbook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserCentreTest;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.purchase.PurchaseService;
import com.lanrera.zxbook.user.recharge.BillBean;
import com.lanrera.zxbook.user.signin.SigninApiService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the program's start (a guest signed in), the user's answers of the content server follow what the user did:
 * the welfare tab's sign-in page and status (also after a sign-in while the program runs), the coupons left and
 * the coupons page, the recharge bill, the exclusive offer (until the first purchase) and the award for binding a
 * guest account (once); a guest bound through the Huawei account type is offered no binding in the user centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAnswersTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    /** Leaves the program signed out, as the next test's start expects (the account manager is process-wide). */
    @After
    public void leave() throws Exception {
        // The sign-out goes through onWorker so the main looper keeps running while it completes;
        // the returned true only gives the Callable a value.
        ProgramStart.closeAll();
        onWorker(() -> {
            UserManager.getInstance().signOut(false);
            return true;
        });
    }

    /**
     * Each call gets its own single-thread executor. Instead of blocking on the future, the test
     * thread polls it every 10 ms and idles the program in between, so main-thread work that the
     * call posts or waits for still runs. get() then returns the value, or rethrows the call's
     * failure inside an ExecutionException.
     */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            ProgramStart.idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Reads the whole response body in 4096-byte chunks until read reports the end, then decodes
     * it as UTF-8; it runs through onWorker so the request never holds up the main looper.
     */
    static String fetch(String url) throws Exception {
        return onWorker(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        });
    }

    /**
     * Depth-first search of the view tree. It returns the view itself if it is a WebView, else the
     * first WebView found among the children in child order, or null when the tree holds none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the program and signs this device in as a guest through the program's account client. */
    private static User guest(ProgramStart start) throws Exception {
        start.launch();
        // The guest token request sends the auth host from the program's config and a new random
        // UUID on each call; completeLogin then makes the returned entity the signed-in account
        // and yields its User.
        AuthEntity entity = onWorker(() -> ApiServiceFactory.getInstance().create(AuthService.class)
                .validateGuestToken(Config.FUSER_HOST.getValue(), "guest", "", "", null, UUID.randomUUID().toString()).getValue());
        return onWorker(() -> UserManager.getInstance().completeLogin(entity, false));
    }

    @Test
    public void theWelfareTabsSignInPageSignsTheUserInForToday() throws Exception {
        ProgramStart start = new ProgramStart();
        User user = guest(start);
        Activity main = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.lanrera.zxbook/welfare")));
        // The wait needs both a web view in the window and a URL it has loaded; that URL then
        // tells which user the page was opened for.
        ProgramStart.until(null, () -> webView(main.getWindow().getDecorView()) != null
                && shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl() != null);
        String url = shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(String.valueOf(user.id), Uri.parse(url).getQueryParameter("uid"));
        SigninApiService signin = ApiServiceFactory.getInstance().create(SigninApiService.class);
        // The server's status, asked through the program's sign-in service, is the baseline: not
        // yet signed today.
        assertFalse(onWorker(() -> signin.getSigninStatus().getValue().info.hasSignToday));

        // The page as the web view shows it, and its sign-in link.
        String page = fetch(url);
        assertTrue(page, page.contains("今日未签到"));
        // With (?s) the dot also matches line breaks, and the greedy leading .* makes the group
        // capture the last href value on the page; if the page had no href, it would come back
        // unchanged.
        String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // The link is resolved against the page's URL by hand: its part before '?' goes under h5/
        // as the path, and the rest is kept as the already-encoded query. So a link signin?day=1
        // would be fetched as path h5/signin with query day=1.
        assertTrue(fetch(Uri.parse(url).buildUpon().path("h5/" + link.substring(0, link.indexOf('?')))
                .encodedQuery(link.substring(link.indexOf('?') + 1)).build().toString()).contains("今日已签到"));
        // Following the link alone changed the server's state: the status service and a fresh
        // fetch of the same page now both report the sign-in.
        assertTrue(onWorker(() -> signin.getSigninStatus().getValue().info.hasSignToday));
        assertTrue(fetch(url).contains("今日已签到"));
    }

    /** After a sign-in in the user centre while the program runs, the 福利 tab loads the user's sign-in page, not the guest's. */
    @Test
    public void afterASignInTheWelfareTabLoadsTheUsersSignInPage() throws Exception {
        ProgramStart start = new ProgramStart();
        // Signing out before launch makes the first welfare page a signed-out one, which carries
        // no uid parameter.
        UserManager.getInstance().signOut(false);
        Activity main = start.launch();
        View display = main.getWindow().getDecorView();
        ProgramStart.tap(main.findViewById(R.id.item5));
        ProgramStart.until(display, () -> webView(display) != null && shadowOf(webView(display)).getLastLoadedUrl() != null);
        assertNull(Uri.parse(shadowOf(webView(display)).getLastLoadedUrl()).getQueryParameter("uid"));

        ProgramStart.tap(main.findViewById(R.id.item1));
        ProgramStart.tap(main.findViewById(R.id.iv_user));
        // The user icon only starts the centre's intent; follow opens the activity from that
        // recorded intent.
        Activity centre = start.follow(shadowOf(main).getNextStartedActivity());
        ProgramStart.until(centre.getWindow().getDecorView(), () -> UserCentreTest.texts(centre.getWindow().getDecorView()).contains("设置"));
        UserCentreTest.signIn(start, centre, "13800004444");
        // Going back and idling lets the queued work from the sign-in and the back press run
        // before the welfare tab is picked again.
        centre.onBackPressed();
        ProgramStart.idle();
        ProgramStart.tap(main.findViewById(R.id.item5));
        // The uid is read after the sign-in, and the wait requires it in the loaded URL, so the
        // signed-out page loaded earlier cannot end the wait.
        String uid = String.valueOf(UserManager.getInstance().getUserId());
        ProgramStart.until(display, () -> webView(display) != null && shadowOf(webView(display)).getLastLoadedUrl() != null
                && uid.equals(Uri.parse(shadowOf(webView(display)).getLastLoadedUrl()).getQueryParameter("uid")));
        // The newly signed-in user has not signed in today.
        assertTrue(fetch(shadowOf(webView(display)).getLastLoadedUrl()).contains("今日未签到"));
    }

    /**
     * 我的 → 优惠券 opens the coupons page on the content server; its script asks the program's bridge for the
     * signed-in user and opens the page again for that user, which lists the user's coupons.
     */
    @Test
    public void theCouponsPageListsTheSignedInUsersCoupons() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = UserCentreTest.userCentre(start);
        UserCentreTest.signIn(start, centre, "13800005555");
        ProgramStart.tap(centre.findViewById(R.id.ll_coupons));
        Activity page = start.follow(shadowOf(centre).getNextStartedActivity());
        WebView web = webView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The coupons page is served from the host held in the ZxServer system property, under
        // h5/coupons.html with a query.
        assertTrue(url, url.startsWith(System.getProperty(ZxServer.HOST_PROPERTY) + "h5/coupons.html?"));
        String call = fetch(url).replaceAll("(?s).*'(hybrid://[^']*)'.*", "$1");
        // Passing the link to the web view's client is what the page's navigation does; true means
        // the program's client kept the link instead of letting the web view load it.
        assertTrue(call, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call)); // the page's script
        // The bridge answers by loading a javascript:onHeader( URL, so the wait polls the last
        // loaded URL for that prefix.
        ProgramStart.until(null, () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onHeader("));
        // The uid is pulled from the "uid":"…" pair in that call's argument; the pattern allows a
        // leading minus sign.
        String uid = shadowOf(web).getLastLoadedUrl().replaceAll(".*\"uid\":\"(-?\\d+)\".*", "$1");
        assertEquals(String.valueOf(UserManager.getInstance().getUserId()), uid);
        // Fetching the page again with that uid appended is the reload the script makes for the
        // user.
        String coupons = fetch(url + "&uid=" + uid);
        assertTrue(coupons, coupons.contains("3书币 · 购买1章可用 · 长期有效 · 未使用"));
    }

    @Test
    public void couponsRechargesAndTheExclusiveOfferFollowWhatTheUserDid() throws Exception {
        ProgramStart start = new ProgramStart();
        User user = guest(start);
        UserService users = ApiServiceFactory.getInstance().create(UserService.class);
        PurchaseService purchases = ApiServiceFactory.getInstance().create(PurchaseService.class);
        // A new guest begins with one coupon, no recharges and an exclusive offer; the later calls
        // to the same services show what changed.
        assertEquals(Integer.valueOf(1), onWorker(() -> users.couponCount().getValue()));
        assertTrue(onWorker(() -> users.getRechargeBill().blockingFirst().getValue()).isEmpty());
        assertNotNull(onWorker(() -> purchases.getExclusiveWelfare().getValue()));

        // Coins are credited straight into the server's store for this user, so the recharge bill
        // gains exactly one entry, of 10.
        ZxServer.start().store().addCoins(user.id, 10);
        List<BillBean> recharges = onWorker(() -> users.getRechargeBill().blockingFirst().getValue());
        assertEquals(1, recharges.size());
        assertEquals("10", recharges.get(0).amount);

        // The first coupon of the order offer is spent on a purchase. After it the count is 0, and
        // a second purchase with the same coupon id is refused.
        long coupon = onWorker(() -> purchases.getOrderWelfare().getValue()).purchaseUserPlanVo.coupons.get(0).id;
        assertTrue(onWorker(() -> purchases.buyConpusWelfare(1001, 100103, 9, "active", coupon, true).getValue()).success);
        assertEquals("the coupon is used", Integer.valueOf(0), onWorker(() -> users.couponCount().getValue()));
        HttpResultBean<?> again = onWorker(() -> purchases.buyConpusWelfare(1001, 100104, 9, "active", coupon, true));
        assertFalse(again.isSuccess());
        // The first purchase also ends the exclusive offer, and no expiring credits show in the
        // bill.
        assertNull("the offer ends with the first purchase", onWorker(() -> purchases.getExclusiveWelfare().getValue()));
        assertTrue(onWorker(() -> users.getExpireCreidtsBill().blockingFirst().getValue()).isEmpty());
    }

    @Test
    public void aGuestWhoBindsAPhoneGetsTheBindAwardOnce() throws Exception {
        ProgramStart start = new ProgramStart();
        guest(start);
        AuthService auth = ApiServiceFactory.getInstance().create(AuthService.class);
        assertFalse("nothing bound yet", onWorker(() -> auth.guestBindAward("phone").getValue()));
        String host = Config.FUSER_HOST.getValue();
        String phone = "13800000042";
        // The verification code is read back from the server's store for this phone, then used to
        // bind the guest to that phone.
        assertTrue(onWorker(() -> auth.getValidateCode(host, "phone", "", phone, "").getValue()));
        String code = ZxServer.start().store().phoneCode(phone);
        assertTrue(onWorker(() -> auth.bindGuestAccount(host, "phone", "", code, phone, "")).isSuccess());
        // The first award check after the bind answers true, and the next one false.
        assertTrue(onWorker(() -> auth.guestBindAward("phone").getValue()));
        assertFalse("only once", onWorker(() -> auth.guestBindAward("phone").getValue()));
    }

    /** A guest who bound the account through the Huawei account type counts as bound: the user centre offers no binding. */
    @Test
    public void aGuestBoundThroughHuaweiIsOfferedNoBinding() throws Exception {
        ProgramStart start = new ProgramStart();
        guest(start);
        AuthService auth = ApiServiceFactory.getInstance().create(AuthService.class);
        // Binding uses the HW grant type, a fixed code and the guest's current access token; the
        // bound entity is then made the signed-in account.
        AuthEntity bound = onWorker(() -> auth.bindGuestAccount(Config.FUSER_HOST.getValue(), AuthType.HW.getGrantType(), "",
                "huawei-code-1", UserManager.getInstance().getAccessToken()).getValue());
        onWorker(() -> UserManager.getInstance().completeLogin(bound, false)); // as the bind screen does
        // The main screen is looked up through the start helper by its class, and the user centre
        // is reached from it as in the sign-in test.
        Activity main = ProgramStart.opened(com.lanrera.zxbook.MainActivity.class);
        ProgramStart.tap(main.findViewById(R.id.item1));
        ProgramStart.tap(main.findViewById(R.id.iv_user));
        Activity centre = start.follow(shadowOf(main).getNextStartedActivity());
        // Waiting for the purchased row's text means the centre has its rows in place before they
        // are read as one string, which also serves as the failure message.
        ProgramStart.until(centre.getWindow().getDecorView(), () -> UserCentreTest.texts(centre.getWindow().getDecorView()).contains("已购买"));
        String rows = UserCentreTest.rows(centre);
        assertFalse(rows, rows.contains("绑定账号"));
    }
}
