/*
 * Declares how ad data is loaded for an ad code, optionally with a maximum wait and extra string
 * pairs; the overloads that take an AdResponse return an AdRequest instead of AdData.
 */
package com.meizu.advertise.api;

import java.util.Map;

public interface AdDataLoader {
    AdData load(String adCode);
    AdData load(String adCode, long maxWaitMills);
    AdData load(String adCode, Map<String, String> extras);
    AdData load(String adCode, long maxWaitMills, Map<String, String> extras);
    AdRequest load(String adCode, AdResponse response);
    AdRequest load(String adCode, long maxWaitMills, AdResponse response);
    AdRequest load(String adCode, Map<String, String> extras, AdResponse response);
    AdRequest load(String adCode, long maxWaitMills, Map<String, String> extras, AdResponse response);
}
