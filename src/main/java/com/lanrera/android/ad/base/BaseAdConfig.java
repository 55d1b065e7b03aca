package com.lanrera.android.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.List;

/**
 * The fields of every ad config; the subclasses name the format.
 */
public abstract class BaseAdConfig implements IAdConfig {
    private AdListener listener;
    private Activity activity;
    private PositionCode positionCode;
    private AdRuleConfig adRuleConfig;
    private List<String> slotIds;
    private ZxAdViewType adViewType;
    private EventBean eventBean;
    private boolean nightTheme;
    private boolean horizontal;
    private int adCount = 1;
    private int adRequestTimes;
    private int adViewWidth;
    private int adViewHeight;
    private int timeout = 3000;
    private int interval;
    private int expectWidth;
    private int expectHeight;
    private boolean showAdFreeBtn;
    private String adFreeTip;
    private ViewGroup container;

    @Override
    public AdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity != null ? activity : VelriZoSdk.getInstance().getContext();
    }

    /** The slot of the current attempt: slots are tried in turn, wrapping around. */
    @Override
    public String getAdSlotId() {
        return getAdSlotId(adRequestTimes);
    }

    @Override
    public String getAdSlotId(int index) {
        return VelriZoSdk.getInstance().getSlotId(slotIds, index);
    }

    @Override
    public void setSlotIds(List<String> slotIds) {
        this.slotIds = slotIds;
    }

    @Override
    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    @Override
    public AdGroup getAdGroup() {
        AdGroup group = adRuleConfig == null ? null : adRuleConfig.getAdGroup();
        return group == null ? AdGroup.DEFAULT : group;
    }

    @Override
    public PositionCode getPositionCode() {
        return positionCode;
    }

    public void setPositionCode(PositionCode positionCode) {
        this.positionCode = positionCode;
    }

    @Override
    public AdRuleConfig getAdRuleConfig() {
        return adRuleConfig;
    }

    @Override
    public void setAdRuleConfig(AdRuleConfig adRuleConfig) {
        this.adRuleConfig = adRuleConfig;
    }

    @Override
    public ZxAdViewType getAdViewType() {
        return adViewType;
    }

    @Override
    public void setAdViewType(ZxAdViewType adViewType) {
        this.adViewType = adViewType;
    }

    @Override
    public boolean isNightTheme() {
        return nightTheme;
    }

    @Override
    public void setTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
    }

    @Override
    public EventBean getEventBean() {
        return eventBean;
    }

    public void setEventBean(EventBean eventBean) {
        this.eventBean = eventBean;
    }

    @Override
    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public int getAdRequestTimes() {
        return adRequestTimes;
    }

    @Override
    public void setAdRequestTimes(int adRequestTimes) {
        this.adRequestTimes = adRequestTimes;
    }

    @Override
    public int getAdViewWidth() {
        return adViewWidth;
    }

    public void setAdViewWidth(int adViewWidth) {
        this.adViewWidth = adViewWidth;
    }

    @Override
    public int getAdViewHeight() {
        return adViewHeight;
    }

    public void setAdViewHeight(int adViewHeight) {
        this.adViewHeight = adViewHeight;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public int getExpectWidth() {
        return expectWidth;
    }

    public void setExpectWidth(int expectWidth) {
        this.expectWidth = expectWidth;
    }

    @Override
    public int getExpectHeight() {
        return expectHeight;
    }

    public void setExpectHeight(int expectHeight) {
        this.expectHeight = expectHeight;
    }

    public boolean isShowAdFreeBtn() {
        return showAdFreeBtn;
    }

    public void setShowAdFreeBtn(boolean showAdFreeBtn) {
        this.showAdFreeBtn = showAdFreeBtn;
    }

    public String getAdFreeTip() {
        return adFreeTip;
    }

    public void setAdFreeTip(String adFreeTip) {
        this.adFreeTip = adFreeTip;
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setAdContainer(ViewGroup container) {
        this.container = container;
    }
}
