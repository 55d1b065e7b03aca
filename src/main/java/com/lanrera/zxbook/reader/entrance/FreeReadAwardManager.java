/*
 * Tracks today's free-reading time and the award tier, and drives the reader's award entrance
 * through ReaderController. loadAward fetches the award on an IO thread while the reader is
 * visible. notifyState then turns the award and the elapsed reading time into entrance state 0–3;
 * in state 1 it arms a main-thread timer that later pushes state 2. Reading time is today's stored
 * total, loaded by startReadTracking, plus the time since dayStartMillis, and it is reset when the
 * local day changes. Every subscription shares one CompositeDisposable: it is cleared at each
 * load, which cancels any claim or read-time query still in flight, and it is disposed by release.
 */
package com.lanrera.zxbook.reader.entrance;

import android.os.Handler;
import android.os.Looper;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.TimeUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FreeReadAwardManager {
    private Handler handler;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Start of the current tracking span; 0 means reading is not being tracked. A day rollover
     * moves it to local midnight.
     */
    private long dayStartMillis;
    private ReaderController viewCallback;
    private boolean visible = false;
    private boolean canLoad;
    /**
     * Today's reading total as stored by ReaderStatsManager, replaced each time
     * startReadTracking's query returns.
     */
    private long savedReadMillis;
    ReadAwardBean award;

    public FreeReadAwardManager(ReaderController c) {
        viewCallback = c;
        // Lets a single load run at a time. The load sets it back to true when it succeeds or fails.
        canLoad = true;
    }

    /**
     * 设置是否在阅读状态下
     */
    public void setVisible(boolean value) {
        // Always goes through loadAward, which itself returns early while not visible.
        visible = value;
        loadAward();
    }

    /**
     * 刷新奖励信息
     */
    public void refresh() {
        // Loads the award, then restarts reading tracking from now.
        loadAward();
        // Must come after loadAward, because loadAward's disposables.clear() would otherwise
        // cancel the read-time query started here.
        startReadTracking(TimeUtils.now());
    }

    /**
     * 获取奖励信息并更新
     */
    private void loadAward() {
        if (!visible) {
            return;
        }
        if (!canLoad) {
            return;
        }
        // Cleared before the request starts; success or failure of this load re-enables
        // loading.
        canLoad = false;
        // Also cancels any pending receiveAward or startReadTracking subscription.
        disposables.clear();
        io.reactivex.disposables.Disposable disposable = Observable
                .just(true)
                .map(new Function<Boolean, ReadAwardBean>() {
                    @Override
                    public ReadAwardBean apply(Boolean aBoolean) throws Exception {
                        return ApiServiceFactory.getInstance().create(ReadAwardApi.class).getFreeReadAwardBean().getValue();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReadAwardBean>() {
                    @Override
                    public void accept(ReadAwardBean readAwardBean) throws Exception {
                        canLoad = true;
                        award = readAwardBean;
                        notifyState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i("FreeReadAwardManager", "updateFreeReadAward: ", throwable);
                        canLoad = true;
                        // On failure the previous award, possibly null, is pushed with state 0,
                        // which hides the entrance.
                        viewCallback.updateFreeReadAward(award, 0);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * 更新状态
     */
    private void notifyState() {
        if (award == null) {
            viewCallback.updateFreeReadAward(null, 0);
            return;
        }
        // States match FreeReadAwardView: 0 hidden, 1 timing, 2 claimable, 3 done for today.
        int state = 0;
        if (!award.hasTask()) {
            viewCallback.updateFreeReadAward(award, 0);
        } else {
            long readMillis = getTotalReadTime();
            int nextAwardMinutes = award.getNextAwardMinutes();
            if (award.isEnd()) {
                state = 3;
            }else {
                // Example: a 30-minute tier is 1,800,000 ms; with 1,200,000 ms read the timer is
                // set for 600,000 ms and the state is 1.
                long awardMillis = TimeUnit.MINUTES.toMillis(nextAwardMinutes);
                if (readMillis >= awardMillis) {
                    state = 2;
                } else {
                    startTimer(awardMillis - readMillis);
                    state = 1;
                }
            }
        }
        viewCallback.updateFreeReadAward(award, state);
    }

    private void startTimer(long millis) {
        Logger.d("FreeReadAwardManager", "startTimer: " + millis);
        // Cancelling first keeps at most one pending callback. A non-positive delay leaves no
        // timer.
        cancelTimer();
        if (millis <= 0) return;
        if (handler == null) {
            // On the main looper: its callback updates the entrance view.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pushes state 2 without re-checking the read time or the award.
                viewCallback.updateFreeReadAward(award, 2);
            }
        }, millis);
    }

    private void cancelTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 销毁
     */
    public void release() {
        // After dispose(), any later add() disposes its subscription at once, so loads and claims
        // no longer run once this has been called.
        disposables.dispose();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 获取当前阅读时间
     */
    public long getTotalReadTime() {
        // While not tracking (dayStartMillis is 0), only the stored total is returned.
        long totalReadTime = savedReadMillis;
        if (dayStartMillis != 0) {
            long readTime = 0;
            long currentMillis = TimeUtils.now();
            long newDay = toDayIndex(currentMillis);
            long old = toDayIndex(dayStartMillis);
            if (old != newDay) {
                // Local midnight of the new day: day index times 86,400,000 minus the zone offset.
                // For example, with a +8 h offset, index 20000 gives 1,728,000,000,000 −
                // 28,800,000.
                dayStartMillis = TimeUnit.DAYS.toMillis(newDay) - getTimeZoneOffset();
                savedReadMillis = 0;
                loadAward();
                readTime = currentMillis - dayStartMillis;
                Logger.d("FreeReadAwardManager", "getTotalReadTime: " + readTime + ", newDay!");
            } else
                readTime = currentMillis - dayStartMillis;
            // The stored total plus the time since the span start; after a rollover the stored
            // total is 0.
            totalReadTime = savedReadMillis + readTime;
        }
        return totalReadTime;
    }


    public void receiveAward() {
        io.reactivex.disposables.Disposable disposable = Observable
                .just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        ReadAwardApi api = ApiServiceFactory.getInstance().create(ReadAwardApi.class);
                        long totalReadTime = getTotalReadTime();
                        // Truncated: 1,799,999 ms is sent as 29 minutes.
                        long costMinutes = TimeUnit.MILLISECONDS.toMinutes(totalReadTime);
                        // The reported start time is the current time minus the total read time.
                        return api.receiveFreeReadAwar(award.taskTodayInfo.campaignId,
                                award.taskTodayInfo.taskId,
                                System.currentTimeMillis() - totalReadTime,
                                costMinutes).isSuccess();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            ToastUtil.showShort("领取失败");
                            return;
                        }
                        ToastUtil.showShort("领取成功");
                        // A successful claim re-enables loading and reloads the award.
                        canLoad = true;
                        loadAward();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showShort("领取失败");
                    }
                });
        disposables.add(disposable);
    }

    /**
     * 开始阅读计时
     */
    public void startReadTracking(long millis) {
        // Set before the query so that getTotalReadTime counts from this moment. Passing 0 stops
        // tracking, and the callback then cancels the timer.
        dayStartMillis = millis;
        disposables.add(Observable
                .just(true)
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean aBoolean) throws Exception {
                        return loadReadTime();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long readTime) throws Exception {
                savedReadMillis = readTime;
                if (dayStartMillis == 0) {
                    cancelTimer();
                    return;
                }
                // No award loaded (none today, or the load failed): nothing to time, as notifyState.
                if (!visible || award == null) return;
                int nextAwardMinutes = award.getNextAwardMinutes();
                // When all tiers are done, nextAwardMinutes is -1, giving -60,000 ms minus the
                // read time; startTimer ignores that because it is not positive.
                long remainMillis = TimeUnit.MINUTES.toMillis(nextAwardMinutes) - getTotalReadTime();
                startTimer(remainMillis);
            }
        }));
    }


    /**
     * 查询用户阅读时长
     */
    private long loadReadTime() {
        long userId = UserManager.getInstance().getUserId();
        long readTime = ReaderStatsManager.getInstance().getFreeTotalReadTime(userId);
        Logger.d("FreeReadAwardManager", "loadReadTime: " + readTime);
        return readTime;
    }

    /**
     * 毫秒数转换为天数
     */
    private long toDayIndex(long millis) {
        long time = getTimeZoneOffset();
        // Shifts to local time before dividing by one day. For example, 1,000 ms past UTC midnight
        // with a +8 h offset is still the same day index.
        return (millis + time) / TimeUnit.DAYS.toMillis(1);
    }

    /**
     * 获取时区毫秒数
     */
    private long getTimeZoneOffset() {
        // The raw offset excludes daylight-saving shifts.
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * 添加异步任务
     */
    private void addTask(io.reactivex.functions.Action action) {
        // Runs the action once on an IO thread. The subscription sits in disposables, so clearing
        // or releasing cancels it.
        disposables.add(Observable.empty().doOnComplete(action).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe());
    }

    public static boolean shouldShowGuide(){
        // True until markGuideShown stores false under the same key.
        return PreferenceUtil.getBoolean("free_read_award_detail_guide", true);
    }

    public static void markGuideShown(){
        PreferenceUtil.putBoolean("free_read_award_detail_guide", false);
    }
}
