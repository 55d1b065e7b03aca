/*
 * Sends analytics events and hand-made page start/end hits to the MAN analytics service, and keeps
 * the account it reports in step with the current user. The constructor sets the app channel,
 * initialises the SDK, turns off automatic page tracking and starts a background uid lookup. Page
 * calls work through a static currentPage and a list of pages that were ended automatically, so
 * overlapping starts still give one end hit per start hit. The userId and accountReported fields
 * are shared by the constructor, user-change callbacks and the asynchronous send path.
 */
package com.lanrera.zxbook.base.stat.ali;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.base.stat.StatTracker;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AliStatsTracker implements StatTracker, UserChangeListener {
    /**
     * Key and secret handed to the analytics init call in the constructor.
     */
    private static final String ALI_APP_KEY = "YOUR_ALI_APP_KEY";
    private static final String ALI_APP_SECRET = "YOUR_ALI_APP_SECRET";

    // pages that were stopped automatically because another page started
    private static LinkedList<String> pageStack = new LinkedList<>();
    /**
     * Page now open in the manual page tracking, or null when none is open; it is static, so every
     * instance of this tracker shares it.
     */
    private static String currentPage;
    /**
     * Uid last passed to updateUserAccount; it starts at 0, and userIdOf maps a null user to -1,
     * so a logout still counts as a change.
     */
    private long userId;
    /**
     * Stays false until the first account update; until then an application_start event goes
     * through sendEvent, which looks up the uid before sending.
     */
    private boolean accountReported = false;

    public AliStatsTracker(Application application) {
        // Removes any earlier registration of this instance before adding it again.
        UserManager.getInstance().removeUserChangeListener(this);
        UserManager.getInstance().addUserChangeListener(this);
        MANService aliyunService = MANServiceProvider.getService();
        String channel = ChannelUtil.getAppChannel(application);
        aliyunService.getMANAnalytics().setChannel(channel);
        Logger.d("AliStats", "appChannel: " + channel);
        Logger.d("AliStats", " appKey = " + ALI_APP_KEY);
        aliyunService.getMANAnalytics().init(application, application, ALI_APP_KEY,
                ALI_APP_SECRET);
        // Automatic page tracking is off because pages are reported by hand as pageStart and
        // pageEnd events from onPageStart and onPageStop.
        aliyunService.getMANAnalytics().turnOffAutoPageTrack();
        // Starts the background uid lookup unless an account update has already gone out.
        if (!accountReported) {
            syncUserId();
        }
    }

    @Override
    public void onEvent(String event, String page, Map<String, String> map) {
        // A null or empty event name is logged and the event is dropped.
        if (TextUtils.isEmpty(event)) {
            Logger.d("AliStats", "onEvent: event null");
            return;
        }
        // Before any account update, application_start takes the asynchronous path so the account
        // can be updated ahead of the hit; every other event, and application_start later on, is
        // sent at once on the calling thread.
        if (!accountReported && "application_start".equals(event)) {
            //launch
            sendEvent(event, page, map);
        } else {
            MANHitBuilders.MANCustomHitBuilder hitBuilder = new MANHitBuilders.MANCustomHitBuilder(event);
            hitBuilder.setEventPage(page);
            hitBuilder.setProperties(map);
            MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(
                    hitBuilder.build()
            );
        }
    }

    @Override
    public void onEventWithPage(String event, String page, Map<String, String> map) {
        onEvent(event, page, map);
    }

    @Override
    public void onEventValue(String event, String page, Map<String, String> map, int ms) {
        // The int is stored in the map as a string under "du", so a map passed in gains that key;
        // a null map is replaced by a new one. Example: ms 1500 adds "du" -> "1500".
        Map<String, String> safeMap = map;
        if (safeMap == null) {
            safeMap = new HashMap<>();
        }
        safeMap.put("du", String.valueOf(ms));
        onEvent(event, page, safeMap);
    }

    @Override
    public void onPageStart(String page) {
        if (page == null) {
            Logger.e("AliStats", "onPageStart: page is null");
            return;
        }
        // No page is open, so the new page simply becomes current.
        if (currentPage == null) {
            //first page start
            currentPage = page;
            sendPageStart(page);
        } else {
            // Another page is still open: it is ended first and kept in pageStack so that its own
            // later onPageStop sends nothing. Example: start A, then start B, sends pageEnd A and
            // pageStart B and leaves A in pageStack.
            Logger.i("AliStats", "onPageStart: auto stop page:" + currentPage);
            //the current page doesn't send stop and stop current first
            sendPageEnd(currentPage);
            pageStack.add(currentPage);
            sendPageStart(page);
            currentPage = page;
        }
    }

    @Override
    public void onPageStop(String page) {
        if (page == null) {
            Logger.e("AliStats", "onPageStop: page is null");
            return;
        }
        // An automatically ended page is taken off pageStack and sends nothing, which keeps to one
        // pageEnd per pageStart; remove drops only the first match, so a page that was ended
        // automatically twice needs two stops to clear.
        if (pageStack.remove(page)) {
            Logger.i("AliStats", "onPageStop: page has stoped! " + page);
            //the page has stoped before
        } else if (page.equals(currentPage)) {
            currentPage = null;
            sendPageEnd(page);
        } else {
            // A stop for a page that is neither open nor in pageStack is only logged.
            Logger.e("AliStats", "onPageStop: page only stop!");
        }
    }

    /**
     * Page hits are plain events named pageStart and pageEnd, sent through sendEvent, so each one
     * checks the uid first.
     */
    private void sendPageStart(String page) {
        sendEvent("pageStart", page, null);
    }

    private void sendPageEnd(String page) {
        sendEvent("pageEnd", page, null);
    }

    @Override
    public void onPageResume(Context context) {
        // Only an Activity can be passed to the page hit helper; any other Context is ignored.
        if (context instanceof Activity) {
            MANServiceProvider.getService().getMANPageHitHelper().pageAppear((Activity) context);
        }
    }

    @Override
    public void onPagePause(Context context) {
        if (context instanceof Activity) {
            MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear((Activity) context);
        }
    }

    @Override
    public void onUserChanged(@Nullable User user) {
        long uid = userIdOf(user);
        // An account update is sent only when the uid differs from the last one sent.
        if (userId != uid) {
            userId = uid;
            updateUserAccount();
        }
    }

    private long userIdOf(User user) {
        if (user == null) {
            return -1;
        }
        return user.id;
    }

    private void sendEvent(final String event, final String page, final Map<String, String> map) {
        // Reads the uid from UserManager on an io thread, then on the main thread updates the
        // account if the uid changed and sends the hit, so the account update always comes before
        // that hit. If the lookup fails, the error is only logged and no hit is sent.
        Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().getUid();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long uid) throws Exception {
                        if (userId != uid) {
                            userId = uid;
                            updateUserAccount();
                        }
                        //launch
                        MANHitBuilders.MANCustomHitBuilder hitBuilder = new MANHitBuilders.MANCustomHitBuilder(event);
                        hitBuilder.setEventPage(page);
                        hitBuilder.setProperties(map);
                        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(
                                hitBuilder.build()
                        );
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d("AliStats", "accept: " + throwable);
                    }
                });
    }

    private void syncUserId() {
        // Same io-thread lookup and main-thread comparison as sendEvent, without sending a hit.
        Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().getUid();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long uid) throws Exception {
                        if (userId != uid) {
                            userId = uid;
                            updateUserAccount();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d("AliStats", "accept: " + throwable);
                    }
                });
    }

    private void updateUserAccount() {
        MANService aliyunService = MANServiceProvider.getService();
        String udid = getDeviceId();
        Logger.d("AliStats", "updateUserAccount: uid = " + userId + " udid = " + udid);
        // Once this is set, later application_start events skip the uid lookup in onEvent.
        accountReported = true;
        // The uid is sent as a decimal string, which is "-1" after a logout seen by onUserChanged.
        aliyunService.getMANAnalytics().updateUserAccount(udid, String.valueOf(userId));
    }

    private String getDeviceId() {
        String guestId = DeviceUtils.getGuestDeviceId();
        // The guest device id is used when it is non-empty; otherwise the compat id read from the
        // app context is used.
        if (!TextUtils.isEmpty(guestId)) {
            return guestId;
        }
        return DeviceUtils.getCompatZxUdid(AppUtils.getContext());
    }
}
