/*
 * Signs uid 9393 in on an injected EBookActivity, writes a comment through CommentManager and then
 * reports it. Listeners carry the asynchronous results into lists, and the test polls those lists
 * with await. The id from the add callback becomes the report's refId, so the report step depends
 * on the add step finishing first.
 */
package com.meizu.media.ebook.model;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.data.ReportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.ebookserver.EbookServer;

import static com.meizu.media.ebook.data.ShelfStoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment written through the comment manager gets its id from the server and can be reported. */
@RunWith(RobolectricTestRunner.class)
public class CommentManagerTest {
    @Test
    public void aWrittenCommentCanBeReported() throws Exception {
        EbookServer.start();
        EBookApplication app = (EBookApplication) RuntimeEnvironment.getApplication();
        BaseActivity activity = Robolectric.buildActivity(EBookActivity.class).get();
        app.getEBookComponent().inject(activity);
        shadowOf(AccountManager.get(app)).addAccount(new Account("9393", "com.meizu.account"));
        assertTrue(activity.getAuthorityManager().flymeAuthenticate("token-9393", true));
        CommentManager comments = activity.getCommentManager();

        List<Long> added = new ArrayList<>();
        // Success and failure both record the id, so the wait ends either way; the later check
        // that the id is positive tells the two apart.
        comments.setChangeCommentListener(new CommentManager.ChangeCommentListener() {
            @Override
            public void doAddCommentFinish(long id) {
                added.add(id);
            }

            @Override
            public void onAddCommentFail(long id) {
                added.add(id);
            }
        });
        comments.addComment(1003, "Maps of Small Harbours", 5, "Every harbour has a story", activity);
        // Polls until one of the two callbacks has fired.
        await(() -> !added.isEmpty());
        assertTrue(added.get(0) > 0);

        List<Boolean> reported = new ArrayList<>();
        // Each boolean the report listener receives is appended to reported; the first one must be
        // true.
        comments.setReportListener(reported::add);
        ReportDetail report = new ReportDetail();
        report.bookId = 1003;
        // refId is the id the server assigned in the add step.
        report.refId = added.get(0);
        report.commentType = CommentManager.TYPE_COMMENT;
        report.type = 1;
        comments.addReport(report);
        await(() -> !reported.isEmpty());
        assertEquals(true, reported.get(0));
    }
}
