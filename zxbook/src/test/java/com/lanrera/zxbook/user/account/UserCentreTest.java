package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;
import com.lanrera.zxbook.user.account.edit.EditAvatarActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.zxserver.ZxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre from the shelf's user button: its rows signed out; "点击登录" signs in with a
 * phone and the code the server sent to it, and the centre shows the account, as does the account
 * screen it opens then; a new nickname shows at once in both; a photo picked for the avatar is cropped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest {
    @BeforeClass
    public static void contentServer() {
        ZxServer.start();
    }

    @After
    public void leave() {
        ProgramStart.closeAll();
        // the account stays in this process's user manager: the next test starts signed out, as after a fresh install
        UserManager.getInstance().signOut(false);
    }

    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The texts of the user centre's rows, scrolling the list through to its end as a user does. */
    public static String rows(Activity centre) {
        RecyclerView list = centre.findViewById(R.id.list_view);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ProgramStart.idle();
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            texts.append(texts(list));
        }
        list.scrollToPosition(0);
        ProgramStart.idle();
        return texts.toString();
    }

    /** Taps the user centre's row with this title (scrolling the list to it) and follows what it opens. */
    public static Activity tapRow(ProgramStart start, Activity centre, String title) throws Exception {
        RecyclerView list = centre.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ProgramStart.idle();
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = find(list, title);
            if (row != null) {
                list.findContainingItemView(row).performClick();
                ProgramStart.idle();
                android.content.Intent next = shadowOf(centre).getNextStartedActivity();
                return next == null ? centre : start.follow(next);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The shown text view with this text under the view. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text on the screen: the nearest view that takes clicks (its row) gets the click. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ProgramStart.idle();
    }

    /** A finger's tap on the view (a disabled view takes none). */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ProgramStart.idle();
    }

    /** From the start, signed out: the shelf tab's user button opens the user centre. */
    public static Activity userCentre(ProgramStart start) throws Exception {
        // as after a fresh install: the account an earlier test of this process signed in is gone
        UserManager.getInstance().signOut(false);
        Activity main = start.launch();
        main.findViewById(R.id.item1).performClick();
        ProgramStart.idle();
        main.findViewById(R.id.iv_user).performClick();
        Activity centre = start.follow(shadowOf(main).getNextStartedActivity());
        View display = centre.getWindow().getDecorView();
        ProgramStart.until(display, () -> texts(display).contains("设置"));
        return centre;
    }

    /** The system hands a finished screen's result to the screen that started it for one. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ProgramStart.idle();
    }

    /**
     * Taps "点击登录" in the user centre and signs in with this phone and the code the server sent
     * to it; the centre then shows the account's entries.
     */
    public static void signIn(ProgramStart start, Activity centre, String phone) throws Exception {
        centre.findViewById(R.id.ll_user).performClick();
        ProgramStart.idle();
        Activity login = start.follow(shadowOf(centre).getNextStartedActivity());
        Activity blank = ProgramStart.opened(LoginBlankActivity.class);
        login.findViewById(R.id.btn_phone_login).performClick();
        ProgramStart.until(null, () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity phoneScreen = start.follow(shadowOf(login).getNextStartedActivity());
        ((EditText) phoneScreen.findViewById(R.id.et_input_phone_num)).setText(phone);
        phoneScreen.findViewById(R.id.btn_get_verity_code).performClick();
        ProgramStart.until(null, () -> ZxServer.start().store().phoneCode(phone) != null);
        ((EditText) phoneScreen.findViewById(R.id.et_input_verify_code)).setText(ZxServer.start().store().phoneCode(phone));
        start.screenshot(phoneScreen);
        phoneScreen.findViewById(R.id.btn_phone_login).performClick();
        ProgramStart.until(null, login::isFinishing);
        returnResult(blank, login);
        assertTrue(blank.isFinishing());
        View display = centre.getWindow().getDecorView();
        ProgramStart.until(display, () -> texts(display).contains("已购买"));
    }

    @Test
    public void signedOutTheUserCentreShowsItsRows() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        View display = centre.getWindow().getDecorView();
        start.screenshot(centre);
        assertTrue(texts(display).contains("点击登录"));
        String rows = rows(centre);
        assertTrue(rows, rows.contains("帮助与反馈") && rows.contains("我的反馈") && rows.contains("检查更新") && rows.contains("关于"));

        signIn(start, centre, "13800001111");
        start.screenshot(centre);
        String shown = texts(display);
        assertFalse(shown.contains("点击登录"));
        assertTrue(shown, shown.contains("读者" + UserManager.getInstance().getUserId()));
        assertTrue(shown.contains("浏览历史"));

        centre.findViewById(R.id.ll_user).performClick();
        Activity account = start.follow(shadowOf(centre).getNextStartedActivity());
        View page = account.getWindow().getDecorView();
        ProgramStart.until(page, () -> texts(page).contains("读者" + UserManager.getInstance().getUserId()));
        start.screenshot(account);
    }

    /** A nickname saved from the account screen shows at once there and, after Back, in the user centre. */
    @Test
    public void aNewNicknameShowsAtOnceWhereTheNameIsShown() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800002222");
        ProgramStart.tap(centre.findViewById(R.id.ll_user));
        Activity account = start.follow(shadowOf(centre).getNextStartedActivity());
        ProgramStart.tap(account.findViewById(R.id.ll_nickname));
        Activity edit = start.follow(shadowOf(account).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_nick_name)).setText("盐田守夜人");
        ProgramStart.tap(find(edit.getWindow().getDecorView(), "保存"));
        ProgramStart.until(null, edit::isFinishing);
        View page = account.getWindow().getDecorView();
        ProgramStart.until(page, () -> texts(page).contains("盐田守夜人|"));
        account.onBackPressed();
        ProgramStart.idle();
        View display = centre.getWindow().getDecorView();
        ProgramStart.until(display, () -> texts(display).contains("盐田守夜人|"));
    }

    /**
     * A photo picked from the gallery for the avatar on the account screen goes on to its cropping; the avatar the crop
     * app writes to its file is uploaded, though the crop answers with no intent.
     */
    @Test
    public void aPhotoPickedForTheAvatarGoesOnToCropping() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800003333");
        ProgramStart.tap(centre.findViewById(R.id.ll_user));
        Activity account = start.follow(shadowOf(centre).getNextStartedActivity());
        ProgramStart.tap(account.findViewById(R.id.ll_avatar));
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(find(choices, "选择本地照片"), 0, 0);
        // the avatar screen asks the gallery at once, which no screen of this device answers: it is started by hand
        ActivityController<EditAvatarActivity> avatar = Robolectric.buildActivity(EditAvatarActivity.class, shadowOf(account).getNextStartedActivity());
        Intent pick = shadowOf(avatar.setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = account.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = account.getContentResolver().openOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(avatar.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(avatar.get()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop app writes the avatar to the file it was handed and, as is common then, answers OK with no intent
        try (java.io.OutputStream out = account.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(192, 192, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(avatar.get()).receiveResult(crop, Activity.RESULT_OK, null);
        ProgramStart.until(null, avatar.get()::isFinishing);
        assertEquals("the avatar is uploaded", Activity.RESULT_OK, shadowOf(avatar.get()).getResultCode());
        avatar.pause().stop().destroy();
    }
}
