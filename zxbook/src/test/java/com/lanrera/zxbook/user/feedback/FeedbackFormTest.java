package com.lanrera.zxbook.user.feedback;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.start.ProgramStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
 * contact of at least 5 (an empty or short form can't be sent); a valid one is sent and the form
 * closes; 我的反馈 lists it and its chat shows it.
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

        Activity help = tapRow(start, centre, "帮助与反馈");
        help.findViewById(R.id.tv_feedback).performClick();
        ProgramStart.until(null, () -> shadowOf(help).peekNextStartedActivity() != null);
        Activity form = start.follow(shadowOf(help).getNextStartedActivity());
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
        start.screenshot(chat);
    }
}
