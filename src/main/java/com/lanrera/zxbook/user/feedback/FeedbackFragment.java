/*
 * Loads the thread list from FeedbackManager off the main thread and binds it as FeedbackReply
 * rows. initData sets up the row type and click handling and then triggers the first load through
 * onVisible. Each load ends in one of three states: rows shown, the empty text, or the error
 * state. A tap marks the thread read and opens its chat.
 */
package com.lanrera.zxbook.user.feedback;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "My feedback": the user's feedback threads (in TitleActivity, type "my_feedback"); a tap opens
 * the thread's chat.
 */
public class FeedbackFragment extends BaseListFragment implements ItemClickListener {
    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "my_feedback");
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        // Maps FeedbackReply items to their row layout and view holder before any data reaches the
        // adapter.
        ViewHolderRegistry.getInstance().register(FeedbackReply.class, R.layout.zx_item_feedback_list, FeedbackListViewHolder.class);
        getAdapter().setItemClickListener(this);
        // Starts the first load here. Any later call to onVisible runs the same query again.
        onVisible();
    }

    @Override
    public void onVisible() {
        // The list query runs on an io thread. The result is applied on the main thread, where the
        // state layout and adapter may be touched.
        addDisposable(Observable.fromCallable(() -> FeedbackManager.getInstance().getFeedbackList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(replies -> {
                    // With an empty list, setData is not called and the empty text replaces the
                    // rows.
                    if (replies.isEmpty()) {
                        getStateLayout().showEmpty(getString(R.string.zx_feedback_empty));
                    } else {
                        getStateLayout().hideState();
                        setData(replies);
                    }
                }, error -> {
                    Logger.w(tag, "feedback list", error);
                    getStateLayout().showError();
                }));
    }

    @Override
    public void onItemClick(ItemEvent event, Object item, int position) {
        FeedbackReply reply = (FeedbackReply) item;
        // Marks the thread read before opening its chat, and passes the thread's closed flag along
        // to the chat.
        FeedbackManager.getInstance().markRead(reply.id);
        FeedbackChatFragment.start(mActivity, reply.id, reply.closed);
    }
}
