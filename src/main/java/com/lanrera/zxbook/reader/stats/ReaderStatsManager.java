/*
 * Tracks how long a user reads and feeds three stores through ReadTimeDao. startReadTimer records
 * a start instant. stopReading then extends the user's single read_time row and queues a 20-second
 * main-thread timer; when the timer fires, or the release path runs, the session is sent as a
 * "reading_cycle" event and the row is deleted. The same stop adds the session length to today's
 * total_read_time row, also counting free online books separately, and deletes rows for other
 * days. Chapter history rows are saved and later uploaded as JSON, and deleted only after a
 * successful upload. Database work runs on the RxJava io scheduler, and methods that touch
 * dateFormat or the aggregate tables synchronize on this instance.
 */
package com.lanrera.zxbook.reader.stats;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.TimeUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReaderStatsManager {
    /**
     * The single instance is created when the class loads, so the DAO and the service are obtained
     * at that moment.
     */
    private static final ReaderStatsManager instance = new ReaderStatsManager();
    private static final String TAG = "ReaderStatsManager";
    /**
     * A value of 0 means no session is running. It is set by startReadTimer and cleared by
     * stopReading or resetReadStart, and the guards in processReadTime and stopReading rely on it.
     */
    private long readStartTime;
    /**
     * Produces eight-digit day keys that are compared as strings. SimpleDateFormat is not
     * thread-safe, so every use here is inside a method synchronized on this.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private ReadTimeDao readerStatsDao = AppDatabase.getInstance().getReadTimeDao();
    private ReaderStatsService readerStatsService = ApiServiceFactory.getInstance().create(ReaderStatsService.class);
    /**
     * Posts to the main looper, so the 20-second report timer fires there, and the report itself
     * hops to io. removeCallbacksAndMessages(null) clears every pending post on this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static ReaderStatsManager getInstance() {
        return instance;
    }

    private ReaderStatsManager() {

    }

    /**
     * Synchronized so that io-thread callers and the synchronized getters never share the
     * formatter concurrently.
     */
    private synchronized String formatDay(long time) {
        return dateFormat.format(new Date(time));
    }

    /**
     * With isRelease set, the stored session is reported immediately. Otherwise the row is
     * extended and the report is deferred for 20 seconds.
     */
    private void processReadTime(long uid, BookModel urlBook,long readStartTime, long readCloseTime, boolean isRelease) {
        if (isRelease) {
            //阅读时长计算结束，计算本次阅读时长（阅读时长缓存计时器）最后清除
            handler.removeCallbacksAndMessages(null);
            statsAndRemoveReadTime();
        } else {
            //阅读页退到后台，记录退出时间，设置阅读时长计算计时器（20s）
            if (readStartTime == 0L || urlBook == null || urlBook.getBookId() == 0L) {
                return;
            }

            updateSingleReadTime(uid, readStartTime, readCloseTime, urlBook.getBookId());
            // 20 * 1000L is 20 seconds in postDelayed's milliseconds. If reading resumes and stops
            // again in that window, updateSingleReadTime extends the same row first.
            handler.postDelayed(this::statsAndRemoveReadTime, 20 * 1000L);
        }
    }

    /**
     * Splits off the part after the day boundary returned by TimeUtil.getNextDayTime. For example,
     * with the boundary at 1000, a start of 900 and a close of 1200, only 1000 to 1200 (200) is
     * counted.
     */
    private void addTotalReadTime(long uid, BookModel urlBook, long readStartTime, long readCloseTime) {
        Logger.d(TAG, "addTotalReadTime() called with: uid = [" + uid + "], bookId = [" + urlBook.getBookId() + "], openTime = [" + readStartTime + "], closeTime = [" + readCloseTime + "]");
        //判断是否超过当天24点
        long nextDayTime = TimeUtil.getNextDayTime(readStartTime);
        if (readCloseTime > nextDayTime) {
            // The session counts as free time only when the model is an OnlineBook whose isFree()
            // is true. Any other BookModel adds only to the overall total.
            scheduleTotalReadTimeUpdate(uid, urlBook instanceof OnlineBook && ((OnlineBook) urlBook).isFree(), nextDayTime, readCloseTime);
        } else {
            scheduleTotalReadTimeUpdate(uid, urlBook instanceof OnlineBook && ((OnlineBook) urlBook).isFree(), readStartTime, readCloseTime);
        }
    }

    /**
     * Cancels all pending timers, then reports the stored row only if flushStaleReadTime finds it
     * older than 20 seconds relative to readStartTime.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        flushStaleReadTime();
    }

    private void flushStaleReadTime() {
        Single.just(Boolean.TRUE)
                .doOnSuccess(b -> {
                    // The uid comes from UserManager at execution time on the io thread, not from
                    // a parameter.
                    long uid = UserManager.getInstance().getUserId();
                    ReadTime readTime = readerStatsDao.findByUid(uid);
                    //如果readTime不为空并且读取时间差大于20s，清除该时间的数据库记录
                    if (readTime != null && readStartTime - readTime.endTime > 20 * 1000L) {
                        // This only queues another io task, which looks the row up again before
                        // reporting and deleting it.
                        statsAndRemoveReadTime();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Keeps one read_time row per uid. The first stop inserts it with id 0, so nullif lets the
     * table assign the key. Later stops move only endTime and bookId forward.
     */
    private void updateSingleReadTime(long uid, long openTime, long closeTime, long bookId) {
        Single.just(Boolean.TRUE)
                .doOnSuccess(b -> {
                    ReadTime oldReadTime = readerStatsDao.findByUid(uid);
                    if (oldReadTime == null) {
                        ReadTime readTime = new ReadTime();
                        readTime.uid = uid;
                        readTime.bookId = bookId;
                        readTime.day = formatDay(openTime);
                        readTime.startTime = openTime;
                        readTime.endTime = closeTime;
                        readerStatsDao.insertReadTime(readTime);
                        Logger.d(TAG, "updateSingleReadTime insert readTime : " + readTime);
                    } else {
                        // startTime and day keep their first-insert values, so the row spans from
                        // the first open to the latest close, even across different books.
                        oldReadTime.endTime = closeTime;
                        oldReadTime.bookId = bookId;
                        readerStatsDao.updateReadTime(oldReadTime);
                        Logger.d(TAG, "updateSingleReadTime update readTime : " + oldReadTime);
                    }
                    // The count is logged only; it does not affect the row.
                    Logger.d(TAG, "getAllReadTimeCount : " + readerStatsDao.count());
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Sends the stored session's book, start and end as a tracking event, then deletes the row, so
     * each row is reported at most once per lookup.
     */
    private void statsAndRemoveReadTime() {
        Single.just(Boolean.TRUE)
                .doOnSuccess(b -> {
                    long uid = UserManager.getInstance().getUserId();
                    ReadTime readTime = readerStatsDao.findByUid(uid);
                    if (readTime != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("book_id", String.valueOf(readTime.bookId));
                        map.put("read_start", String.valueOf(readTime.startTime));
                        map.put("read_end", String.valueOf(readTime.endTime));
                        StatTracker2.trackEvent("reading_cycle", "reader", map);
                        // The delete comes after trackEvent, so a throw from tracking leaves the
                        // row in place for a later attempt.
                        readerStatsDao.deleteReadTimes(readTime);
                        Logger.d(TAG, "statsAndRemove : " + readTime);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Builds the row with id 0, so the insert gets a new key, and saves it on io through the
     * synchronized saveReadHistory.
     */
    public void recordReadHistory(long uid, long bookId, long chapterId, long startTime, long endTime) {
        ReadHistory readHistory = new ReadHistory();
        readHistory.uid = uid;
        readHistory.bookId = bookId;
        readHistory.chapterId = chapterId;
        readHistory.startTime = startTime;
        readHistory.endTime = endTime;
        Single.just(readHistory)
                .doOnSuccess(new Consumer<ReadHistory>() {
                    @Override
                    public void accept(ReadHistory readHistory) throws Exception {
                        saveReadHistory(readHistory);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Runs the upload on io. The work is done in the synchronized uploadReadHistory, which blocks
     * while a save is in progress.
     */
    public void scheduleUploadReadHistory(long uid) {
        Single.just(Boolean.TRUE)
                .doOnSuccess(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        uploadReadHistory(uid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Shares the instance lock with uploadReadHistory, so no row can be inserted between the
     * upload's read and its delete.
     */
    private synchronized void saveReadHistory(ReadHistory readHistory) {
        readerStatsDao.insertHistory(readHistory);
    }

    /**
     * Reads every history row for the uid and posts them as one JSON body. On success it deletes
     * exactly those rows by id. An empty result, an empty JSON string or a failed upload leaves
     * the table untouched.
     */
    private synchronized void uploadReadHistory(long uid) {
        List<ReadHistory> histories = readerStatsDao.getHistoryByUid(uid);
        if (histories == null || histories.isEmpty()) {
            return;
        }

        String json = JsonUtil.toJson(histories);

        if (TextUtils.isEmpty(json)) {
            Logger.e(TAG, "uploadReadHistory: json is empty");
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // uploadReadDetail's result is checked in place on the io thread. Rows are removed only
        // when isSuccess() is true, so a failure keeps them for the next upload.
        if (readerStatsService.uploadReadDetail(body).isSuccess()) {
            readerStatsDao.deleteHistory(histories.toArray(new ReadHistory[0]));
        }
    }

    /**
     * 更改最新一天的总时间
     */
    private void scheduleTotalReadTimeUpdate(long uid, boolean isFreeTime, long openTime, long closeTime) {
        // A uid of -1 is skipped, so nothing is written for it.
        if (uid == -1) {
            return;
        }
        String openDate = formatDay(openTime);
        String nowDate = formatDay(TimeUtils.now());
        // Only time whose counted start falls on the current day is added. For a session that
        // crossed midnight, the start passed in is the boundary, which is today.
        if (!TextUtils.equals(nowDate, openDate)) {
            return;
        }

        // totalTime is the difference in the units of TimeUtils.now(). For example, an open of
        // 1000 and a close of 61000 adds 60000.
        final long totalTime = closeTime - openTime;

        Single.just(Boolean.TRUE)
                .doOnSuccess( new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        updateTotalReadTime(uid, totalTime, isFreeTime);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultObserver());
    }

    /**
     * Finds today's row in the uid's list by day key and adds to it, or inserts it. It then
     * deletes every other row in the list, leaving at most today's row for the uid.
     */
    private synchronized void updateTotalReadTime(long uid, long totalTime, boolean isFreeTime) {
        List<TotalReadTime> totalReadTimeList = readerStatsDao.getTotalByUid(uid);
        Logger.d(TAG, "updateTotalReadTime: uid = " + uid + ", totalTime = " + totalTime + ", list = " + totalReadTimeList);
        String nowDate = dateFormat.format(new Date(TimeUtils.now()));
        TotalReadTime todayTime = null;
        for (TotalReadTime time : totalReadTimeList) {
            if (TextUtils.equals(nowDate, time.day)) {
                todayTime = time;
                break;
            }
        }
        if (todayTime == null) {
            todayTime = new TotalReadTime();
            todayTime.uid = uid;
            todayTime.day = nowDate;//当前时间
            todayTime.totalTime = totalTime;
            if (isFreeTime) {
                // A new row's freeTotalTime stays at the entity's default unless the session is
                // free, in which case it equals totalTime.
                todayTime.freeTotalTime = totalTime;
            }
            readerStatsDao.insertTotalReadTime(todayTime);
        } else {
            todayTime.totalTime += totalTime;
            if (isFreeTime) {
                todayTime.freeTotalTime += totalTime;
            }
            readerStatsDao.updateTotalReadTime(todayTime);
            // todayTime is the same instance taken from the list, so remove finds it. The later
            // delete then spares today's row. In the insert branch, the whole list, which holds
            // only other days, is deleted.
            totalReadTimeList.remove(todayTime);
        }
        readerStatsDao.deleteTotalReadTimes(totalReadTimeList);
    }

    /**
     * Reads today's free total for the uid. It is blocking database work, and it returns 0 when
     * today has no row.
     */
    @WorkerThread
    public synchronized long getFreeTotalReadTime(long uid) {
        String now = dateFormat.format(new Date(TimeUtils.now()));
        TotalReadTime time = readerStatsDao.findTotalByUidAndDay(uid, now);
        return time == null ? 0 : time.freeTotalTime;
    }

    /**
     * Same lookup as getFreeTotalReadTime but returns totalTime, with 0 when there is no row for
     * today.
     */
    @WorkerThread
    public synchronized long getTotalReadTime(long uid) {
        String now = dateFormat.format(new Date(TimeUtils.now()));
        TotalReadTime time = readerStatsDao.findTotalByUidAndDay(uid, now);
        return time == null ? 0 : time.totalTime;
    }

    @WorkerThread
    public synchronized long getCurrentReadTime(long uid) {
        // Uses the read_time row for today with the latest endTime and returns endTime -
        // startTime, for example 61000 - 1000 = 60000. It returns 0 when there is none.
        String now = dateFormat.format(new Date(TimeUtils.now()));
        ReadTime readTime = readerStatsDao.findByUidAndDay(uid, now);
        return readTime == null ? 0 : readTime.endTime - readTime.startTime;
    }

    /**
     * 结束阅读时调用
     */
    public void stopReading(long uid, BookModel openModel, boolean isRelease) {
        // The close instant is taken once and shared by both the read_time row and the daily
        // total, so the two agree.
        long readCloseTime = TimeUtils.now();
        processReadTime(uid, openModel, readStartTime, readCloseTime, isRelease);
        // The daily total is only added under the same conditions that processReadTime checks on
        // its non-release path. readStartTime is cleared in both branches, so the next stop
        // without a startReadTimer records nothing.
        if (readStartTime != 0 && openModel != null && openModel.getBookId() != 0) {
            addTotalReadTime(uid, openModel, readStartTime, readCloseTime);
            readStartTime = 0;
        } else {
            readStartTime = 0;
        }
    }

    /**
     * 设置阅读起始时间
     */
    public void startReadTimer() {
        // Overwrites any earlier start, so calling this twice without a stop discards the first
        // session's start.
        readStartTime = TimeUtils.now();
    }

    /**
     * Clears the start without recording anything, so a following stopReading writes no row and
     * adds no total.
     */
    public void resetReadStart() {
        readStartTime = 0;
    }
}
