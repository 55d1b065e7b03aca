package com.lanrera.zxbook.user.feedback;

import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.user.account.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The user's feedback threads: sending feedback and chat messages, fetching replies into table
 * feedback_message, and telling the screens of new replies, unread counts and withdrawn messages
 * (on the main thread). The chat page open for a thread marks its messages read as they arrive.
 */
public class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType IMAGE = MediaType.parse("image/*");

    private final List<FeedbackCountListener> countListeners = new CopyOnWriteArrayList<>();
    private final List<FeedbackEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<FeedbackMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<FeedbackWithdrawListener> withdrawListeners = new CopyOnWriteArrayList<>();
    private final List<LogHandler> logHandlers = new CopyOnWriteArrayList<>();
    private final Set<Long> openThreads = Collections.synchronizedSet(new HashSet<>());
    private final Map<Long, File> pendingUploads = new HashMap<>();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    private static FeedbackService service() {
        return ApiServiceFactory.getInstance().create(FeedbackService.class);
    }

    private static FeedbackMessageDao dao() {
        return AppDatabase.getInstance().getFeedbackDao();
    }

    public void addListener(FeedbackCountListener listener) {
        countListeners.add(listener);
    }

    public void removeListener(FeedbackCountListener listener) {
        countListeners.remove(listener);
    }

    public void addListener(FeedbackEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeListener(FeedbackEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addListener(FeedbackMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeListener(FeedbackMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addListener(FeedbackWithdrawListener listener) {
        withdrawListeners.add(listener);
    }

    public void removeListener(FeedbackWithdrawListener listener) {
        withdrawListeners.remove(listener);
    }

    /** Network logs that go with a log upload. */
    public void addLogHandler(LogHandler handler) {
        logHandlers.add(handler);
    }

    /** Whether a chat page is showing a thread. */
    public boolean isFeedbackPageShowing() {
        return !openThreads.isEmpty();
    }

    public Observable<HttpResultBean<String>> commit(String content, String contact, List<String> imgs) {
        return service().commit(content, contact, imgs).subscribeOn(Schedulers.io());
    }

    public Observable<HttpResultBean<String>> uploadImage(File file) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(IMAGE, file));
        return service().uploadImage(part).subscribeOn(Schedulers.io());
    }

    /**
     * Reports a fault in a chapter; options are the checked reasons.
     */
    @WorkerThread
    public boolean submit(long bookId, String bookName, List<Integer> options, long chapterId, String content) {
        StringBuilder type = new StringBuilder();
        for (Integer option : options) {
            type.append(type.length() == 0 ? "" : ",").append(option);
        }
        HttpResultBean<Boolean> result = service().addChapterFeedback(bookId, bookName, type.toString(), chapterId, content, "", "");
        return result.isSuccess() && Boolean.TRUE.equals(result.getValue());
    }

    /**
     * The stored messages of a thread, after its new messages were fetched (when that works).
     */
    public Observable<List<FeedbackMessage>> loadMessages(long feedbackId) {
        openThreads.add(feedbackId);
        return Observable.fromCallable(() -> {
            try {
                fetchDetail(feedbackId);
            } catch (RuntimeException e) {
                Logger.e("FeedbackManager", "fetch thread " + feedbackId, e);
            }
            return dao().loadByFeedbackId(feedbackId);
        }).subscribeOn(Schedulers.io());
    }

    public Observable<Boolean> syncFeedbackDetail(long feedbackId) {
        return Observable.fromCallable(() -> {
            fetchDetail(feedbackId);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    /** Stores the thread's messages newer than the stored ones; returns those. */
    @WorkerThread
    private List<FeedbackMessage> fetchDetail(long feedbackId) {
        List<FeedbackMessage> stored = dao().loadByFeedbackId(feedbackId);
        long maxMsgId = 0;
        for (FeedbackMessage message : stored) {
            maxMsgId = Math.max(maxMsgId, parseMsgId(message.id));
        }
        HttpResultBean<FeedbackDetail> result = service().feedbackDetail(feedbackId, maxMsgId);
        if (!result.isSuccess() || result.getValue() == null || result.getValue().msgs == null) {
            return new ArrayList<>();
        }
        return store(result.getValue().msgs);
    }

    private static long parseMsgId(String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        try {
            return dash < 0 ? 0 : Long.parseLong(id.substring(dash + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @WorkerThread
    private List<FeedbackMessage> store(List<FeedbackDetail.Msg> msgs) {
        long uid = UserManager.getInstance().getUserId();
        List<FeedbackMessage> messages = new ArrayList<>();
        for (FeedbackDetail.Msg msg : msgs) {
            messages.add(FeedbackMessage.fromMessage(uid, msg, uid == msg.userId || openThreads.contains(msg.feedbackId)));
        }
        dao().insertMessages(messages);
        return messages;
    }

    /** A message pushed by the server: stored and told to the screens. */
    public void handleMsg(FeedbackDetail.Msg msg) {
        Observable.fromCallable(() -> store(Collections.singletonList(msg)).get(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyNewMessage, e -> Logger.e("FeedbackManager", "push message", e));
    }

    public void handleFeedbackList(FeedbackListBean bean) {
        refreshFeedbackList();
    }

    public void handleFeedbackWithdraw(FeedbackWithdrawBean bean) {
        Observable.fromCallable(() -> dao().updateStatus(bean.buildId(), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    for (FeedbackWithdrawListener listener : withdrawListeners) {
                        listener.onFeedbackWithdraw(bean);
                    }
                    notifyCount();
                }, e -> Logger.e("FeedbackManager", "withdraw", e));
    }

    /**
     * Fetches the replies of every thread of the user.
     */
    public void checkNewMessages() {
        Observable.fromCallable(() -> {
            List<FeedbackMessage> fresh = new ArrayList<>();
            HttpResultBean<List<FeedbackListBean>> list = service().feedbackList(0, 100);
            if (list.isSuccess() && list.getValue() != null) {
                for (FeedbackListBean feedback : list.getValue()) {
                    fresh.addAll(fetchDetail(feedback.id));
                }
            }
            return fresh;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fresh -> {
                    for (FeedbackMessage message : fresh) {
                        if (message.type != 1) {
                            notifyNewMessage(message);
                        }
                    }
                    notifyCount();
                }, e -> Logger.e("FeedbackManager", "check new messages", e));
    }

    /**
     * The user's feedback threads, newest first; a thread is unread while it holds a reply not read.
     */
    @WorkerThread
    public List<FeedbackReply> getFeedbackList() throws Exception {
        HttpResultBean<List<FeedbackListBean>> list = service().feedbackList(0, 100);
        if (!list.isSuccess()) {
            throw new Exception(list.getMessage());
        }
        List<FeedbackReply> replies = new ArrayList<>();
        for (FeedbackListBean bean : list.getValue() == null ? new ArrayList<FeedbackListBean>() : list.getValue()) {
            FeedbackReply reply = new FeedbackReply();
            reply.id = bean.id;
            reply.content = bean.content;
            reply.time = bean.createTime;
            reply.closed = bean.status != 0;
            reply.read = true;
            for (FeedbackMessage message : dao().loadByFeedbackId(bean.id)) {
                reply.read &= message.read || message.type == 1;
            }
            replies.add(0, reply);
        }
        return replies;
    }

    public void refreshFeedbackList() {
        checkNewMessages();
    }

    @WorkerThread
    public int getUnreadCount() {
        return dao().countUnread();
    }

    public void markRead(long feedbackId) {
        Observable.fromCallable(() -> {
            List<FeedbackMessage> messages = dao().loadByFeedbackId(feedbackId);
            for (FeedbackMessage message : messages) {
                message.read = true;
            }
            dao().updateMessages(messages);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> notifyCount(), e -> Logger.e("FeedbackManager", "mark read", e));
    }

    /** The chat page of the thread closed. */
    public void release(long feedbackId) {
        openThreads.remove(feedbackId);
    }

    public Observable<FeedbackMessage> sendMessage(long feedbackId, String text) {
        return Observable.fromCallable(() -> {
            MultipartBody.Part body = MultipartBody.Part.createFormData("content", text);
            HttpResultBean<FeedbackDetail.Msg> result = service().sendTextMessage(feedbackId, body, FeedbackService.MESSAGE_TYPE_CONTENT);
            if (!result.isSuccess() || result.getValue() == null) {
                throw new IllegalStateException("send message: " + result.getMessage());
            }
            return store(Collections.singletonList(result.getValue())).get(0);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends a file (an image, or a log) into the thread; a failed upload can be retried.
     */
    public Observable<FeedbackMessage> uploadFile(long feedbackId, File file) {
        synchronized (pendingUploads) {
            pendingUploads.put(feedbackId, file);
        }
        return Observable.fromCallable(() -> {
            boolean image = file.getName().matches("(?i).*\\.(png|jpe?g|webp|gif)$");
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(image ? IMAGE : TEXT, file));
            int type = image ? FeedbackService.MESSAGE_TYPE_IMAGE : FeedbackService.MESSAGE_TYPE_LOG;
            HttpResultBean<FeedbackDetail.Msg> result = service().sendFileMessage(feedbackId, body, file.getName(), type);
            if (!result.isSuccess() || result.getValue() == null) {
                throw new IllegalStateException("upload file: " + result.getMessage());
            }
            synchronized (pendingUploads) {
                pendingUploads.remove(feedbackId);
            }
            return store(Collections.singletonList(result.getValue())).get(0);
        }).subscribeOn(Schedulers.io());
    }

    public Observable<FeedbackMessage> retryUpload(long feedbackId) {
        File file;
        synchronized (pendingUploads) {
            file = pendingUploads.get(feedbackId);
        }
        if (file == null) {
            return Observable.error(new IllegalStateException("nothing to retry in " + feedbackId));
        }
        return uploadFile(feedbackId, file);
    }

    private void notifyNewMessage(FeedbackMessage message) {
        if (openThreads.contains(message.feedbackId)) {
            for (FeedbackMessageListener listener : messageListeners) {
                listener.onNewMessage(message);
            }
        }
        for (FeedbackEventListener listener : eventListeners) {
            listener.onFeedbackChanged(message);
        }
    }

    private void notifyCount() {
        Observable.fromCallable(this::getUnreadCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    for (FeedbackCountListener listener : countListeners) {
                        listener.onUnreadCountChanged(count);
                    }
                }, e -> Logger.e("FeedbackManager", "count", e));
    }
}
