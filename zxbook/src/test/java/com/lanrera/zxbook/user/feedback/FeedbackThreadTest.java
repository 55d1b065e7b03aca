/*
 * Sends a feedback through FeedbackService, then a text message and an image message into its
 * thread, and reads the thread back. commit answers the new thread's id as a string.
 * feedbackDetail(id, after) answers only the messages after the message with id after. With 0 it
 * answers the whole thread, led by the feedback itself. A second signIn then checks that the
 * thread is refused to that account.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ZxTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A feedback thread: the feedback (its first message), a text and an image sent into it (multipart, as the program's
 * feedback manager builds them) and the messages read back after a given one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackThreadTest extends ZxTestBase {
    @Test
    public void messagesSentIntoAThreadAreReadBackAfterTheLastSeen() throws Exception {
        signIn();
        FeedbackService service = ApiServiceFactory.getInstance().create(FeedbackService.class);
        // The empty picture list sends the feedback with no images; its text becomes the thread's
        // first message.
        long id = Long.parseLong(onWorker(() -> service.commit("第三章缺了一段内容，请检查一下", "13800000000",
                Collections.<String>emptyList()).blockingFirst().getValue()));
        FeedbackDetail.Msg text = onWorker(() -> service.sendTextMessage(id,
                MultipartBody.Part.createFormData("content", "补充：是第二段"), FeedbackService.MESSAGE_TYPE_CONTENT).getValue());
        assertEquals("补充：是第二段", text.content);
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The file name goes both into the multipart part and as its own argument; the answered
        // message's image address ends with that name.
        FeedbackDetail.Msg image = onWorker(() -> service.sendFileMessage(id,
                MultipartBody.Part.createFormData("file", "shot.png", png), "shot.png", FeedbackService.MESSAGE_TYPE_IMAGE).getValue());
        assertTrue(image.imgs.endsWith("/shot.png"));

        // Asking after the text message's id leaves just the image sent later: one message, of
        // image type.
        FeedbackDetail after = onWorker(() -> service.feedbackDetail(id, text.id).getValue());
        assertEquals(1, after.msgs.size());
        assertEquals(FeedbackService.MESSAGE_TYPE_IMAGE, after.msgs.get(0).type);
        // From 0 all three come back, in the order sent: feedback, text, image.
        FeedbackDetail all = onWorker(() -> service.feedbackDetail(id, 0).getValue());
        assertEquals(3, all.msgs.size());
        assertEquals("the feedback itself first", "第三章缺了一段内容，请检查一下", all.msgs.get(0).content);
        signIn();
        // The refusal comes back as an answer without success, not as a thrown error.
        assertFalse("another user's thread", onWorker(() -> service.feedbackDetail(id, 0)).isSuccess());
    }
}
