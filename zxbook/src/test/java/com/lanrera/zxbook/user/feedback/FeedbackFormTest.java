package com.lanrera.zxbook.user.feedback;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.zxserver.ZxServer;

import static com.lanrera.zxbook.user.account.UserCentreTest.find;
import static com.lanrera.zxbook.user.account.UserCentreTest.signIn;
import static com.lanrera.zxbook.user.account.UserCentreTest.tap;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapRow;
import static com.lanrera.zxbook.user.account.UserCentreTest.tapText;
import static com.lanrera.zxbook.user.account.UserCentreTest.texts;
import static com.lanrera.zxbook.user.account.UserCentreTest.userCentre;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the user centre, signed in: 帮助与反馈 (its help page) opens the form, which takes 20-200 characters and a
 * contact of at least 5 (an empty or short form can't be sent); a valid one with a picture picked from the gallery
 * is sent and the form closes; 我的反馈 lists it and its chat shows it with its picture; a large camera photo is sent
 * at a fraction of its size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackFormTest {
    private static final String TEXT = "第三章少了一段内容，后面的情节接不上，请检查一下";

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
    public void aValidFormIsSentAndSeenInItsChatAndAnEmptyOneIsNot() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800002222");

        Activity form = openForm(start, centre);
        EditText content = form.findViewById(R.id.et_content);
        EditText contact = form.findViewById(R.id.et_contact);
        View commit = form.findViewById(R.id.tv_commit);
        tap(commit);
        assertFalse("an empty form is sent", form.isFinishing());
        content.setText("第三章少了一段");
        contact.setText("13800002222");
        tap(commit);
        assertFalse("a short form is sent", form.isFinishing());

        content.setText(TEXT);
        pickPicture(form, 320, 240);
        start.screenshot(form);
        tap(commit);
        ProgramStart.until(null, form::isFinishing);

        Activity mine = tapRow(start, centre, "我的反馈");
        View list = mine.getWindow().getDecorView();
        ProgramStart.until(list, () -> find(list, TEXT) != null);
        start.screenshot(mine);
        tapText(list, TEXT);
        Activity chat = start.follow(shadowOf(mine).getNextStartedActivity());
        View thread = chat.getWindow().getDecorView();
        ProgramStart.until(thread, () -> texts(thread).contains(TEXT));
        ProgramStart.until(thread, () -> shownPicture(thread) != null);
        start.screenshot(chat);
        Bitmap shown = shownPicture(thread);
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(PICTURE)) < 24
                && Math.abs(Color.green(pixel) - Color.green(PICTURE)) < 24 && Math.abs(Color.blue(pixel) - Color.blue(PICTURE)) < 24);
    }

    /** A large camera photo picked for the form is sent at a fraction of its size. */
    @Test
    public void aLargePhotoIsSentAtAFractionOfItsSize() throws Exception {
        ProgramStart start = new ProgramStart();
        Activity centre = userCentre(start);
        signIn(start, centre, "13800007777");
        Activity form = openForm(start, centre);
        ((EditText) form.findViewById(R.id.et_content)).setText(TEXT);
        ((EditText) form.findViewById(R.id.et_contact)).setText("13800007777");
        pickPicture(form, 4000, 3000);
        tap(form.findViewById(R.id.tv_commit));
        ProgramStart.until(null, form::isFinishing);
        FeedbackService service = ApiServiceFactory.getInstance().create(FeedbackService.class);
        Future<Bitmap> sent = Executors.newSingleThreadExecutor().submit(() -> {
            long id = service.feedbackList(0, 10).getValue().get(0).id;
            try (java.io.InputStream in = new java.net.URL(service.feedbackDetail(id, 0).getValue().msgs.get(0).imgs).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        });
        ProgramStart.until(null, sent::isDone);
        assertTrue(sent.get().getWidth() + "x" + sent.get().getHeight(), sent.get().getWidth() <= 2000 && sent.get().getHeight() <= 1500);
    }

    /** 帮助与反馈 in the user centre, and its help page's feedback button: the form. */
    private static Activity openForm(ProgramStart start, Activity centre) throws Exception {
        Activity help = tapRow(start, centre, "帮助与反馈");
        help.findViewById(R.id.tv_feedback).performClick();
        ProgramStart.until(null, () -> shadowOf(help).peekNextStartedActivity() != null);
        return start.follow(shadowOf(help).getNextStartedActivity());
    }

    /** The picture the thread's message shows, once loaded (null before). */
    private static Bitmap shownPicture(View thread) {
        RecyclerView pictures = thread.findViewById(R.id.feedback_img_list);
        ImageView picture = pictures.getChildCount() == 1 ? (ImageView) pictures.getChildAt(0) : null;
        return picture != null && picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
    }

    /** The colour of the picture picked from the device's gallery. */
    private static final int PICTURE = 0xFF1565C0;

    /**
     * Taps the form's add picture, allows reading the storage when the system asks, and picks a picture that the
     * gallery (the device's media store) holds; the form uploads it and lists it with its 删除.
     */
    private static void pickPicture(Activity form, int width, int height) throws Exception {
        RecyclerView images = form.findViewById(R.id.listview_image);
        ProgramStart.tap(images.getChildAt(0));
        assertTrue(shadowOf(form).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS")); // the system asks
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        shadowOf(form.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "blue.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PICTURE);
        try (OutputStream out = form.getContentResolver().openOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ProgramStart.until(images, () -> images.getAdapter().getItemCount() == 2);
    }
}
