/*
 * Holds the ordered candidate addresses for one cache key, the one most recently picked, and the
 * creation time and lifetime of that data. getAvailableIp picks the first healthy entry and
 * remembers it. isResponseSuccess then reports the response code to that same entry and, on
 * anything but success, moves it to the end so later picks prefer the others. toEntry and
 * fromEntry turn the object into a storage entry holding JSON and back, so health counters persist
 * between calls.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.text.TextUtils;

import com.meizu.statsapp.v3.gslb.logger.Logger;
import com.meizu.statsapp.v3.gslb.storage.IStorage;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainIpInfo {

    private long createDate;
    private long ttl;

    private LinkedList<IpInfo> ipInfos = new LinkedList<IpInfo>();
    /**
     * Set by getAvailableIp or restored from "ip_info"; isResponseSuccess reports to and reorders
     * only this entry.
     */
    private IpInfo currentIpInfo;
    private String cacheKey;

    private DomainIpInfo() {

    }

    DomainIpInfo(long createDate, long ttl) {
        this.createDate = createDate;
        this.ttl = ttl;
    }

    boolean addIpInfo(IpInfo info) {
        return ipInfos.add(info);
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getAvailableIp() {
        currentIpInfo = null;
        if (ipInfos.size() > 0) {
            for (IpInfo ipInfo : ipInfos) {
                // isAvailable is evaluated before the null check, so every unavailable entry has
                // its not-available count bumped, and may be re-enabled by the retry policy, on
                // each call, even after a pick has been made.
                if (ipInfo.isAvailable() && currentIpInfo == null) {
                    currentIpInfo = ipInfo;
                }
            }
        }
        return currentIpInfo == null? null : currentIpInfo.getIp();
    }

    public synchronized boolean isResponseSuccess(int code) {
        boolean result = true;
        ResponseAnalyzer.AnalyzeResult analyzeResult = ResponseAnalyzer.analyze(code);
        if (currentIpInfo != null) {
            currentIpInfo.handleResponseResult(analyzeResult);
        }
        if (analyzeResult != ResponseAnalyzer.AnalyzeResult.SUCCESS){
            result = false;
            if (currentIpInfo != null) {
                // The move happens only when currentIpInfo is the very object held in the list, as
                // set by getAvailableIp; IpInfo defines no equals, so a current entry restored
                // separately from "ip_info" is not found and nothing moves.
                if (ipInfos.remove(currentIpInfo)) {
                    ipInfos.addLast(currentIpInfo);
                }
            }
        }
        return result;
    }

    IStorage.Entry toEntry() {
        IStorage.Entry entry = null;
        JSONObject jsonObject = toJson();
        if (jsonObject != null) {
            String json = jsonObject.toString();
            if (!TextUtils.isEmpty(json)) {
                entry = new IStorage.Entry();
                entry.data = json.getBytes();
                entry.createDate = createDate;
                entry.lastModified = entry.createDate;
                // Stored as an absolute expiry: createDate 1000 and ttl 600 give entry.ttl 1600,
                // which fromEntry turns back into 600.
                entry.ttl = entry.createDate + ttl;
            }
        }
        return entry;
    }

    static DomainIpInfo fromEntry(IStorage.Entry entry) {
        DomainIpInfo domainIpInfo = null;
        if (entry.isExpired()) {
            Logger.i("cache is timeout: " + entry);
        } else {
            String json = new String(entry.data);
            domainIpInfo = DomainIpInfo.fromJson(json);
            if (domainIpInfo != null) {
                domainIpInfo.createDate = entry.createDate;
                domainIpInfo.ttl = entry.ttl - entry.createDate;
            }
        }
        return domainIpInfo;
    }

    private static DomainIpInfo fromJson(String json) {
        DomainIpInfo domainIpInfo = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                DomainIpInfo parsed = new DomainIpInfo();
                JSONArray jsonArray = jsonObject.optJSONArray("ip_infos");
                // A missing "ip_infos" array throws here and is caught below, so the whole parse
                // returns null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    IpInfo ipInfo = IpInfo.fromJson(jsonArray.optJSONObject(i));
                    parsed.ipInfos.add(ipInfo);
                }
                JSONObject object = jsonObject.optJSONObject("ip_info");
                parsed.currentIpInfo = IpInfo.fromJson(object);
                domainIpInfo = parsed;
            } catch (Exception e) {

            }
        }
        return domainIpInfo;
    }

    private JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (IpInfo ipInfo : ipInfos) {
                jsonArray.put(ipInfo.toJson());
            }
            json.put("ip_infos", jsonArray);
            // org.json drops a key put with null, so with no current pick "ip_info" is absent and
            // fromJson restores a null currentIpInfo.
            json.put("ip_info", currentIpInfo == null? null : currentIpInfo.toJson());
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
}
