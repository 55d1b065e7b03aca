/*
 * Receives messages from the push SDK and turns them into system notifications for the reader app.
 * onMessage lets the update and campaign handlers claim a message first, then parses it as JSON
 * into a PushMessage and branches on its type: chapter updates for followed books, web links,
 * comment replies and praise, and direct replies, with the raw text shown when parsing fails. Each
 * branch that shows something calls showNotification, whose int argument is both the notification
 * id and the PendingIntent request code, so a repeated id replaces the earlier notification.
 * Static maps keep pending updated books and per-comment counters across receiver instances, and
 * saveNotifications and clearCommentNotification persist or reset them.
 */
package com.meizu.media.ebook.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.compaign.push.CompaignPushManager;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.PushMessage;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.update.PlatformImpl;
import com.meizu.update.component.MzUpdatePlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PushMessageReceiver extends MzPushMessageReceiver {
    /**
     * Preference key for the boot time recorded by saveNotifications; onMessage restores
     * SAVED_NOTIFICATION_LIST only when the current value of EBookUtils.getLastBootTime is at most
     * 1000 above it.
     */
    public static final String LAST_BOOT_TIME = "last_boot_time";
    /**
     * Preference key for the JSON of notificationBooks, written by saveNotifications and removed
     * by onMessage once it has been checked.
     */
    public static final String SAVED_NOTIFICATION_LIST = "saved_notification_list";
    /**
     * Intent actions that tell EBookActivity which kind of notification was tapped: id 2 uses
     * NOTIFICATION_BOOK_UPDATED and ids from 100000 up use NOTIFICATION_SHOW_MY_MESSAGE.
     */
    public static final String NOTIFICATION_BOOK_UPDATED = "book_updated";
    public static final String NOTIFICATION_SHOW_HTML5 = "show_html5";
    public static final String NOTIFICATION_SHOW_MY_MESSAGE = "my_message";
    public static final String SHOWED_HTML5_URL = "showed_html5_url";
    /**
     * Extra put on every content intent, with its own name as the value, marking an activity
     * launch as coming from a push notification.
     */
    public static final String PUSH_MASSAGE_FLAG = "ebook_push_flag";
    public static final String EXTRA_PUSH_TITLE = "push_title";
    public static final String EXTRA_ID = "id";

    /**
     * Last Context passed to onMessage, kept static so the background task and the later
     * showNotification calls can reach preferences and resources.
     */
    private static Context context;
    /**
     * Next id for a reply or praise notification; each new comment-and-suffix key takes one id and
     * the counter then moves up by one, going back to 100000 in clearCommentNotification.
     */
    private static int commentNotificationId = 100000;
    /**
     * Next id for a direct-reply notification (type 9); every such message takes a fresh id from
     * 200000 upward, so these notifications stack instead of replacing each other.
     */
    private static int messageNotificationId = 200000;

    /**
     * Filled in by InjectUtils.injects at the start of onMessage and showNotification; onMessage
     * and its background task read authorityManager and networkManager.
     */
    @Inject
    BookShelfManager bookShelfManager;
    @Inject
    NetworkManager networkManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    AuthorityManager authorityManager;

    /**
     * Books with a pending chapter update, keyed by book id as a string; LinkedHashMap keeps
     * first-insertion order for the notification text, and a later push for the same book replaces
     * the value without moving it.
     */
    private static Map<String, PushMessage.PushBook> notificationBooks = new LinkedHashMap<>();
    /**
     * Running reply counts (key suffix "7") and praise counts (key suffix "8") per comment id,
     * with notificationIds mapping each such key to its notification id, so repeated pushes about
     * one comment update a single notification.
     */
    private static Map<String, Integer> replyCounts = new HashMap<>();
    private static Map<String, Integer> praiseCounts = new HashMap<>();
    private static Map<String, Integer> notificationIds = new HashMap<>();
    /**
     * Guards the one-time restore of a saved book list for this receiver instance.
     */
    private boolean booksLoaded = false;
    private String notificationTitle = null;
    private StringBuilder notificationText = new StringBuilder();
    /**
     * URL from the last accepted type 2 or type 5 message; showNotification opens it only for id
     * 3.
     */
    private static String pushUrl;

    @Inject
    public PushMessageReceiver() {}

    /**
     * A non-empty registration id is handed to the update platform and to the campaign push
     * registration; the push-switch sync thread starts either way.
     */
    @Override
    public void onRegister(final Context context, String registerId) {
        if (!TextUtils.isEmpty(registerId)) {
            PlatformImpl.handlePushRegister(context);
        }

        if (!TextUtils.isEmpty(registerId)) {
            CompaignPushManager.registCompaignPushId(context, registerId);
        }

        LogUtils.d("onRegister");
        //将本地的推送开关状态同步到推送平台，只执行一次
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences preferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);

                // has_report_push_status defaults to false, so the first run sends the local
                // accept_push choice (default true) to the push platform; the flag is then written
                // true on every run.
                if(!preferences.getBoolean("has_report_push_status", false)) {

                    boolean accept_push = preferences.getBoolean("accept_push", true);
                    PushManager.switchPush(context, "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY" , PushManager.getPushId(context), 0, accept_push);
                    LogUtils.d("重设Push状态为:" +accept_push);
                }

                preferences.edit().putBoolean("has_report_push_status", true).commit();

            }
        });

        thread.setName("Check Push status thread");
        thread.start();
    }


    @Override
    public void onUnRegister(Context context, boolean success) {
        // Only the campaign push registration is told about unregistration; no local state changes
        // here.
        CompaignPushManager.unRegistCompaignPushId(context, success);
    }

    @Override
    public void onMessage(Context context, String message) {
        // The update and campaign handlers get first claim; a message either of them returns true
        // for is consumed and never parsed here.
        if(MzUpdatePlatform.handlePushMsg(context,message))
            return;

        if(CompaignPushManager.handlePushMessage(context,message))
            return;

        // Dependencies and the static context are set before any branch, because the background
        // task and showNotification read them.
        InjectUtils.injects(context,this);
        PushMessageReceiver.context = context;

        LogUtils.i("PushMessageReceiver:onMessage:" + message);

        SharedPreferences preferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);

        PushMessage pushMessage = null;
        // A JsonSyntaxException leaves pushMessage null, which sends the raw text to the fallback
        // notification at the end.
        try {
            pushMessage = EBookUtils.getIdentityGson().fromJson(message, PushMessage.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if(pushMessage != null) {
            // Type 1 is a chapter update for one or more books; a message without a books list is
            // ignored.
            if(pushMessage.type == 1) {
                if(pushMessage.books == null)
                    return;
                // The saved list is restored at most once per instance, and only while no books
                // are pending, so putAll never overwrites entries already in memory.
                if(!booksLoaded && notificationBooks.size() == 0) {
                    long lastBootTime = EBookUtils.getLastBootTime();
                    if(lastBootTime != 0) {
                        // Example: a saved boot time of 5000 and a current one of 5400 differ by
                        // 400, within 1000, so the list is restored; a missing value reads as 0,
                        // so any current boot time above 1000 skips the restore.
                        if(lastBootTime - preferences.getLong(LAST_BOOT_TIME, 0) <= 1000) {
                            String notificationList = preferences.getString(SAVED_NOTIFICATION_LIST, null);
                            if(notificationList != null) {
                                Map<String, PushMessage.PushBook> books = EBookUtils.getIdentityGson().fromJson(notificationList,
                                        new TypeToken<Map<String, PushMessage.PushBook>>(){}.getType());
                                if(books != null)
                                    notificationBooks.putAll(books);
                            }
                        }
                        // The stored values are cleared whether or not they were restored, so a
                        // saved list is checked at most once.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(LAST_BOOT_TIME, 0);
                        editor.remove(SAVED_NOTIFICATION_LIST);
                        editor.apply();
                    }
                    booksLoaded = true;
                }
                // Only books in the user's accepted list are kept, and a book whose latest reading
                // record already sits on the pushed chapter is dropped as already read.
                long userId = authorityManager.getUidLongSync();
                LogUtils.d("userId = "+userId);
                List<Long> bookIds = EBookUtils.getAcceptedBookIdList(context, userId);
                for(PushMessage.PushBook book : pushMessage.books) {
                    if(bookIds.contains(book.id)) {
                        //已经读到推送的章节则不再通知
                        ReadingRecord readingRecord = ReadingRecord.loadLatest(book.id, String.valueOf(userId));
                        if(readingRecord != null && readingRecord.currentChapterId == book.chapterId) {
                            LogUtils.e("Received old Message:" + book.name + " chapter:" + book.chapterName + " " + book.chapterId);
                            continue;
                        }
                        notificationBooks.put(String.valueOf(book.id), book);
                    }
                }
                if(notificationBooks != null) {
                    // show_updated_book is set for each type 1 message with a books list, whether
                    // or not any book was kept.
                    preferences.edit().putBoolean("show_updated_book", true).apply();
                    // Several books give a title with the count and a text listing each named book
                    // in 《》, and one book gives its name and chapter name; for example, two
                    // pending books A and B give a count of 2 and the text 《A》《B》.
                    if(notificationBooks.size() > 1) {
                        notificationTitle = String.format(context.getString(R.string.books_updated), notificationBooks.size());
                        for ( Map.Entry<String, PushMessage.PushBook> entry : notificationBooks.entrySet()) {
                            PushMessage.PushBook book = entry.getValue();
                            if(!TextUtils.isEmpty(book.name)) {
                                notificationText.append("《");
                                notificationText.append(book.name);
                                notificationText.append("》");
                            }
                        }
                    } else if(notificationBooks.size() == 1) {
                        notificationTitle = context.getString(R.string.book_updated);
                        for ( Map.Entry<String, PushMessage.PushBook> entry : notificationBooks.entrySet()) {
                            PushMessage.PushBook book = entry.getValue();
                            notificationText.append("《");
                            notificationText.append(book.name);
                            notificationText.append("》");
                            notificationText.append(book.chapterName);
                        }
                    }
                    // The fixed id 2 means each new update replaces the previous book-update
                    // notification, which lists all pending books, not only those in this message.
                    if(notificationBooks.size() > 0) {
                        Log.i("MzPushMessageReceiver", "showNotification : " + notificationTitle + " msg:" + notificationText);
                        showNotification(notificationTitle, notificationText.toString(), 2, pushMessage.task_id, PushMessageReceiver.context);
                    }
                    // The background task walks every book in the message, including books that
                    // the accepted-list filter above did not keep.
                    final List<PushMessage.PushBook> books = pushMessage.books;
                    //记录有更新的书，并更新保存的BookshelfRecord
                    new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... params) {
                            // When the network type is NONE or UNKNOWN, the task changes nothing.
                            if(networkManager != null && networkManager.getNetworkType() != NetworkManager.NetworkType.NONE && networkManager.getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {
                                if(books != null && books.size() > 0) {
                                    SharedPreferences.Editor sharedPreferencesEditor = PushMessageReceiver.context.getSharedPreferences("update_book_list", Context.MODE_PRIVATE).edit();
                                    for(PushMessage.PushBook book : books) {
                                        boolean currentChapterLatest = false;
                                        ReadingRecord readingRecord = ReadingRecord.loadLatest(book.id, authorityManager.getUid());
                                        if(readingRecord != null && readingRecord.currentChapterId == book.chapterId) {
                                            currentChapterLatest = true;
                                        }
                                        if(!currentChapterLatest) {
                                            BookshelfRecord bookshelfRecord = BookshelfRecord.loadUserMZBook(book.id, authorityManager.getUid());
                                            if(bookshelfRecord != null) {
                                                // A book not yet read to the pushed chapter gets
                                                // newestChapter set to 5 on the user's bookshelf
                                                // record, and its url is saved under its id in
                                                // update_book_list.
                                                bookshelfRecord.newestChapter = 5;
                                                bookshelfRecord.save();
                                            }
                                            sharedPreferencesEditor.putString(String.valueOf(book.id), book.url);
                                        }
                                    }
                                    // commit writes synchronously, here on the background thread.
                                    sharedPreferencesEditor.commit();
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void voids) {
                            onSyncDone(voids);
                        }

                        protected void onSyncDone(Void voids) {

                        }

                    }.execute(pushMessage.task_id);
                }
            } else if(pushMessage.type == 2 && !TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && !TextUtils.isEmpty(pushMessage.ext)) {
                // Type 2 needs a title, content and ext, and shows only while accept_push is on;
                // the ext goes to pushUrl and notification id 3 opens it with ACTION_VIEW.
                if(preferences.getBoolean("accept_push", true)) {
                    pushUrl = pushMessage.ext;
                    Log.i("MzPushMessageReceiver", "showNotification : " + pushMessage.title + " msg:" + pushMessage.content + " url:" + pushUrl);
                    showNotification(pushMessage.title, pushMessage.content, 3, pushMessage.task_id, context);
                }
            } else if(pushMessage.type == 5 && !TextUtils.isEmpty(pushMessage.title) && !TextUtils.isEmpty(pushMessage.content) && !TextUtils.isEmpty(pushMessage.ext)) {
                if(preferences.getBoolean("accept_push", true)) {
                    pushUrl = pushMessage.ext;
                    Log.i("MzPushMessageReceiver", "showNotification : " + pushMessage.title + " msg:" + pushMessage.content + " url:" + pushUrl);
                    // Type 5 uses id 5, for which showNotification sets no action, so tapping
                    // opens EBookActivity; an ext of "redPaper" is skipped once has_get_red_paper
                    // is true.
                    if(!pushMessage.ext.equals("redPaper") || !preferences.getBoolean("has_get_red_paper", false))
                        showNotification(pushMessage.title, pushMessage.content, 5, pushMessage.task_id, context);
                }
            } else if(pushMessage.type == 7 && pushMessage.content != null) {
                // Reply, praise and direct-reply notifications all depend on
                // praise_comment_remind, which defaults to true.
                if(preferences.getBoolean("praise_comment_remind", true)) {
                    PushMessage.CommentMessage commentMessage = EBookUtils.getUnderscoreGson().fromJson(pushMessage.content, PushMessage.CommentMessage.class);
                    if(commentMessage != null) {
                        //通过评论和回复的id做一个标识,每一条评论只显示一个通知，通知显示未读回复
                        Integer replyCount = replyCounts.get(String.valueOf(commentMessage.commentId) + "7");
                        // Counts add up until clearCommentNotification: pushes with counts 2 and
                        // then 3 for one comment give a title with 5 replies.
                        if(replyCount != null) {
                            replyCount += commentMessage.count;
                        } else {
                            replyCount = commentMessage.count;
                        }
                        StatsUtils.receiveCommentMessageOffline(commentMessage.type == 1 ? 1 : 2);
                        replyCounts.put(String.valueOf(commentMessage.commentId) + "7", replyCount);

                        StringBuilder titleBuilder = new StringBuilder();
                        titleBuilder.append("我的");
                        if(commentMessage.type == 1) {
                            titleBuilder.append("书评");
                        } else {
                            titleBuilder.append("感想");
                        }
                        titleBuilder.append("收到了 ");
                        titleBuilder.append(replyCount);
                        titleBuilder.append(" 个回复");
                        notificationTitle = titleBuilder.toString();

                        // The first push for a comment takes commentNotificationId (100000 at
                        // start) and moves the counter up; later pushes reuse that id, so the same
                        // notification is updated.
                        Integer notificationId = notificationIds.get(String.valueOf(commentMessage.commentId) + "7");
                        if(notificationId == null) {
                            notificationId = commentNotificationId;
                            notificationIds.put(String.valueOf(commentMessage.commentId) + "7", notificationId);
                            commentNotificationId++;
                        }
                        showNotification(notificationTitle, commentMessage.content, notificationId, pushMessage.task_id, context);
                    }
                }
            } else if(pushMessage.type == 8 && pushMessage.content!= null) {
                if(preferences.getBoolean("praise_comment_remind", true)) {
                    PushMessage.CommentMessage commentMessage = EBookUtils.getUnderscoreGson().fromJson(pushMessage.content, PushMessage.CommentMessage.class);
                    if(commentMessage == null)
                        return;
                    // Praise uses the suffix "8", so replies and praise on one comment keep
                    // separate counts, separate ids and separate notifications.
                    Integer praiseCount = praiseCounts.get(String.valueOf(commentMessage.commentId) + "8");
                    if(praiseCount != null) {
                        praiseCount += commentMessage.count;
                    } else {
                        praiseCount = commentMessage.count;
                    }
                    StatsUtils.receiveCommentMessageOffline(commentMessage.type == 1 ? 5 : 6);
                    praiseCounts.put(String.valueOf(commentMessage.commentId) + "8", praiseCount);

                    StringBuilder titleBuilder = new StringBuilder();
                    titleBuilder.append("我的");
                    if(commentMessage.type == 1) {
                        titleBuilder.append("书评");
                    } else {
                        titleBuilder.append("感想");
                    }
                    titleBuilder.append("收到了 ");
                    titleBuilder.append(praiseCount);
                    titleBuilder.append(" 个赞");
                    notificationTitle = titleBuilder.toString();

                    Integer notificationId = notificationIds.get(String.valueOf(commentMessage.commentId) + "8");
                    if(notificationId == null) {
                        notificationId = commentNotificationId;
                        notificationIds.put(String.valueOf(commentMessage.commentId) + "8", notificationId);
                        commentNotificationId++;
                    }
                    // The body is the original comment text, not the content of the push.
                    showNotification(notificationTitle, commentMessage.originalCommentContent, notificationId, pushMessage.task_id, context);
                }
            } else if(pushMessage.type == 9 && pushMessage.content != null) {
                if(preferences.getBoolean("praise_comment_remind", true)) {
                    PushMessage.CommentMessage commentMessage = EBookUtils.getUnderscoreGson().fromJson(pushMessage.content, PushMessage.CommentMessage.class);
                    if(commentMessage != null) {
                        // The title names the replying user through a format string resource.
                        notificationTitle = context.getString(R.string.message_reply_title, commentMessage.userName);
                        StatsUtils.receiveCommentMessageOffline(commentMessage.type == 1 ? 3 : 4);
                        showNotification(notificationTitle ,commentMessage.content, messageNotificationId, pushMessage.task_id, context);
                        messageNotificationId++;
                    }
                }
            }
        } else {
            //无法解析的消息直接显示
            if(preferences.getBoolean("accept_push", true)) {
                // Unparseable text is shown as-is under the app name with id 1 and task id "-1";
                // no branch in showNotification matches id 1, so tapping opens EBookActivity
                // without an action.
                showNotification(context.getString(R.string.app_name), message, 1, "-1", context);
            }
        }
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        // Sets the status-bar icon on notifications built by the push SDK; showNotification sets
        // the same icon on its own notifications.
        builder.setmStatusbarIcon(R.drawable.mz_push_notification_small_icon);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        LogUtils.i("" + pushSwitchStatus.toString());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtils.i("" + registerStatus.toString());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogUtils.i("" + unRegisterStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogUtils.i("" + subTagsStatus.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtils.i("" + subAliasStatus.toString());
    }

    /**
     * Builds and posts a notification whose int type is the notification id: 2 is a book update, 3
     * a web link, 100000 and above a comment or reply message, and any other value a plain app
     * launch.
     */
    public void showNotification(String title, String message, int type, String taskId, Context context) {
        LogUtils.i("showNotification:" + title + ":" + message);
        InjectUtils.injects(context, PushMessageReceiver.this);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.mz_push_notification_small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        // The default target is EBookActivity; id 3 replaces it with a view intent on pushUrl.
        Intent intent = new Intent(context, EBookActivity.class);
        intent.putExtra(PUSH_MASSAGE_FLAG, PUSH_MASSAGE_FLAG);

        if(type == 2) {
            intent.setAction(NOTIFICATION_BOOK_UPDATED);
            // The extra holds the ids of every pending book in notificationBooks.
            HashSet updatedBooks = new HashSet<>();
            for ( Map.Entry<String, PushMessage.PushBook> entry : notificationBooks.entrySet()) {
                PushMessage.PushBook book = entry.getValue();
                updatedBooks.add(book.id);
            }
            intent.putExtra("updated_books", updatedBooks);
            StatsUtils.showPushMessageOffline(2, taskId, message, title);

            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("has_update_books", true).apply();
            }
        } else if(type == 3) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pushUrl));
            intent.putExtra(PUSH_MASSAGE_FLAG, PUSH_MASSAGE_FLAG);
            StatsUtils.showPushMessageOffline(3, taskId, message, title);
        } else if(type >= 100000) {
            intent.setAction(NOTIFICATION_SHOW_MY_MESSAGE);
            StatsUtils.showPushMessageOffline(1, taskId, message, title);
        }

        // Intent.EXTRA_TITLE carries the message body, while EXTRA_PUSH_TITLE carries the title.
        intent.putExtra(Intent.EXTRA_TITLE, message);
        intent.putExtra(EXTRA_PUSH_TITLE, title);
        intent.putExtra(EXTRA_ID, taskId);
        intent.putExtra("_src_app_sdk_", "notify");
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT gives it the extras of the latest notification with that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Only book-update notifications report their dismissal, by broadcasting to
        // NotificationBroadcastReceiver; FLAG_CANCEL_CURRENT replaces any earlier delete intent
        // with request code 0.
        if(type == 2) {
            Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);
            deleteIntent.setAction("com.meizu.media.ebook.notification_removed");
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDeleteIntent(pendingDeleteIntent);
        }

        // Posting with an id that is already shown replaces that notification.
        manager.notify(type, builder.build());
    }

    /**
     * Drops all pending updated books, so the next update notification lists only books from later
     * messages.
     */
    public static void clearNotificationBooks() {
        notificationBooks.clear();
    }

    /**
     * Cancels each reply and praise notification by its stored id and each direct-reply id from
     * 200000 up to the counter, then empties the maps and resets both counters; a null context
     * does nothing, counters included.
     */
    public static void clearCommentNotification(Context context) {
        if(context != null) {
            Iterator entries = notificationIds.entrySet().iterator();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            while(entries.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) entries.next();
                Integer id = entry.getValue();
                if(id != null) {
                    manager.cancel(id);
                }
            }
            // Example: after three type 9 messages the counter is 200003, so ids 200000 to 200002
            // are cancelled.
            if(messageNotificationId > 200000) {
                for (int i = 200000; i < messageNotificationId; i++) {
                    manager.cancel(i);
                }
            }
            replyCounts.clear();
            praiseCounts.clear();
            notificationIds.clear();
            commentNotificationId = 100000;
            messageNotificationId = 200000;
        }
    }

    /**
     * Stores the pending book map with the current boot time, so a later onMessage can restore it
     * while the boot time stays within 1000 of this value.
     */
    public static void saveNotifications(Context context) {
        if(notificationBooks != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(LAST_BOOT_TIME, EBookUtils.getLastBootTime());
            editor.putString(SAVED_NOTIFICATION_LIST, EBookUtils.getIdentityGson().toJson(notificationBooks));
            editor.apply();
        }
    }
}
