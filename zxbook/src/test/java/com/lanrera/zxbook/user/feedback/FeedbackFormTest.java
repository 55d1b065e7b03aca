package com.lanrera.zxbook.user.feedback;

import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ZxTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feedback form takes 20-200 characters and a contact of at least 5: below that it cannot be
 * sent; a valid form goes to the server through the program's feedback manager and closes.
 * Waits here until UserFeedbackActivity compiles (it needs UserManager and AppDatabase).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackFormTest extends ZxTestBase {
    @Test
    public void aValidFormIsSentAndAShortOneIsNot() throws Exception {
        signIn();
        UserFeedbackActivity activity = Robolectric.setupActivity(UserFeedbackActivity.class);
        EditText content = activity.findViewById(R.id.et_content);
        EditText contact = activity.findViewById(R.id.et_contact);
        TextView commit = activity.findViewById(R.id.tv_commit);

        content.setText("第三章少了一段");
        contact.setText("1380");
        assertFalse(commit.isEnabled());

        content.setText("第三章少了一段内容，后面的情节接不上，请检查一下");
        contact.setText("13800000000");
        assertTrue(commit.isEnabled());
        commit.performClick();
        idleUntil(activity::isFinishing);

        List<FeedbackListBean> mine = onWorker(() -> ApiServiceFactory.getInstance().create(FeedbackService.class)
                .feedbackList(0, 10).getValue());
        assertEquals("第三章少了一段内容，后面的情节接不上，请检查一下", mine.get(mine.size() - 1).content);
    }
}
