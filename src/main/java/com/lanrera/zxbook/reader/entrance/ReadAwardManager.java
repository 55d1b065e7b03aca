/*
 * Tracks how long the user has read today and decides which entrance the reader shows: the reward
 * item once the next reward threshold is reached, otherwise the shop item. Award settings are
 * fetched on an io thread into the volatile awardBean, and today's read time is the server total
 * from ReaderStatsManager plus the local time since readStartTime. onResume starts timing and
 * loads data; any entrance click sets needLoad again so the next onResume refetches. Drawing,
 * touch and page changes go to ReaderEntranceHelper after the item is chosen, and per-book
 * preference keys stop the notify prompt from repeating a threshold within a day.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.TimeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReadAwardManager {
    private static final String TAG = "ReadAwardManager";
    /**
     * Holds every background subscription so onDestroy can cancel them together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private ReaderEntranceHelper entranceHelper = new ReaderEntranceHelper();
    private ReaderController readerDelegate;
    private Context context = AppUtils.getContext();
    /**
     * Wall-clock millis when local timing began; 0 means timing has not started, and then only
     * serverReadTime counts.
     */
    private long readStartTime;
    /**
     * Today's read time already stored for the user; written from io threads and reset to 0 at a
     * day rollover.
     */
    private long serverReadTime;
    /**
     * Gate for loadAwardData: true at construction and after any entrance jump, cleared when a
     * load starts.
     */
    private boolean needLoad;
    private long bookId;
    @Nullable
    private volatile ReadAwardBean awardBean;
    @Nullable
    private Disposable loadDisposable;
    /**
     * Last page passed to onPageChanged, so the shown event is reported once per new page rather
     * than once per call.
     */
    PageLayout currentPage;

    public ReadAwardManager(BaseReader reader) {
        readerDelegate = reader;
        needLoad = true;
    }

    public void onResume() {
        startReading(TimeUtils.currentTimeMillis());
        loadAwardData();
    }

    public void onDestroy() {
        disposables.dispose();
    }

    private void loadAwardData() {
        if (!needLoad) {
            return;
        }

        // CompositeDisposable.remove also disposes, so an unfinished earlier load is cancelled
        // before a new one starts.
        if (loadDisposable != null) {
            disposables.remove(loadDisposable);
        }
        // Cleared before the request so repeated onResume or rollover calls don't start duplicate
        // loads; the error handler does not restore it, so a failed load waits until needLoad is
        // set again.
        needLoad = false;
        Disposable d = Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(ReadAwardApi.class).getReadAwardBean())
                .doOnNext(bean -> {
                    ReadAwardBean value = bean.getValue();
                    if(value != null) {
                        // Parsed before the assignment below, so other threads reading the
                        // volatile field see a parsed bean.
                        value.parseConfig();
                    }
                    // A null value clears the award: hasAward becomes false and
                    // getNextAwardMinutes returns NONE_AWARD.
                    awardBean = value;

                    if (hasAward() && readerDelegate != null && readerDelegate.getBookInfo() != null) {
                        serverReadTime = getServerReadTime();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(bean -> {
                    Logger.v(TAG, "updateData: success!");
                }, throwable -> Logger.i(TAG, "updateData: ", throwable));
        loadDisposable = d;
        disposables.add(d);
    }

    /**
     * Result is serverReadTime plus now minus readStartTime, e.g. 600000 from the server and a
     * start five minutes ago give 900000 ms.
     */
    public long getTotalReadTime() {
        long delta = 0;
        if (readStartTime != 0) {
            long now = TimeUtils.currentTimeMillis();
            final long currentDay = toDayIndex(now);
            // Day rollover, e.g. started 23:50 and now 00:10: the start moves to local midnight,
            // server time is zeroed, award data is reloaded and 600000 ms is returned, so minutes
            // before midnight don't count.
            if (toDayIndex(readStartTime) != currentDay) {
                // currentDay days in millis is midnight in the offset-shifted frame; subtracting
                // the offset turns it back into epoch millis of local midnight.
                readStartTime = TimeUnit.DAYS.toMillis(currentDay) - getTimeZoneOffset();
                serverReadTime = 0;
                loadAwardData();
                long delta2 = now - readStartTime;
                Logger.d(TAG, "getTotalReadTime: " + delta2 + ", newDay!");
                return delta2;
            }

            delta = now - readStartTime;
        }

        long totalTime = serverReadTime + delta;
        Logger.d(TAG, "getTotalReadTime: " + totalTime);
        return totalTime;
    }

    public long getNextAwardMinutes() {
        // NONE_AWARD is the sentinel that isAwardReached and shouldShowNotify check before
        // converting minutes.
        return awardBean == null ? ReadAwardBean.NONE_AWARD : awardBean.getNextAwardMinutes();
    }
    public long getShownAwardMinutes() {
        return awardBean == null ? 0 : awardBean.getShownAwardMinutes();
    }

    public boolean hasAward() {
        return awardBean != null && (awardBean.getAwardItem() != null || awardBean.getShopItem() != null);
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    private long getBookId() {
        return bookId;
    }

    /**
     * Prefers the reward item when its threshold is reached and falls back to the shop item;
     * needLoad makes the next onResume refetch after the jump.
     */
    public void onMenuClick(Activity activity) {
        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item item = null;
        if (isAwardReached()) {
            item = awardBean.awardItem;
        }

        if (item == null) {
            item = awardBean.shopItem;
        }

        if (item == null) {
            return;
        }
        needLoad = true;
        item.jump(activity, "menu");
    }

    /** The text of the menu's score entrance: of the item onMenuClick jumps to. */
    @Nullable
    public String getScoreText() {
        if (awardBean == null) {
            return null;
        }
        ReadAwardBean.Item item = isAwardReached() ? awardBean.awardItem : null;
        if (item == null) {
            item = awardBean.shopItem;
        }
        return item == null ? null : item.text;
    }

    public void onNotifyClick(Activity activity) {
        // The click event is logged before the null check, so it is recorded even with no award
        // data; unlike onMenuClick there is no shop fallback.
        StatTracker2.onEvent("click_score_entrance_notify", "reader", getStatParams());
        if (awardBean == null) {
            return;
        }
        ReadAwardBean.Item item = null;
        if (isAwardReached()) {
            item = awardBean.awardItem;
        }

        if (item == null) {
            return;
        }
        needLoad = true;
        item.jump(activity, "notify");
    }

    /**
     * Example: a next award of 30 minutes is 1800000 ms, reached once today's total is at least
     * that; getTotalReadTime may also trigger the rollover reset.
     */
    private boolean isAwardReached() {
        final long nextAwardMinutes = getNextAwardMinutes();
        if(nextAwardMinutes == ReadAwardBean.NONE_AWARD) {
            return false;
        }

        long nextAwardTime = TimeUnit.MINUTES.toMillis(nextAwardMinutes);
        return getTotalReadTime() >= nextAwardTime;
    }

    @NonNull
    public HashMap<String, String> getStatParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("has_award", String.valueOf(isAwardReached()));
        return params;
    }

    public boolean shouldShowNotify() {
        if (!hasAward()) {
            return false;
        }

        // When the stored day differs from today, the stored threshold is removed, so an earlier
        // day's notification no longer blocks the prompt.
        long currentDay = getCurrentDay();
        final long todayFlag = PreferenceUtil.getLong(getTodayFlagKey());
        if (currentDay != todayFlag) {
            //new day, notify one time per day;
            PreferenceUtil.remove(getNotifyTimeKey());
        }

        long nextAwardTime = getNextAwardMinutes();
        long totalReadTime = getTotalReadTime();
        final long notifyTime = PreferenceUtil.getLong(getNotifyTimeKey());
        // Example: next 30, stored 20, read 31 minutes gives true; after recordNotifyTime(30) it
        // stays false until a later threshold above 30 is reached.
        boolean show = nextAwardTime != ReadAwardBean.NONE_AWARD && totalReadTime >= TimeUnit.MINUTES.toMillis(nextAwardTime) && nextAwardTime > notifyTime;
        Logger.i(TAG, "showNotify() returned: " + show + ", next: " + nextAwardTime + ", total: " + totalReadTime);
        return show;
    }

    public void recordNotifyTime(long minutes) {
        // Both keys include bookId, so setBookId must be called first or the values land under the
        // default id.
        PreferenceUtil.putLong(getTodayFlagKey(), getCurrentDay());
        PreferenceUtil.putLong(getNotifyTimeKey(), minutes);
    }

    public void drawEntrance(Bitmap bitmap, PageLayout pageLayout) {
        ReadAwardBean.Item item = null;
        boolean isShopItem = false;
        // With no bean the item stays null and the helper empties its touch area.
        if (awardBean != null) {
            isShopItem = !isAwardReached();
            item = isShopItem ? awardBean.getShopItem() : awardBean.getAwardItem();
        }
        entranceHelper.setItem(item, isShopItem);
        entranceHelper.drawEntrance(bitmap, pageLayout);
    }

    public void onPageChanged(boolean visibleToUser, PageLayout pageLayout) {
        // Pages are compared with equals; a null page is ignored and currentPage keeps its value.
        if (pageLayout != null && !pageLayout.equals(currentPage)) {
            currentPage = pageLayout;
            if (visibleToUser && hasAward()) {
                entranceHelper.onEntranceShown();
            }
        }
    }

    public boolean onTouch(Activity activity, int action, float x, float y) {
        boolean isOnEntrance = entranceHelper.onTouch(activity, action, x, y);
        // A touch inside the entrance means a jump may follow, so award data is reloaded on the
        // next onResume.
        if (isOnEntrance) {
            needLoad = true;
        }
        return isOnEntrance;
    }

    public void startReading(long startTime) {
        readStartTime = startTime;
        // The server total arrives asynchronously, so getTotalReadTime may briefly add the new
        // start time to the previous serverReadTime.
        runOnBackground(() -> serverReadTime = getServerReadTime());
    }

    private long getServerReadTime() {
        long userId = com.lanrera.zxbook.user.account.UserManager.getInstance().getUserId();
        return ReaderStatsManager.getInstance().getTotalReadTime(userId);
    }

    @NonNull
    private String getTodayFlagKey() {
        return getBookId() + "_today_flag";
    }

    @NonNull
    private String getNotifyTimeKey() {
        return getBookId() + "_notify_time";
    }

    private long getCurrentDay() {
        return toDayIndex(TimeUtils.currentTimeMillis());
    }

    // number of whole days since the epoch in the local time zone
    private long toDayIndex(long time) {
        // Shifts by the raw offset before dividing, e.g. with +8 hours a time of 20:00 UTC falls
        // on the next local day.
        return (time + getTimeZoneOffset()) / TimeUnit.DAYS.toMillis(1);
    }

    private long getTimeZoneOffset() {
        // getRawOffset excludes daylight saving, so day boundaries follow standard time.
        return TimeZone.getDefault().getRawOffset();
    }

    private void runOnBackground(Action action) {
        // Observable.empty completes at once, so the action runs on an io thread; adding it lets
        // onDestroy cancel it.
        disposables.add(Observable.empty()
                .doOnComplete(action)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe());
    }
}
