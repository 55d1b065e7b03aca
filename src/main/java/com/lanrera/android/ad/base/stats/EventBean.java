/*
 * Collects the fields of one ad event and, in onEvent, flattens them with any extra info and
 * per-call properties into a string map that goes to the SDK's stats reporter with the event id
 * and page name. The Builder fills the page, source, stage, strategy, exposure counts and extra
 * info. The slot, channel, request, timing, material and provider fields have no builder setter
 * and are public fields set directly. onEvent builds a fresh map on every call and does not change
 * the bean, so one bean can send several events.
 */
package com.lanrera.android.ad.base.stats;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdGroup;

import java.util.HashMap;
import java.util.Map;

@Keep
public class EventBean {
    public int adStage;
    public long adStrategyId;
    public HashMap<String, String> mExtraInfo;
    public String mPageName;
    public String mAdSlot;
    public String mAdSlotId;
    public String mAdChannel;

    public String mSource;
    public String adRequestId;
    public long adSdkRequestTime;
    public long adSdkResponseTime;
    public String adMaterialType;
    public String mAdId;
    public String mApiProviderCode;
    public String mApiProviderId;

    /**
     * Defaults to one requested ad and zero successes, so a bean that never sets them reports "1"
     * and "0".
     */
    public int mRequestAdCount = 1;
    public int mRequestSuccessAdCount = 0;
    public int adStageHasExposed;
    public int adStageTotalExposed;
    public AdCode mAdCode;
    public AdGroup mAdGroup;

    public EventBean() {
    }

    /**
     * Copies the builder's seven fields. The extraInfo map is shared, not copied, so once the
     * builder has created it, later putExtraInfo calls on that builder also show up in this bean.
     */
    private EventBean(Builder builder) {
        mPageName = builder.pageName;
        mSource = builder.source;
        adStage = builder.stage;
        adStrategyId = builder.strategyId;
        adStageHasExposed = builder.stageHasExposed;
        adStageTotalExposed = builder.stageTotalExposed;
        mExtraInfo = builder.extraInfo;
    }

    /**
     * Merges in this order: extra info, then props, then the fixed keys. On a clash a per-call
     * prop beats extra info, and the fixed fields beat both, even when their value is null.
     */
    public void onEvent(Map<String, String> props, String eventId) {
        Map<String, String> map = new HashMap<>();
        if (mExtraInfo != null) {
            map.putAll(mExtraInfo);
        }
        if (props != null) {
            map.putAll(props);
        }

        map.put("page_name", mPageName);
        map.put("ad_channel", mAdChannel);
        map.put("ad_slot", mAdSlot);
        map.put("ad_slot_id", mAdSlotId);
        map.put("ad_request_count", String.valueOf(mRequestAdCount));
        map.put("ad_request_success_count", String.valueOf(mRequestSuccessAdCount));
        map.put("source", mSource);
        map.put("ad_resource_id", mAdId);
        map.put("ad_api_provider_code", mApiProviderCode);
        map.put("ad_api_provider_id", mApiProviderId);
        map.put("ad_request_id", adRequestId);
        map.put("ad_stage", String.valueOf(adStage));
        map.put("ad_strategy_id", String.valueOf(adStrategyId));
        // Sends the difference of the two stored SDK times. For example, request 1000 and response
        // 1350 give "350", in whatever unit callers stored.
        map.put("ad_response_time", String.valueOf(adSdkResponseTime - adSdkRequestTime));
        map.put("ad_material_type", adMaterialType);
        // The stored count is sent plus one, so a builder value of 2 is reported as "3". The total
        // count goes out unchanged.
        map.put("ad_stage_has_exposed", String.valueOf(adStageHasExposed + 1));
        map.put("ad_stage_total_exposed", String.valueOf(adStageTotalExposed));

        // The page name is passed separately as well as inside the map under "page_name".
        VelriZoSdk.getInstance().getStats().onAdEvent(eventId, mPageName, map);
    }

    public static class Builder {
        String pageName;
        String source;
        int stage;
        long strategyId;
        int stageHasExposed;
        int stageTotalExposed;
        HashMap<String, String> extraInfo;

        public Builder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setStage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder setStrategyId(long strategyId) {
            this.strategyId = strategyId;
            return this;
        }

        public Builder setStageHasExposed(int stageHasExposed) {
            this.stageHasExposed = stageHasExposed;
            return this;
        }

        public Builder setStageTotalExposed(int stageTotalExposed) {
            this.stageTotalExposed = stageTotalExposed;
            return this;
        }

        /**
         * Creates the map lazily, so a builder with no extra info leaves mExtraInfo null, which
         * onEvent skips. A repeated key keeps its latest value.
         */
        public Builder putExtraInfo(String key, String value) {
            if (extraInfo == null) {
                extraInfo = new HashMap<>();
            }
            extraInfo.put(key, value);
            return this;
        }

        public EventBean build() {
            return new EventBean(this);
        }

    }

}
