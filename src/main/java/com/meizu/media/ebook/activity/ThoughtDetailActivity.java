/*
 * Loads one thought with its replies from ServerApi.BookThoughtDetail and binds them into a
 * BookThoughtView in detail mode, which reports taps back through the EventListener methods here.
 * The request uses the user client and logged-in URL when Flyme authentication holds, and
 * otherwise the anonymous ones. Loading runs when the screen starts without a thought and again on
 * a tap of the error view, with a progress view covering the wait. Deleting only asks
 * CommentManager; the screen closes when a DeleteCommentThoughtEvent for this thought id arrives.
 */
package com.meizu.media.ebook.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.widget.BookThoughtView;
import com.meizu.media.ebook.widget.EBEmptyView;

import javax.inject.Inject;

/**
 * One reader's thought on a book, with its replies (extras book_id, thought_id, is_online_book),
 * opened from a thought card or a message. The user can praise it, delete it if it is theirs, and
 * jump to the text it is about.
 */
public class ThoughtDetailActivity extends BaseActivity implements BookThoughtView.EventListener {
    @Inject
    HttpClientManager httpClientManager2;
    @Inject
    CommentManager commentManager2;
    @Inject
    AuthorityManager authorityManager4;
    @Inject
    NetworkManager networkManager2;
    @Inject
    CommentPraiseManager commentPraiseManager2;
    @Inject
    BookReadingControllerHelper readingControllerHelper;

    /**
     * Ids from the intent; both default to 0 when the extra is missing and are sent as the request
     * parameters.
     */
    private long bookId;
    private long thoughtId;
    /**
     * Null until a load succeeds; goToOriginalText and onDeleteClick do nothing while it is null.
     */
    private BookThought thought;
    private BookThoughtView thoughtView;
    private EBEmptyView emptyView;
    private View progressView;

    private final MainThreadEventListener<DeleteCommentThoughtEvent> deleteListener =
            new MainThreadEventListener<DeleteCommentThoughtEvent>() {
                @Override
                public void onEventMainThread(DeleteCommentThoughtEvent event) {
                    // Deletes of other thoughts or of other comment types are ignored.
                    if (event.getType() == CommentManager.TYPE_THOUGHT && event.getId() == thoughtId) {
                        finish();
                    }
                }
            };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        InjectUtils.injects(this, this);
        bookId = getIntent().getLongExtra("book_id", 0);
        thoughtId = getIntent().getLongExtra("thought_id", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thought_detail);
        setTitle(R.string.thought_detail_title);
        thoughtView = (BookThoughtView) findViewById(R.id.thought_view);
        thoughtView.setIsDetail(true);
        // Defaults to an online book when the extra is missing.
        thoughtView.setIsOnlineBook(getIntent().getBooleanExtra("is_online_book", true));
        thoughtView.setEventListener(this);
        emptyView = (EBEmptyView) findViewById(R.id.thought_empty);
        progressView = findViewById(R.id.progress_container);
        // Tapping the error view retries the load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadThought();
            }
        });
    }

    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean permissionJustChanged) {
        // Registered here and released in onDestroy, so it covers the whole life of the activity.
        deleteListener.startListening();
    }

    @Override
    protected void startWithNetworkPermission() {
        // A loaded thought is kept, so returning to the screen does not fetch it again; only a
        // null thought triggers a load.
        if (thought == null) {
            loadThought();
        }
    }

    @Override
    protected void stopWithNetworkPermission() {
    }

    @Override
    protected void onDestroy() {
        deleteListener.stopListening();
        super.onDestroy();
    }

    private void loadThought() {
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Read once, so the URL and the client below agree for this request even if the login
        // state changes before it runs.
        final boolean loggedIn = authorityManager4.isFlymeAuthenticated();
        new HttpRequestHelper<HttpResult<ServerApi.BookThoughtDetail.Value>>(ServerApi.BookThoughtDetail.METHOD, false) {
            @Override
            public String getUrl() {
                return ServerApi.BookThoughtDetail.getUrl(loggedIn);
            }

            @Override
            public AsyncHttpClient getAsyncHttpClient() {
                return loggedIn ? httpClientManager2.getUserAsyncClient() : httpClientManager2.getAsyncHttpClient();
            }

            @Override
            public Gson getGson() {
                return EBookUtils.getUnderscoreGson();
            }

            @Override
            public void getParams(RequestParams params) {
                // Both ids go as decimal strings, e.g. book 42 and thought 7 give book_id=42 and
                // id=7.
                params.put("book_id", String.valueOf(bookId));
                params.put("id", String.valueOf(thoughtId));
            }

            @Override
            public void onSuccess(int statusCode, HttpResult<ServerApi.BookThoughtDetail.Value> result) {
                progressView.setVisibility(View.GONE);
                // A response missing its value or thought counts as an error, not an empty page.
                if (result == null || result.value == null || result.value.thought == null) {
                    showError();
                    return;
                }
                thought = result.value.thought;
                // Replies come separately in the response and are attached to the thought before
                // binding, so the view gets them in one object.
                thought.replies = result.value.replies;
                thoughtView.bindData(thought);
                thoughtView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, HttpResult<ServerApi.BookThoughtDetail.Value> result, Throwable throwable) {
                // Any HTTP failure shows the same error view as an empty response.
                progressView.setVisibility(View.GONE);
                showError();
            }
        }.doRequest();
    }

    private void showError() {
        emptyView.showEBookStyle();
        // No network shows the settings hint and its picture, while any other failure shows the
        // generic network error.
        boolean offline = networkManager2.getNetworkType() == NetworkManager.NetworkType.NONE;
        emptyView.setInfoPic(getResources().getDrawable(offline ? R.drawable.no_network : R.drawable.network_exception));
        emptyView.setMessage(getString(offline ? R.string.click_to_set_net : R.string.network_exception),
                getResources().getColor(R.color.text_color_black_40));
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPraiseClick(long book, long thoughtId, int isPraise, long userId) {
        // Forwards to CommentPraiseManager with this thought and user; the isPraise value the view
        // reports is not passed on.
        commentPraiseManager2.praiseStatusChange(2, book, thoughtId, 1, userId, this);
    }

    @Override
    public void onReplyClick(Reply reply) {
    }

    /** Opens the store book at the thought's chapter. */
    @Override
    public void goToOriginalText() {
        // Needs the loaded thought for its book and chapter; the entry is recorded as a
        // book-detail entry with id 0 and the current uid.
        if (thought != null) {
            readingControllerHelper.startBookReadingActivity(this, thought.bookId, thought.chapterId, false,
                    new ContextParam(ContextParam.EntryType.BOOK_DETAIL, 0L), authorityManager4.getUid());
        }
    }

    @Override
    public void onDeleteClick() {
        if (thought != null) {
            // Only requests the delete; the page closes if the matching DeleteCommentThoughtEvent
            // reaches deleteListener.
            commentManager2.deleteComment(CommentManager.TYPE_THOUGHT, thought.bookId, 0, thought.id);
        }
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onReplyLongClick(Reply reply) {
    }

    @Override
    public void onBookThoughtContentLongClick(BookThought bookThought) {
    }
}
