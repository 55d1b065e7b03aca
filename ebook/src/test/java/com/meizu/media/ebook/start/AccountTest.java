/*
 * Exercises the account side of the program end to end through ProgramStart. Each test launches
 * the home screen, often signs in from its user icon, follows each started Intent into the next
 * activity, and polls the rendered text until the server's answer shows. The helpers at the end
 * find views by resource name, click list rows as a finger would, wait for the next started
 * screen, and poll through until so that the main thread runs between checks. Native graphics mode
 * lets drawsMark and the screenshots read real pixels. The campaign-page tests read the bridge's
 * answers back as the javascript: URL loaded into the web view.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.open.pay.sdk.PayControllerBuilder;
import com.meizu.open.pay.sdk.ThirdPartyPayController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import static com.meizu.media.ebook.fragment.Screens.find;
import static com.meizu.media.ebook.fragment.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account side of the program, from the home screen's user icon and the program's own sign-in. */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /** The user the content server's data set keeps a record for (500 coins, one bought book, one message). */
    static final String READER = "8282";

    @Test
    public void signingInFromTheUserIconShowsTheUsersCounts() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), READER);
        // signInFromHome returns the user centre, whose texts are polled until they show the uid
        // and the data set's 500.
        until(() -> texts(centre).contains("[" + READER + "]") && texts(centre).contains("500"));
        start.screenshot(centre);
    }

    @Test
    public void aFavouriteIsRemovedFromTheList() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), "8181");
        // the user liked a book on another device
        SyncHttpClient other = new SyncHttpClient();
        // Another client likes book 1004 for uid 8181 directly on the server, with type 1 and flag
        // 1. The favourites list opened next must therefore come from the server.
        other.addHeader("uid", "8181");
        RequestParams like = new RequestParams();
        like.put("id", 1004);
        like.put("type", 1);
        like.put("flag", 1);
        other.post(ServerApi.Favorite.getUrl(), like,
                new GsonHttpResponseHandler<>(new TypeToken<ServerApi.HttpResult<Integer>>() {}));

        centre.findViewById(id(centre, "user_center_like")).performClick();
        Activity favourites = start.follow(started(centre));
        until(() -> texts(favourites).contains("[The Clockmaker's Ledger]"));
        RecyclerView list = (RecyclerView) favourites.findViewById(android.R.id.list);
        // A long press, then menu_delete, opens an AlertDialog. The first list choice is taken as
        // the confirmation, and the row's title must then disappear from the screen.
        list.getChildAt(0).performLongClick();
        ProgramStart.idle();
        favourites.findViewById(id(favourites, "menu_delete")).performClick();
        ProgramStart.idle();
        // getLatestDialog gives the most recent dialog, which at this point is the one that
        // menu_delete opened.
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        until(() -> !texts(favourites).contains("[The Clockmaker's Ledger]"));
        start.screenshot(favourites);
    }

    @Test
    public void markAllReadReadsEveryMessage() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), "8787"); // a user of the data set with two unread messages
        centre.findViewById(id(centre, "user_center_message_layout")).performClick();
        Activity messages = start.follow(started(centre));
        // The test waits for both the message text and the sign_all view, because the loop below
        // treats a missing sign_all as meaning that nothing is unread.
        until(() -> texts(messages).contains("[Your booklist was featured.]") && messages.findViewById(id(messages, "sign_all")) != null);
        assertFalse(texts(messages).contains("[No messages]"));
        start.screenshot(messages);
        // Marking is sent, then the screen is closed and the looper drained before it is reopened.
        click(messages, "Mark all read");
        messages.finish();
        ProgramStart.idle();

        // opened again, the screen shows what the server now keeps: no unread message, so no "mark all read"
        boolean allRead = false;
        // The server may not have applied the mark when the screen reopens. The screen is
        // therefore opened up to 20 times, reading the list afresh each time, until sign_all is
        // absent; the assertion fails if it never is.
        for (int i = 0; i < 20 && !allRead; i++) {
            centre.findViewById(id(centre, "user_center_message_layout")).performClick();
            Activity again = start.follow(started(centre));
            until(() -> texts(again).contains("[Your booklist was featured.]"));
            allRead = again.findViewById(id(again, "sign_all")) == null;
            again.finish();
            ProgramStart.idle();
        }
        assertTrue(allRead);
    }

    /** A user of the data set whose one message was read before sees it read: no dot in the centre, no "mark all read". */
    @Test
    public void aMessageReadBeforeIsShownRead() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), "8383");
        // The test waits for the coin text formatted with 0, which shows that the user's counts
        // have loaded, before checking the not-read dot.
        until(() -> texts(centre).contains("[" + centre.getString(com.meizu.media.ebook.R.string.user_center_book_coins, 0) + "]"));
        assertNotEquals(View.VISIBLE, centre.findViewById(id(centre, "user_center_not_read")).getVisibility());
        ProgramStart.touch(centre.findViewById(id(centre, "user_center_message_layout")));
        Activity messages = start.follow(started(centre));
        until(() -> texts(messages).contains("[Your wish list has a free book.]"));
        start.screenshot(messages);
        assertNull(messages.findViewById(id(messages, "sign_all")));
        assertNotEquals(View.VISIBLE, messages.findViewById(id(messages, "not_read")).getVisibility());
    }

    /** An unread message's row draws its red mark; once the user has read it (a tap, then Back) the row draws none. */
    @Test
    public void anUnreadMessageIsMarkedUntilItIsRead() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), READER);
        ProgramStart.touch(centre.findViewById(id(centre, "user_center_message_layout")));
        Activity messages = start.follow(started(centre));
        until(() -> texts(messages).contains("[Welcome to the reader.]"));
        start.screenshot(messages);
        // The mark is judged from the row's drawn pixels, not from any view's visibility.
        assertTrue("the unread row's mark", drawsMark(row(messages, "Welcome to the reader.")));
        ProgramStart.touch(row(messages, "Welcome to the reader."));
        // Opening the message and pressing Back returns to the list, which is then polled until
        // the row draws no mark.
        start.follow(started(messages)).onBackPressed();
        until(() -> !drawsMark(row(messages, "Welcome to the reader.")));
        start.screenshot(messages);
    }

    /**
     * Climbs from the view that shows the text to the child sitting directly in the RecyclerView;
     * the loop expects the text to be inside such a row.
     */
    private static View row(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether the view, drawn, shows the red of the unread mark. */
    private static boolean drawsMark(View view) {
        // Draws the view into a bitmap of its own size and counts the pixels that exactly equal
        // the colour constant. More than 10 matches counts as a drawn mark. The view must be laid
        // out, because a width or height of 0 makes createBitmap throw.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        int red = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                red += drawn.getPixel(x, y) == 0xFFE5533C ? 1 : 0;
            }
        }
        return red > 10;
    }

    /** A new account's messages screen says it has none, in the list's place. */
    @Test
    public void aNewAccountHasNoMessages() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), "8989");
        centre.findViewById(id(centre, "user_center_message_layout")).performClick();
        Activity messages = start.follow(started(centre));
        until(() -> texts(messages).contains("[No messages]"));
        start.screenshot(messages);
        // The empty-state view must lie inside the list's visible rectangle and be centred on it
        // horizontally to within 2 pixels. On failure, the message shows both rectangles.
        android.graphics.Rect list = new android.graphics.Rect(), none = new android.graphics.Rect();
        messages.findViewById(android.R.id.list).getGlobalVisibleRect(list);
        messages.findViewById(id(messages, "no_message")).getGlobalVisibleRect(none);
        assertTrue(none + " in " + list, list.contains(none) && Math.abs(none.centerX() - list.centerX()) < 2);
    }

    @Test
    public void aNewAccountsFavouritesSayThereAreNone() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), "8484");
        centre.findViewById(id(centre, "user_center_like")).performClick();
        Activity favourites = start.follow(started(centre));
        // The expected text is built from the string resource, so the check follows whatever text
        // that resource holds.
        String none = "[" + favourites.getString(com.meizu.media.ebook.R.string.no_favorite_book) + "]";
        until(() -> texts(favourites).contains(none));
        start.screenshot(favourites);
    }

    @Test
    public void rechargeEndsUnpaid() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = start.signInFromHome(start.launch(), READER);
        ((RecyclerView) centre.findViewById(android.R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity coins = start.follow(started(centre));
        until(() -> texts(coins).contains("[600 coins]"));
        assertFalse(texts(coins).contains("Tv "));
        // Choosing 600 coins makes the order. The next screen must be a PayAlertActivity that is
        // already finishing, and the coins screen must then show a dialog containing the
        // server_exception string.
        click(coins, "600 coins");
        // the order is made; the pay page comes up, and the pay service isn't here: unpaid
        Activity pay = start.follow(started(coins));
        assertEquals("PayAlertActivity", pay.getClass().getSimpleName());
        assertTrue(pay.isFinishing());
        String unpaid = coins.getString(com.meizu.media.ebook.R.string.server_exception);
        until(() -> shown() != null && texts(shown().getWindow().getDecorView()).contains("[" + unpaid + "]"));
        start.screenshot(coins);
    }

    @Test
    public void aThirdPartyOrderWithoutItsIdEndsFailed() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity home = start.launch();
        // A one-slot array lets the lambda store the result code; -1 means that no answer has come
        // yet.
        int[] answer = {-1};
        // the pay page's order for a third-party channel lacks its chargeOrderId: the page is told the payment failed
        JSONObject order = new JSONObject().put("query", "q=1").put("paymentType", "wxpay");
        // The order carries a query and a paymentType but no chargeOrderId; the callback's code
        // must reach RESULT_FAILED.
        PayControllerBuilder.getInstance(home.getPackageName()).thirdPartPay(home, "wxpay", order,
                (code, info, msg) -> answer[0] = code);
        until(() -> answer[0] == ThirdPartyPayController.RESULT_FAILED);
    }

    @Test
    public void theBuySheetRefusesAnUnsignedPrice() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("flyme://com.meizu.media.ebook/book_detail?id=1021&name=The%20Glass%20Orchard")));
        // The price must render before buy is pressed, and sign-in happens after the press, from
        // the detail screen.
        until(() -> texts(detail).contains("[¥18.00]"));
        detail.findViewById(id(detail, "book_detail_buy")).performClick();
        ProgramStart.idle();
        start.signIn(detail, READER);
        Activity sheet = start.follow(started(detail));
        // the answer carries the price, but no signature this host could make: the sheet refuses it
        String refused = "[" + sheet.getString(com.meizu.media.ebook.R.string.network_exception) + "]";
        until(() -> texts(sheet).contains(refused));
        start.screenshot(sheet);
        // Passing texts(sheet) as the message means a failure shows what the sheet did display.
        assertFalse(texts(sheet), texts(sheet).contains("[¥18.00]"));
    }

    @Test
    public void anAppealIsCheckedThenSent() throws Exception {
        ProgramStart start = new ProgramStart();
        start.signInFromHome(start.launch(), READER);
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("flyme://com.meizu.media.ebook/book_detail?id=1001&name=The%20Lantern%20Road")));
        until(() -> texts(detail).contains("[The Lantern Road]"));
        detail.findViewById(id(detail, "copy_right_appeal")).performClick();
        Activity appeal = start.follow(started(detail));
        // Submitting the empty form must show Required and stay on the screen; after the three
        // fields are filled, a second submit must finish the screen.
        appeal.findViewById(id(appeal, "appeal_submit")).performClick();
        ProgramStart.idle();
        assertTrue(texts(appeal), texts(appeal).contains("[Required]"));
        type(appeal, "appeal_user_name", "Ada Reader");
        type(appeal, "appeal_user_phone", "13800000000");
        type(appeal, "appeal_content", "This book is mine.");
        start.screenshot(appeal);
        appeal.findViewById(id(appeal, "appeal_submit")).performClick();
        until(appeal::isFinishing);
    }

    @Test
    public void aCampaignLinkOpensItsPageThatTheProgramAnswers() throws Exception {
        ProgramStart start = new ProgramStart();
        // The page's web view must have loaded the URL carried in the link.
        android.webkit.WebView web = campaignPage(start);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("campaign.example/spring"));
        // the page asks the program whether the network is there
        answer(web, "NetworkEvent/isNetworkAvailable?callback=answer");
        // the page listens to its screen's life: the search screen over it pauses it, Back resumes it, each told once
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "hybrid://com.meizu.compaign.hybrid.event/ActivityEvent/listen?callback=life");
        // The search screen is started over the page and closed at once. Lines of tag Hybrid that
        // start with [>>] and mention 'life' count the events sent to the page, so 2 means exactly
        // one pause and one resume.
        start.follow(new Intent("com.meizu.media.ebook.search").setPackage(web.getContext().getPackageName())).finish();
        ProgramStart.idle();
        assertEquals(2, ShadowLog.getLogsForTag("Hybrid").stream().filter(l -> l.msg.startsWith("[>>]") && l.msg.contains("'life'")).count());
    }

    @Test
    public void aCampaignPageCallWithAWordForANumberIsAnsweredFailed() throws Exception {
        // versionCode holds a word instead of a number; the answer loaded into the page must carry
        // code -1.
        String answered = answer(campaignPage(new ProgramStart()), "AppLoadingEvent/loadInstallApp?packageName=com.example.reader&versionCode=latest&callback=answer");
        assertTrue(answered, answered.contains("\"code\":-1"));
    }

    /** The campaign page a {@code flyme://} link opens: its web view. */
    private static android.webkit.WebView campaignPage(ProgramStart start) {
        // The target URL is encoded into the url parameter, and %23 in color is the URL-encoded
        // '#', giving #336699.
        Activity page = start.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("flyme://com.meizu.media.ebook/internal_url"
                + "?url=" + Uri.encode("https://campaign.example/spring") + "&title=Spring&sub_title=Reading&color=%23336699")));
        return (android.webkit.WebView) page.findViewById(id(page, "web_container"));
    }

    /** The page calls the program's bridge (a call whose callback is "answer"); returns the program's answer, once loaded into the page. */
    private static String answer(android.webkit.WebView web, String call) throws Exception {
        // Hands the bridge URL to the web view client as a navigation, then polls until the last
        // loaded URL is a javascript: call that mentions answer. That string is returned
        // unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hybrid://com.meizu.compaign.hybrid.event/" + call);
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:") && shadowOf(web).getLastLoadedUrl().contains("answer"));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aBookWithoutCoverIsShared() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity detail = start.follow(new Intent(Intent.ACTION_VIEW,
                Uri.parse("flyme://com.meizu.media.ebook/book_detail?id=1021&name=The%20Glass%20Orchard")));
        until(() -> texts(detail).contains("[¥18.00]"));
        // Share is triggered through the action_share menu item, and the Intent it starts must be
        // a chooser.
        shadowOf(detail).clickMenuItem(id(detail, "action_share"));
        Intent chooser = started(detail);
        assertTrue(chooser.toString(), Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // the user picks the chooser's first entry, the WeChat Moments alias of the share SDK's ShareActivity
        Activity share = start.follow((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // The Intent wrapped in the chooser, started directly, must open the share SDK's
        // ShareActivity, which must already be finishing.
        assertEquals("com.meizu.share.activity.ShareActivity", share.getClass().getName());
        assertTrue(share.isFinishing());
    }

    /**
     * The named view must be a TextInputLayout. The text goes into its EditText, and the looper is
     * drained so that listeners run.
     */
    private static void type(Activity activity, String layout, String text) {
        ((android.support.design.widget.TextInputLayout) activity.findViewById(id(activity, layout))).getEditText().setText(text);
        ProgramStart.idle();
    }

    /**
     * Returns the latest dialog only while it is showing, otherwise null, so callers poll until
     * one is up.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Each call takes the next Intent off the shadow's queue, so an Intent read here is not seen
     * again by a later call.
     */
    private static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next screen the program starts from this one, once it does. */
    private static Intent started(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        // The assignment inside the condition keeps the first non-null Intent, since every poll
        // consumes what it reads.
        until(() -> (intent[0] = nextStarted(from)) != null);
        return intent[0];
    }

    /**
     * Resolves an id by its resource name in the activity's package; getIdentifier returns 0 for
     * an unknown name.
     */
    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Clicks the list row (or else the view) that shows this text, as a finger would. */
    static void click(Activity activity, String text) {
        // A missing text fails with all of the screen's texts in the message.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError(text + " not in " + texts(activity));
        }
        View row = view;
        // Climbs to the child directly under a RecyclerView and stops at the top of the view tree
        // if there is none. The row is clicked when one is found, otherwise the view showing the
        // text, and the looper is then drained.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        (row.getParent() instanceof RecyclerView ? row : view).performClick();
        ProgramStart.idle();
    }

    /** Polls for the program's result while the main thread runs what it is handed. */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        ProgramStart.until("the program did not get there", condition);
    }
}
