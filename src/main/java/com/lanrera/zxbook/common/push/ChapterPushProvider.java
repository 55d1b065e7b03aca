/*
 * Turns chapter-update pushes into local notifications and passes URI, web-log, feedback and
 * memory-dump messages on to their own handlers. Chapter updates go from onChapterUpdates to
 * pushChapterUpdates, which runs filterChapterUpdates on the RxJava io scheduler and then, on the
 * main thread, shows one notification per entry that survives. The filter checks user preferences,
 * the current user's bookshelf, per-book notification records and reading progress. No state is
 * kept between calls.
 */
package com.lanrera.zxbook.common.push;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.weblogger.WebLogHandler;
import com.lanrera.zxbook.base.log.LogPathProvider;
import com.lanrera.zxbook.base.push.PushCallback;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.notification.NotificationHelper;
import com.lanrera.zxbook.base.push.notification.NotificationInfo;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;
import com.lanrera.zxbook.user.setting.record.ReadRecordManager;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.PerfTrace;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ChapterPushProvider implements PushCallback {

    /**
     * Builds a VIEW intent whose data is the router's /reader URI, tagged with source=chapterPush
     * and the book id, so tapping the notification opens the reader for that book.
     */
    private Intent buildChapterIntent(long bookId, long chapterId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Router2.buildUri("/reader")
                .appendQueryParameter("source", "chapterPush")
                .appendQueryParameter("bookId", String.valueOf(bookId))
                .build();
        intent.setData(data);
        return intent;
    }

    /**
     * Returns a new list holding the entries of list that should be shown. The list is empty when
     * push or update notifications are off or when no eligible book is on the shelf.
     * pushChapterUpdates calls it from the io scheduler.
     */
    @WorkerThread
    public List<PushChapterUpdateBean> filterChapterUpdates(List<PushChapterUpdateBean> list) {
        List<PushChapterUpdateBean> pushList = new ArrayList<>();
        // Both preferences default to true when they were never set, and either one being false
        // stops every chapter notification.
        boolean acceptPush = PreferenceUtil.getBoolean("accept_push", true);
        boolean updateNotification = PreferenceUtil.getBoolean("update_notification", true);
        if (!acceptPush || !updateNotification) {
            Logger.w("PushProviderImpl", "filter: (p" + acceptPush + "|u" + updateNotification + ")");
            return pushList;
        }

        long userId = UserManager.getInstance().getUserId();
        List<BookShelfRecord> bookShelfList = BookShelfManager.getInstance().getRecordsWithoutDuplicates(userId);
        // Shelf records are keyed by book id so each push entry needs one lookup. Records with
        // bookType 0 are left out, so pushes for those books are dropped as "not in bookshelf".
        // When a book id appears again, append replaces the earlier entry.
        LongSparseArray<BookShelfRecord> bookShelfArray = new LongSparseArray<>(bookShelfList.size());
        for (BookShelfRecord record : bookShelfList) {
            if (record.bookType == 0) {
                continue;
            }
            bookShelfArray.append(record.bookId, record);
        }

        // An empty map means no push entry can match, so the method returns before it reads any
        // notification records.
        if (bookShelfArray.size() == 0) {
            Logger.w("PushProviderImpl", "no book in bookshelf!");
            return pushList;
        }

        List<UpdateNotificationRecord> notificationList = ReadRecordManager.getInstance().getNotificationRecords(userId);
        LongSparseArray<UpdateNotificationRecord> notificationArray = new LongSparseArray<>(notificationList.size());
        // Only records with enabled false are kept. A book present in notificationArray therefore
        // has update notifications switched off, and a book with no record counts as on.
        for (UpdateNotificationRecord record : notificationList) {
            if (record.enabled) {
                continue;
            }
            notificationArray.append(record.bookId, record);
        }

        for (PushChapterUpdateBean pushChapterBean : list) {
            long bookId = pushChapterBean.bookId;
            BookShelfRecord record = bookShelfArray.get(bookId);
            if (record == null) {
                Logger.w("PushProviderImpl", bookId + " not in bookshelf!");
                continue;
            }
            UpdateNotificationRecord notificationRecord = notificationArray.get(bookId);
            if (notificationRecord != null) {
                Logger.w("PushProviderImpl", bookId + " notification off!");
                continue;
            }
            long readIdx = ReadProgressManager.getInstance().getReadProgress(userId, record.bookId, "");
            // Push only when the new chapter is 1 to 10 chapters ahead of the reader's position.
            // With readIdx 5, an inBookIdx of 12 passes (gap 7) and 15 passes (gap 10), while 16
            // fails (gap 11) and 5 or lower fails.
            boolean needPush = readIdx < pushChapterBean.inBookIdx && pushChapterBean.inBookIdx - readIdx <= 10;
            Logger.i("PushProviderImpl", bookId + " push: " + needPush + " (r" + readIdx + "|p" + pushChapterBean.inBookIdx + ")");
            if (needPush) {
                pushList.add(pushChapterBean);
            }
        }
        return pushList;
    }

    /**
     * Returns at once, because pushChapterUpdates does its work asynchronously.
     */
    @Override
    public void onChapterUpdates(List<PushChapterUpdateBean> list) {
        pushChapterUpdates(list);
    }

    /**
     * Shows a URI push as a notification unless push is switched off (on by default) or the
     * message fails its own checkMessage. Only a message that is shown gets reported.
     */
    @Override
    public void onUriMessage(PushMessage.UriMessage message) {
        boolean acceptPush = PreferenceUtil.getBoolean("accept_push", true);
        if (!acceptPush || !message.checkMessage()) {
            return;
        }

        NotificationInfo info = NotificationInfo.fromUriMessage(message);
        NotificationHelper.getInstance().show(info);

        // report push
        StatTracker2.reportUriMessage(message.title, message.uri);
    }

    /**
     * Handles remote log collection. The message content is a command name: the four known
     * commands open the log socket, upload the LogPathProvider log path, do both, or close the
     * socket. Any other content is logged and ignored, and a null message or empty content returns
     * early.
     */
    @Override
    public void onWebLogMessage(PushMessage.UriMessage message) {
        if (message == null || TextUtils.isEmpty(message.content)) {
            return;
        }
        Log.d("PushProviderImpl", "webLog: received message = " + message.content);
        switch (message.content) {
            case "open_socket":
                WebLogHandler.getInstance().openLogSocket();
                break;
            case "upload_log":
                WebLogHandler.getInstance().uploadLog(LogPathProvider.getLogPath());
                break;
            case "open_socket_and_upload_log":
                WebLogHandler.getInstance().openLogSocketAndUploadLogFile(LogPathProvider.getLogPath());
                break;
            case "close_socket":
                WebLogHandler.getInstance().closeLogSocket();
                break;
        }
    }

    /**
     * Each of the three feedback callbacks forwards its payload unchanged to the matching
     * FeedbackManager method.
     */
    @Override
    public void onFeedbackMsg(FeedbackDetail.Msg msg) {
        FeedbackManager.getInstance().handleMsg(msg);
    }

    @Override
    public void onFeedbackList(FeedbackListBean message) {
        FeedbackManager.getInstance().handleFeedbackList(message);
    }

    @Override
    public void onFeedbackWithdraw(FeedbackWithdrawBean message) {
        FeedbackManager.getInstance().handleFeedbackWithdraw(message);
    }

    /**
     * Only the bean's openTime is passed on, to PerfTrace.
     */
    @Override
    public void onMemoryDump(MemoryDumpBean bean) {
        PerfTrace.recordOpenTime(bean.openTime);
    }

    /**
     * Maps a constant Single of true, whose value is ignored, into the filter so the filter runs
     * on the io scheduler. Notifications are then built and shown on the main thread. An exception
     * in either step ends the chain and goes to the DefaultObserver instead.
     */
    public void pushChapterUpdates(final List<PushChapterUpdateBean> list) {
        Single.just(true).map(new Function<Boolean, List<PushChapterUpdateBean>>() {
            @Override
            public List<PushChapterUpdateBean> apply(Boolean aBoolean) throws Exception {
                return filterChapterUpdates(list);
            }
        }).doOnSuccess(new Consumer<List<PushChapterUpdateBean>>() {
            @Override
            public void accept(List<PushChapterUpdateBean> pushChapterList) throws Exception {
                if (pushChapterList == null) {
                    return;
                }
                for (PushChapterUpdateBean pushChapterBean : pushChapterList) {
                    Intent intent = buildChapterIntent(pushChapterBean.bookId, pushChapterBean.chapterId);
                    // Every notification uses the chapter-update channel, whose id and name come
                    // from string resources, and carries the book id along with the pushed title
                    // and content.
                    String channelId = ResourceUtils.getString(R.string.zx_channel_chapter_update_id);
                    String channelName = ResourceUtils.getString(R.string.zx_channel_chapter_update_name);
                    NotificationInfo info = new NotificationInfo(intent, pushChapterBean.title, pushChapterBean.content, channelId,
                            channelName, pushChapterBean.bookId);
                    NotificationHelper.getInstance().show(info);
                    // report push
                    StatTracker2.reportUriMessage(pushChapterBean.title, intent.getData().toString());
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DefaultObserver());
    }


}
