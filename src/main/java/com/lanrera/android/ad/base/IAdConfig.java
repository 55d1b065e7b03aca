package com.lanrera.android.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;

import java.util.List;

/**
 * What one ad request asks for: where (position, rule config, slot ids), how (format, view type,
 * size, count) and who hears of it (listener).
 */
public interface IAdConfig {
    AdListener getListener();

    void setListener(AdListener listener);

    Activity getActivity();

    Context getContext();

    String getAdSlotId();

    String getAdSlotId(int index);

    void setSlotIds(List<String> slotIds);

    int getAdCount();

    AdGroup getAdGroup();

    PositionCode getPositionCode();

    AdRuleConfig getAdRuleConfig();

    void setAdRuleConfig(AdRuleConfig adRuleConfig);

    ZxAdViewType getAdViewType();

    void setAdViewType(ZxAdViewType type);

    boolean isNightTheme();

    void setTheme(boolean nightTheme);

    EventBean getEventBean();

    boolean isHorizontal();

    int getAdRequestTimes();

    void setAdRequestTimes(int times);

    int getAdViewWidth();

    int getAdViewHeight();

    int getTimeout();

    int getInterval();

    int getExpectWidth();

    int getExpectHeight();

    ViewGroup getContainer();

    AdFormat getType();
}
