/*
 * Shows one feedback conversation as a list of rows. initViews registers the row types, reads the
 * closed flag and subscribes to FeedbackManager's event, message and withdraw callbacks. initData
 * loads the history, and showMessages turns each message into a timestamp row followed by a chat
 * row. Sending, uploading and retrying go through FeedbackManager, and each result is passed to
 * appendMessage; that method also takes pushed messages, drops those of other threads and marks
 * the thread read. Status and withdraw callbacks switch the closed layout or remove rows, and
 * onDestroyView cancels the pending scroll and unsubscribes.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackEventListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.FeedbackMessageListener;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawListener;
import com.lanrera.zxbook.user.feedback.ImageUploadHelper;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

/**
 * 意见反馈消息页面
 */
public class FeedbackChatFragment extends BaseFragment implements ItemClickListener, FeedbackMessageListener,
        FeedbackWithdrawListener, FeedbackEventListener {
    @BindView(R.id.chat_content_list)
    RecyclerView mChatContentList;
    @BindView(R.id.chat_input)
    EditText mChatInput;
    @BindView(R.id.chat_send)
    TextView mBtnSend;
    @BindView(R.id.feedback_hint)
    TextView mFeedbackTip;
    @BindView(R.id.chat_container)
    View mChatContainer;
    /**
     * Stays 0 when no arguments are given. Every incoming message and withdrawal is compared
     * against it.
     */
    private long feedbackId;
    /**
     * Set while the history loads. Until then the avatar URL used for user rows is an empty
     * string.
     */
    private User user;
    /**
     * Holds the rows in display order, where each message row is normally preceded by its
     * timestamp row.
     */
    private ItemAdapter chatAdapter;
    /**
     * Set to null in onDestroyView after release.
     */
    private ImageUploadHelper imagePicker;
    /**
     * Starts from the "closed" argument and changes only through onFeedbackStatusChanged. While it
     * is true, sending and uploads are refused with a toast.
     */
    private boolean closed;
    /**
     * Created lazily by scrollToBottom. Its delayed callbacks are removed in onDestroyView.
     */
    private ScrollToBottomTask scrollTask;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_feedback_chat;
    }

    @Override
    public void initViews(View rootView) {
        // Maps each row model class to its layout and holder: user messages, customer-service
        // messages and timestamps.
        ViewHolderRegistry.getInstance().register(UserChatMessage.class, R.layout.zx_item_feedback_chat_right, UserChatViewHolder.class);
        ViewHolderRegistry.getInstance().register(ChatMessage.class, R.layout.zx_item_feedback_chat_left, CustomerServerChatViewHolder.class);
        ViewHolderRegistry.getInstance().register(ChatItem.class, R.layout.zx_item_feedback_chat_time_stamp, TimeViewHolder.class);

        Bundle args = getArguments();
        // Without arguments updateViewState is skipped, so the tip and the container keep the
        // visibility set in the layout.
        if (args != null) {
            closed = args.getBoolean("closed");
            updateViewState();
        }

        imagePicker = new ImageUploadHelper(this);
        chatAdapter = new ItemAdapter();
        mChatContentList.setAdapter(chatAdapter);
        mChatContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        chatAdapter.setItemClickListener(this);
        // The casts pick the addListener overload for each interface. The same three are removed
        // in onDestroyView.
        FeedbackManager.getInstance().addListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().addListener((FeedbackMessageListener) this);
        FeedbackManager.getInstance().addListener((FeedbackWithdrawListener) this);
        bindListeners();

    }

    /**
     * A closed thread shows the tip and hides the input container. An open thread does the
     * reverse.
     */
    private void updateViewState() {
        if (closed) {
            showClosedState();
        } else {
            showOpenState();
        }
    }

    private void showClosedState() {
        mFeedbackTip.setVisibility(View.VISIBLE);
        mChatContainer.setVisibility(View.GONE);
    }

    private void showOpenState() {
        mFeedbackTip.setVisibility(View.GONE);
        mChatContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            feedbackId = args.getLong("feedback_id");
        }
        // Without arguments, the history is requested for id 0.
        addDisposable(FeedbackManager.getInstance().loadMessages(feedbackId)
                .doOnNext(new Consumer<List<FeedbackMessage>>() {
                    @Override
                    public void accept(List<FeedbackMessage> feedbackMessages) throws Exception {
                        // This runs before the switch to the main thread, so user is already set
                        // when showMessages reads its icon.
                        user = UserManager.getInstance().getCurrentUser();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeedbackMessage>>() {
                    @Override
                    public void accept(List<FeedbackMessage> feedbackMessages) throws Exception {
                        Logger.d(tag, "before upload, feedbackMessages size = " + feedbackMessages.size());
                        showMessages(feedbackMessages);

                        // The measured height is only logged.
                        int measuredHeight = mChatContentList.getMeasuredHeight();
                        Logger.d(tag, "FeedbackChatFragment --- accept()  measuredHeight = " + measuredHeight);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(tag, throwable);
                    }
                }));
    }

    private void bindListeners() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closed) {
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_feedback_closed_tip));
                    return;
                }
                // TextUtils.isEmpty treats text made only of spaces as non-empty, so such text is
                // sent.
                String s = mChatInput.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_enter_feedback_content_tip));
                    return;
                }
                if (!NetworkUtils.isOnline(getContext())) {
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_network_exception));
                    return;
                }
                // The button stays disabled until sendMessage's error or completion handler
                // enables it again, which blocks duplicate sends.
                mBtnSend.setClickable(false);
                sendMessage(s);
            }
        });

        mChatContentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Logger.d(tag, "FeedbackChatFragment---onLayoutChange() called with: v = [" + v + "], left = [" + left + "], top = [" + top + "], right = [" + right + "], bottom = [" + bottom + "], oldLeft = [" + oldLeft + "], oldTop = [" + oldTop + "], oldRight = [" + oldRight + "], oldBottom = [" + oldBottom + "]");
                // Only a layout whose bottom edge moved up triggers a scroll. The scroll also runs
                // again 50 ms later, after the list has settled.
                if (bottom >= oldBottom) {
                    //layout更高时，不做处理
                    return;
                }
                scrollToBottom(true);
            }
        });

        mFeedbackTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip on a closed thread opens the feedback form with source
                // "feedback_chat".
                UserFeedbackActivity.startFeedback(getActivity(), "feedback_chat");
            }
        });
    }

    /**
     * 将消息信息映射成数据模型
     */
    @Nullable
    private ListItem createMessageItem(String userImgUrl, FeedbackMessage feedbackMessage) {
        ListItem model;
        // Type 1 becomes a user row. Types 2 to 4 become customer-service rows that keep the type
        // and the message id, and withdrawals are matched against that id. Any other type yields
        // null.
        switch (feedbackMessage.type) {
            case 1:
                model = new UserChatMessage(userImgUrl, feedbackMessage.message, feedbackMessage.imageList);
                break;

            case 2:
            case 3:
            case 4:
                model = new ChatMessage(feedbackMessage.message, feedbackMessage.type, feedbackMessage.imageList, feedbackMessage.id);
                break;

            default:
                model = null;
                break;

        }
        return model;
    }

    @Override
    public void onItemClick(ItemEvent event, Object object, int position) {
        // Only FEEDBACK_UPLOAD events, sent from the upload button of a type 3 or 4 row, are
        // handled.
        if (event == ItemEvent.FEEDBACK_UPLOAD) {
            if (closed) {
                ToastUtil.showShort(ResourceUtils.getString(R.string.zx_feedback_closed_tip));
                return;
            }
            if (object instanceof ChatMessage) {
                //重传失败，则优先重传
                ChatMessage message = (ChatMessage) object;
                // Type 3 retries the failed upload for the whole thread. Type 4 starts picking an
                // image, and that result comes back through onActivityResult.
                switch (message.type) {
                    case 3:
                        retryUpload();
                        break;
                    case 4:
                        imagePicker.requestPickImage();
                        break;
                    default:
                        break;

                }
            }

        }
    }

    /**
     * 发送聊天消息
     */
    private void sendMessage(String text) {
        // The returned message goes through appendMessage, so it is dropped if its feedbackId
        // differs from this thread's.
        addDisposable(FeedbackManager.getInstance().sendMessage(feedbackId, text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        appendMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(tag, throwable);
                        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_send_msg_failure));
                        // On error the typed text is kept, so the user can tap send again.
                        mBtnSend.setClickable(true);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // The input is cleared only in the completion action.
                        mBtnSend.setClickable(true);
                        mChatInput.setText("");
                    }
                }));
    }

    /**
     * 重传图片
     */
    private void retryUpload() {
        // The request is made by thread id alone. The message list is not changed until a result
        // arrives.
        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_uploading));
        addDisposable(FeedbackManager.getInstance().retryUpload(feedbackId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        appendMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(tag, throwable);
                        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_upload_failure));
                    }
                }));
    }

    /**
     * 上传图片
     */
    private void uploadFile(File file) {
        // Same flow as retryUpload, but it sends the file that was just picked.
        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_uploading));
        addDisposable(FeedbackManager.getInstance().uploadFile(feedbackId, file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FeedbackMessage>() {
                    @Override
                    public void accept(FeedbackMessage feedbackMessage) throws Exception {
                        appendMessage(feedbackMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(tag, throwable);
                        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_upload_failure));
                    }
                }));
    }

    /**
     * 显示消息列表
     */
    private void showMessages(List<FeedbackMessage> data) {
        // With no user, the empty URL makes UserChatViewHolder skip loading an avatar.
        String userImgUrl = "";
        if (user != null) {
            userImgUrl = user.icon;
        }
        // A timestamp row is added for every message, even when the type maps to no chat row. For
        // example, messages of types 1, 2 and 9 give Time, User, Time, Chat, Time.
        for (FeedbackMessage feedbackMessage : data) {
            ChatItem time = toChatItem(feedbackMessage);
            chatAdapter.addItem(time);

            ListItem chat = createMessageItem(userImgUrl, feedbackMessage);
            if (chat == null) continue;

            chatAdapter.addItem(chat);
        }
        // The adapter is notified once for the whole batch, then scrolled without the delayed
        // second pass.
        chatAdapter.notifyDataSetChanged();
        scrollToBottom(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for request code 10001 with RESULT_OK is handled. The picked file is
        // loaded through imagePicker and then uploaded.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            addDisposable(imagePicker.loadPickedFile(data)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            uploadFile(file);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.d(tag, throwable);
                            ToastUtil.showShort(ResourceUtils.getString(R.string.zx_upload_failure));
                        }
                    }));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so imagePicker can carry on the request it started.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewMessage(FeedbackMessage message) {
        appendMessage(message);
    }

    @Override
    public void onFeedbackChanged(FeedbackMessage message) {
        // A reply in this open thread already came through onNewMessage; others are not shown here.
    }

    @Override
    public void onDestroyView() {
        // The delayed scroll from a layout change is removed before super, so it cannot run
        // against a destroyed view.
        if (scrollTask != null && mChatContentList != null) {
            mChatContentList.removeCallbacks(scrollTask);
            scrollTask = null;
        }
        super.onDestroyView();
        imagePicker.release();
        imagePicker = null;
        // The thread is marked read before FeedbackManager releases it.
        FeedbackManager.getInstance().markRead(feedbackId);
        FeedbackManager.getInstance().release(feedbackId);
        FeedbackManager.getInstance().removeListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().removeListener((FeedbackMessageListener) this);
        FeedbackManager.getInstance().removeListener((FeedbackWithdrawListener) this);
    }

    private void appendMessage(FeedbackMessage feedbackMessage) {
        if (feedbackMessage == null) {
            Logger.d(tag, "message is null when addNewMsg");
            return;
        }
        // For example, a message pushed for thread 7 while thread 5 is open is logged and dropped.
        if (feedbackMessage.feedbackId != feedbackId) {
            Logger.d(tag, "message is not match");
            return;
        }
        ChatItem time = toChatItem(feedbackMessage);
        chatAdapter.addItem(time);

        String userImgUrl = "";
        if (user != null) {
            userImgUrl = user.icon;
        }
        ListItem chat = createMessageItem(userImgUrl, feedbackMessage);
        if (chat != null) {
            chatAdapter.addItem(chat);
        }
        // Each appended message is treated as seen, so the thread is marked read right away.
        scrollToBottom(false);
        FeedbackManager.getInstance().markRead(this.feedbackId);
    }

    /**
     * The scroll always runs immediately. With scrollAgainLater it is also posted to run again 50 ms later,
     * and the same task object is reused, so onDestroyView can remove it.
     */
    private void scrollToBottom(boolean scrollAgainLater) {
        Logger.d(tag, "FeedbackChatFragment --- scrollToBottom()");
        // One task object is kept, so onDestroyView can remove any delayed run.
        if (scrollTask == null) {
            scrollTask = new ScrollToBottomTask();
        }
        if (scrollAgainLater) {
            mChatContentList.postDelayed(scrollTask, 50);
        }
        scrollTask.run();
    }

    @Override
    public void onFeedbackStatusChanged(long id, boolean closed) {
        // Nothing changes unless the id matches and the state actually flips. For example, false
        // to true hides the input and shows the tip.
        if (this.feedbackId == id && this.closed != closed) {
            this.closed = closed;
            updateViewState();
        }
    }

    @NonNull
    private ChatItem toChatItem(FeedbackMessage feedbackMessage) {
        // Only the time is copied into the timestamp row.
        ChatItem time = new ChatItem();
        time.time = feedbackMessage.time;
        return time;
    }

    @Override
    public void onFeedbackWithdraw(FeedbackWithdrawBean messageInfo) {
        // A withdrawal needs a positive messageId for this thread. Anything else is just logged.
        if (messageInfo.feedbackId == feedbackId && messageInfo.messageId > 0) {
            boolean flag = removeWithdrawnItem(messageInfo);
            Logger.d(tag, tag + " onFeedbackWithdraw removeItemFromAdapter:" + flag);
        } else {
            Logger.d(tag, tag + " onFeedbackWithdraw feedbackId not math:" + messageInfo);
        }
    }

    /**
     * Only customer-service rows are searched, by comparing buildId() with ChatMessage.id. Only
     * the first match is removed, and the method returns whether one was found.
     */
    private boolean removeWithdrawnItem(FeedbackWithdrawBean messageInfo) {
        String id = messageInfo.buildId();
        List<Object> datas = chatAdapter.getItems();
        for (int i = 0; i < datas.size(); i++) {
            Object data = datas.get(i);
            if (data instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) data;
                if (id.equals(chatMessage.id)) {
                    Logger.d(tag, tag + " removeItemFromAdapter:" + i);
                    // After this removal, index i - 1 is still the row just above the removed
                    // message.
                    datas.remove(i);
                    if (i > 0) {
                        // For example, with [Time0, Chat0, Time1, Chat1] and a match at index 3,
                        // both Chat1 and Time1 are removed, leaving [Time0, Chat0].
                        if (datas.get(i - 1) instanceof ChatItem) {
                            datas.remove(i - 1);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens FeedbackChatActivity with a title and a "feedback_chat" type. The fragment reads its
     * arguments under the same "feedback_id" and "closed" keys used here.
     */
    public static void start(Context context, long feedbackId, boolean closed) {
        Intent intent = new Intent(context, FeedbackChatActivity.class);
        intent.putExtra("title", ResourceUtils.getString(R.string.zx_feedback_my_feedback));
        intent.putExtra("type", "feedback_chat");
        intent.putExtra("feedback_id", feedbackId);
        intent.putExtra("closed", closed);
        context.startActivity(intent);
    }

    private class ScrollToBottomTask implements Runnable {
        @Override
        public void run() {
            if (chatAdapter != null) {
                // Scrolls to the last row, whatever its type.
                mChatContentList.scrollToPosition(chatAdapter.getItemCount() - 1);
            } else {
                Logger.d(tag, tag + " mArchAdapter is null");
            }
        }
    }
}
