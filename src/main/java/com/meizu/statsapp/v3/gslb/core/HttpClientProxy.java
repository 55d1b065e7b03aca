/*
 * Sends a request through an IHttpClient, first to a cached address for the URL's host and then,
 * if needed, to the original domain URL. The steps run in a fixed order, convert, getAvailableIp,
 * the address request, then onResponse, because onResponse judges the address getAvailableIp
 * picked. The domain request runs when the host is already a literal address, no cached object
 * exists, or onResponse reports anything but success. A ServiceUsage records URLs, codes,
 * exceptions, a DNS lookup and elapsed time, and is flushed in finally even when an exception
 * escapes.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.statsapp.v3.gslb.logger.Logger;

import java.io.IOException;
import java.util.Map;

public class HttpClientProxy<RESPONSE> {

    private GslbManager gslbManager;
    private IHttpClient<RESPONSE> httpClient;
    /**
     * Its result only goes into the usage record.
     */
    private Dns dns;
    private Map<String, String> customParams;

    public HttpClientProxy(GslbManager gslbManager, IHttpClient<RESPONSE> httpClient) {
        this.gslbManager = gslbManager;
        this.httpClient = httpClient;
        this.dns = Dns.SYSTEM;
    }

    public void setDns(Dns dns) {
        if (dns != null) {
            this.dns = dns;
        }
    }

    public void setCustomParams(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    public RESPONSE performRequest(IHttpClient.HttpRequest httpRequest) throws IOException {
        boolean tryDomain = true;
        // Stays -1 when no address was tried or the address request threw, and that is the code
        // onResponse receives.
        int ipCode = -1;
        String ip = null;
        RESPONSE result = null;

        ServiceUsage usage = new ServiceUsage(gslbManager.getApplication(), gslbManager.getUsage());
        long requestTime = SystemClock.elapsedRealtime();
        String originalUrl = httpRequest.getUrl();
        String domain = Uri.parse(originalUrl).getHost();
        usage.originalUrl(originalUrl);
        try {
            if (!Utility.isValidIp(domain)) {
                DomainIpInfo ipInfo = gslbManager.convert(domain, customParams);
                if (ipInfo != null) {
                    ip = ipInfo.getAvailableIp();
                    if (!TextUtils.isEmpty(ip)) {
                        usage.convertIp(ip);
                        Uri originalUri = Uri.parse(originalUrl);
                        String authority = originalUri.getEncodedAuthority();
                        int hostStart = authority.lastIndexOf('@') + 1;
                        String ipUrl = originalUri.buildUpon().encodedAuthority(authority.substring(0, hostStart)
                                + authority.substring(hostStart).replace(domain, ip)).build().toString();
                        try {
                            Logger.d("use ip request:" + ipUrl);
                            httpRequest.setUrl(ipUrl);
                            // The URL now carries the address, so the original domain is kept on
                            // the request where the client can read it via getHost.
                            httpRequest.setHost(domain);
                            IHttpClient.HttpResponse<RESPONSE> httpResponse = httpClient.performRequest(httpRequest);
                            result = httpResponse.result;
                            ipCode = httpResponse.code;
                            usage.ipCode(ipCode);
                            if(ResponseAnalyzer.analyze(ipCode) != ResponseAnalyzer.AnalyzeResult.SUCCESS){
                                usage.ipException("ip code is " + ipCode);
                            }
                            Logger.d("ip code is " + ipCode);
                        } catch (Exception e) {
                            String stack = Log.getStackTraceString(e);
                            usage.ipException(stack);
                            Logger.w("ip request exception: " + stack);
                        }                        
                    }
                    tryDomain = !gslbManager.onResponse(ipInfo, ipCode);
                }
            }

            if (tryDomain) {
                usage.dnsIp(dns.lookup(domain));
                try {
                    Logger.d("use domain request:" + originalUrl);
                    // Restores the domain URL; the host set for the address attempt stays on the
                    // request.
                    httpRequest.setUrl(originalUrl);
                    IHttpClient.HttpResponse<RESPONSE> httpResponse = httpClient.performRequest(httpRequest);
                    result = httpResponse.result;
                    usage.dnsCode(httpResponse.code);
                    if(ResponseAnalyzer.analyze(httpResponse.code) != ResponseAnalyzer.AnalyzeResult.SUCCESS){
                        usage.dnsException("dns code is " + httpResponse.code);
                    }
                    Logger.d("dns code is " + httpResponse.code);
                } catch (Exception e) {
                    String stack = Log.getStackTraceString(e);
                    usage.dnsException(stack);
                    Logger.w("domain request exception:" + stack);
                    // Unlike the address attempt, a domain failure reaches the caller, wrapped in
                    // IOException.
                    throw new IOException(e);
                }
            }
        } finally {
            usage.requestTime(SystemClock.elapsedRealtime() - requestTime);
            usage.onLog();
        }
        return result;
    }
}
