/*
 * Asks the locate service for the IP addresses of a domain and turns its signed JSON reply into a
 * DomainIpInfo. getIpsByDomain builds parameters and device headers and runs them through the
 * injected IExecutor. It requires status 200, a non-empty "secrete" header and a non-empty body,
 * and verifies the body with Utility.verifySignature before parseResponse reads it. Each call
 * records host, code, elapsed time and any exception in a ServerUsage, which reports only
 * failures. On any failure the caller gets a DomainIpInfo with no IPs instead of null.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.statsapp.v3.gslb.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    private Application application;
    private IExecutor executor;
    private IUsage usage;

    ServerRequest(Application application, IExecutor executor, IUsage usage) {
        this.application = application;
        this.executor = executor;
        this.usage = usage;
    }

    DomainIpInfo getIpsByDomain(String domain, Map<String, String> extraData) {
        Logger.d("getIpsByDomain: domain = " + domain);
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", "2.0");
        String simCard = Utility.getNetworkName(application);
        if (simCard != null)
            params.put("sim_card_sp", simCard);
        params.put("name", domain);
        // Caller entries are added after the fixed keys, so a caller key such as "name" or
        // "version" overwrites them. Null keys or values are skipped.
        if (extraData != null && extraData.size() > 0) {
            for (String key : extraData.keySet()) {
                String value = extraData.get(key);
                if (key != null && value != null)
                    params.put(key, value);
            }
        }

        Map<String, String> headers = new HashMap<>();
        // Identifiers are cached in Utility after the first non-null lookup, and a null one is
        // left out of the headers.
        String imei = Utility.getDeviceId(application);
        if (imei != null)
            headers.put("X-IMEI", imei);
        String sn = Utility.getSerialNumber();
        if (sn != null)
            headers.put("X-SN", sn);
        headers.put("X-MAC", "");
        headers.put("X-SDK-VERSION", "1.0.7");

        DomainIpInfo domainIpInfo = null;
        // start is taken before execute, so request_time covers the network call, the signature
        // check and the parsing, and it is recorded on success and failure alike.
        ServerUsage u = new ServerUsage(application, usage);
        long start = SystemClock.elapsedRealtime();
        u.host(domain);
        try {
            IStringResponse response = executor.execute("https://gslb.example/interface/locate", params, headers);

            // A null response is logged as code -1 before it becomes an exception.
            u.code(response == null ? -1 : response.getCode());
            if (response == null) {
                throw new IOException("server response is null");
            }
            if (response.getCode() != 200) {
                throw new IOException("http code is not 200");
            }

            Logger.i("server response: " + response.getBody());
            // The signature comes in the "secrete" header and is checked against the body text,
            // which verifySignature trims.
            String sign = response.getHeader("secrete");
            if (TextUtils.isEmpty(sign)) {
                throw new IOException("server response without a sign");
            }

            String body = response.getBody();
            if (TextUtils.isEmpty(body)) {
                throw new IOException("server body is empty");
            }

            // rsa test body
            if (!Utility.verifySignature(body, sign,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFRh6o89BH2bel0G2Fq0BQXc8+QK9HA1M9fytmpjJKxb3MXpQuSdyWkZPfZJavVMURwY9yvc6WzdHO/5dnmh3zR9LVFaAV+R6i1dGWx4/nm2+qC67rP/cjNZ1oDVvdN4nivFtOdnH5cot7sS7laTz7h7t3dMUUrQ+/v+jQnBG1QwIDAQAB")) {
                throw new IOException("rsa check failed");
            }

            domainIpInfo = parseResponse(domain, body);
        } catch (Exception e) {
            // All failures land here, including JSON errors and a domain mismatch from
            // parseResponse. The stack trace becomes error_msg, which is what makes
            // ServerUsage.onLog send a report.
            String stack = Log.getStackTraceString(e);
            u.exception(stack);
            Logger.e(stack);
        }
        u.requestTime(SystemClock.elapsedRealtime() - start);
        u.onLog();
        // The fallback has no IPs and is stamped now with the configured minimum reload interval
        // as its lifetime.
        return domainIpInfo == null ? new DomainIpInfo(System.currentTimeMillis(),
                GlobalConfiguration.getInstance().getMinLoadIpInterval()) : domainIpInfo;
    }

    /**
     * Server code 110006 gives an entry with no IPs but with the reply's expiry. Any other code
     * must echo the requested name, ignoring case, and adds every "targets" ip and then every
     * "baks" ip in array order.
     */
    private DomainIpInfo parseResponse(String domain, String body) throws JSONException {
        DomainIpInfo domainIpInfo = null;

        JSONObject jo = new JSONObject(body);
        int serverCode = jo.getInt("code");
        if (serverCode == 110006) {
            JSONObject jov = jo.getJSONObject("value");
            long expire = jov.optLong("expire");
            // expire is given in minutes, and a missing or 0 value means 30 minutes. For example,
            // 5 becomes 300000 ms and 0 becomes 1800000 ms.
            expire = expire == 0 ? 30 * 60 * 1000 : expire * 60 * 1000;
            domainIpInfo = new DomainIpInfo(System.currentTimeMillis(), expire);
        } else {
            JSONObject jov = jo.getJSONObject("value");
            String serverOriginDomain = jov.getString("name");
            if (!domain.equalsIgnoreCase(serverOriginDomain)) {
                throw new JSONException("response domain is not matched");
            }
            long expire = jov.optLong("expire");
            expire = expire == 0 ? 30 * 60 * 1000 : expire * 60 * 1000;
            domainIpInfo = new DomainIpInfo(System.currentTimeMillis(), expire);
            if (jov.has("targets")) {
                JSONArray array = jov.getJSONArray("targets");
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    domainIpInfo.addIpInfo(new IpInfo(domain, obj.getString("ip")));
                }
            }
            if (jov.has("baks")) {
                JSONArray array = jov.getJSONArray("baks");
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    domainIpInfo.addIpInfo(new IpInfo(domain, obj.getString("ip")));
                }
            }
        }
        return domainIpInfo;
    }

    /*********************** Nested Class ***********************/

    public interface IExecutor {
        /**
         * The result may be null, which getIpsByDomain records as code -1 and treats as a failure.
         */
        IStringResponse execute(String url, Map<String, String> params, Map<String, String> headers) throws IOException;
    }

    public interface IStringResponse {
        int getCode();

        String getHeader(String name);

        String getBody();
    }
}
