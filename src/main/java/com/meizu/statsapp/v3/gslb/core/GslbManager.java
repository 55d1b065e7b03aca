/*
 * Resolves a domain to cached candidate addresses and keeps their health in storage. convert
 * builds a key from the domain, a network snapshot and the sorted custom parameters, reads it, and
 * on a miss fetches from the server under one of eight shared locks before storing the result; the
 * returned object carries its key so onResponse can write updated health back. Every key made for
 * a domain is listed under "CacheKeys_" plus the domain, letting remove delete all variants.
 * Storage is created on first use, so setPermissionChecker only matters if called before then.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.statsapp.v3.gslb.logger.FileLogger;
import com.meizu.statsapp.v3.gslb.logger.ILogger;
import com.meizu.statsapp.v3.gslb.logger.LogCatLogger;
import com.meizu.statsapp.v3.gslb.logger.Logger;
import com.meizu.statsapp.v3.gslb.logger.MultiLogger;
import com.meizu.statsapp.v3.gslb.storage.DiskStorage;
import com.meizu.statsapp.v3.gslb.storage.IStorage;
import com.meizu.statsapp.v3.gslb.storage.L2Storage;
import com.meizu.statsapp.v3.gslb.storage.MemoryStorage;
import com.meizu.statsapp.v3.gslb.storage.PreferenceStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gslb manager that supports get ip from domain, use gslb to
 * accelerate network.
 * 
 * <p>
 * {@link GslbManager} will manage and cache ip info returned by gslb server
 * automatically. Usually, you just need to call {@link #convert(String, Map)} to
 * get IP info by domain. To update ip info that required for {@link GslbManager}
 * from gslb server, call {@link #onResponse(DomainIpInfo, int)} after you get
 * response code by sending http request with the ip that got by convert method.
 * If {@link #onResponse(DomainIpInfo, int)} return false, then you should send
 * http request by domain.
 */
public class GslbManager {
    private static String VERSION = "1.0.7";

    private IUsage usage;
    private ServerRequest serverRequest;

    private PermissionChecker permissionChecker;
    private IStorage storage;
    private Application application;

    /**
     * Eight lock objects shared by all instances; convert picks one by domain hash, so different
     * domains that land on the same lock wait for each other's server fetch.
     */
    private static List<Object> pool = new ArrayList<Object>(8);

    static {
        for (int i = 0; i < 8; i++) {
            pool.add(new Object());
        }
    }

    public GslbManager(Application application, ServerRequest.IExecutor executor, IUsage usage) {
        this(application, executor, usage, null, null);
    }

    public GslbManager(Application application, ServerRequest.IExecutor executor, IUsage usage, 
            ILogger log, IStorage storage) {
        this.application = application;
        this.usage = usage;
        // A supplied logger replaces the global one; otherwise logs go to logcat and a file under
        // the app's external data folder, and if that folder cannot be made the global logger is
        // left unchanged.
        if (log != null) {
            Logger.setLog(log);
        } else {
            String packageName = application.getPackageName();
            File dir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + packageName);
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, "gslb_log.txt");
                FileLogger fileLog = new FileLogger(file, packageName);
                LogCatLogger logCatLog = LogCatLogger.getInstance();
                Logger.setLog(new MultiLogger(logCatLog, fileLog));
            }
        }
        
        this.storage = storage;
        this.serverRequest = new ServerRequest(this.application, executor, this.usage);
        Logger.d("init gslb manager: " + VERSION);
        GslbPushHandler.addGslbManager(this);
    }

    /**
     * Set a permission checker, when external storage permission is granted,
     * disk storage will be used automatically. The permission not granted as
     * default.
     */
    public void setPermissionChecker(PermissionChecker checker) {
        permissionChecker = checker;
    }

    /**
     * get ip info by domain, if there is a ip info cache in local, then return it.
     * if there is not a cache or the cache has no effective, it will try get ip info from server.
     */
    public DomainIpInfo convert(String domain, Map<String, String> customParams) {
        long startTime = System.currentTimeMillis();
        DomainIpInfo ipInfo = null;
        // The key is registered before the lookup, so it is listed for remove even if the fetch
        // below fails.
        String key = registerCacheKey(domain, customParams);
        IStorage.Entry entry = getStorage().get(key);
        if (entry != null) {
            ipInfo = DomainIpInfo.fromEntry(entry);
            // fromEntry returns null for an expired or unparsable entry, so that entry is deleted
            // and the lookup falls through to the server path.
            if (ipInfo == null) {
                getStorage().remove(key);
            } else {
                Logger.d("convert " + domain + " from cache[1]: " + entry);
            }
        }

        if (ipInfo == null) {
            // Masking the sign bit keeps the index non-negative: a hash of -1 becomes 2147483647,
            // and 2147483647 % 8 = 7.
            int index = (domain.hashCode() & 0x7fffffff) % 8;
            Object lock = pool.get(index);
            synchronized (lock) {
                // Re-read under the lock: a thread that waited here while another fetched the same
                // key finds the stored result and parses it instead of calling the server again.
                IStorage.Entry tmp = getStorage().get(key);
                if (tmp == null) {
                    Logger.d("convert " + domain + " from cache has no effective, get it from server");
                    long ms = SystemClock.elapsedRealtime();
                    ipInfo = serverRequest.getIpsByDomain(domain, customParams);
                    Logger.d("get time: " + (SystemClock.elapsedRealtime() - ms));
                    entry = ipInfo.toEntry();
                    if (entry != null) {
                        // Nothing is cached when toEntry returns null, but the fetched object is
                        // still returned.
                        getStorage().put(key, entry);
                    }
                } else {
                    Logger.d("convert " + domain + " from cache[2]: " + tmp);
                    ipInfo = DomainIpInfo.fromEntry(tmp);
                }
            }
        }
        if (ipInfo != null) {
            // onResponse writes back to this key, so it is set on every returned object, whether
            // fetched or cached.
            ipInfo.setCacheKey(key);
        }
        Logger.d("spend time: " + (System.currentTimeMillis() - startTime) + " ms");
        return ipInfo;
    }

    /**
     * update ip info from gslb response
     * @param ipInfo domain ip info that is returned by {@link #convert(String, Map)}
     * @param code response code
     * @return true if the ip request succeeded; if false, then you need more try using domain for resources.
     */
    public boolean onResponse(DomainIpInfo ipInfo, int code) {
        // With no object there is nothing to update, and false tells the caller to fall back to
        // the domain.
        if (ipInfo == null) {
            return false;
        }
        boolean result = ipInfo.isResponseSuccess(code);
        // Updated counters and ordering are persisted after failures too, so later convert calls
        // see the demoted address.
        IStorage.Entry entry = ipInfo.toEntry();
        if (entry != null) {
            String key = ipInfo.getCacheKey();
            getStorage().put(key, entry);
        }
        return result;
    }

    /**
     * Synchronized so concurrent first calls build the storage only once.
     */
    private synchronized IStorage getStorage() {
        if (storage == null) {
            storage = createStorage();
        }
        return storage;
    }

    Application getApplication() {
        return application;
    }

    IUsage getUsage() {
        return usage;
    }

    /**
     * Memory storage always sits in front; behind it is a directory under the app's files folder
     * when the checker reports the external storage permission and that directory exists or can be
     * made, and shared preferences otherwise; initialize runs before the storage is returned.
     */
    private IStorage createStorage() {
        MemoryStorage memoryStorage = new MemoryStorage();
        IStorage result = null;
        if (permissionChecker != null
                && permissionChecker.isExternalStorageGranted(application)) {
            Logger.d("external storage permission is granted");
            File dir = new File(application.getFilesDir(), "com.meizu.gslb");
            if (!dir.exists() && !dir.mkdirs()) {
                PreferenceStorage disStorage = new PreferenceStorage(application,
                        "com.meizu.gslb", Context.MODE_PRIVATE);
                result = new L2Storage(memoryStorage, disStorage);
            } else {
                DiskStorage disStorage = new DiskStorage(dir);
                result = new L2Storage(memoryStorage, disStorage);
            }
        } else {
            Logger.d("external storage permission is not granted");
            PreferenceStorage disStorage = new PreferenceStorage(application,
                    "com.meizu.gslb", Context.MODE_PRIVATE);
            result = new L2Storage(memoryStorage, disStorage);
        }

        result.initialize();
        return result;
    }

    private synchronized String registerCacheKey(String domain,
            Map<String, String> customeParams) {
        // Example: domain "a.com", snapshot text S and params {b=2, a=1} give "a.com" + S +
        // "a1b2".
        String result = domain + NetworkSnapshot.capture(application)
                + buildParamsString(customeParams);
        List<String> cacheKeys = loadCacheKeys(domain);
        if (cacheKeys == null) {
            cacheKeys = new ArrayList<String>();
        }
        // Each distinct network and parameter combination adds one key; a repeat leaves the stored
        // list untouched.
        if (!cacheKeys.contains(result)) {
            cacheKeys.add(result);
            saveCacheKeys(domain, cacheKeys);
        }
        return result;
    }

    private static String buildParamsString(Map<String, String> customParams) {
        StringBuilder builder = new StringBuilder();
        if (customParams != null) {
            Set<String> keys = customParams.keySet();
            List<String> keyArr = new ArrayList<String>(keys);
            // Sorting by key makes the string independent of the map's iteration order; keys and
            // values are joined with no separators.
            Collections.sort(keyArr, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareKeys((String) lhs, (String) rhs);
                }

                public int compareKeys(String key1, String key2) {
                    // A null first key compares equal to anything.
                    return key1 == null ? 0 : key1.compareTo(key2);
                }
            });
            for (String key : keyArr) {
                builder.append(key).append(customParams.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * Returns null when no list is stored or its text is empty; a JSON error is logged and yields
     * whatever keys were read before it, possibly none.
     */
    private List<String> loadCacheKeys(String domain) {
        List<String> cacheKeys = null;
        String key = "CacheKeys_" + domain;
        IStorage.Entry entry = getStorage().get(key);
        if (entry != null) {
            String tmp = new String(entry.data);
            if (!TextUtils.isEmpty(tmp)) {
                cacheKeys = new ArrayList<String>();
                try {
                    JSONArray jsonArray = new JSONArray(tmp);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        cacheKeys.add(jsonArray.getString(i));
                    }
                } catch (JSONException e) {
                    Logger.e("get cache keys exception", e);
                }
            }
        }
        return cacheKeys;
    }

    private void saveCacheKeys(String domain, List<String> cacheKeys) {
        if (cacheKeys != null) {
            JSONArray jsonArray = new JSONArray();
            for (String cacheKey : cacheKeys) {
                jsonArray.put(cacheKey);
            }
            String json = jsonArray.toString();
            Logger.d("CacheKeys: " + json);
            String key = "CacheKeys_" + domain;
            // The list entry sets only its data; its dates and ttl keep their defaults.
            IStorage.Entry entry = new IStorage.Entry();
            entry.data = json.getBytes();
            getStorage().put(key, entry);
        }
    }

    /**
     * Empties the whole storage, creating it first if nothing has yet.
     */
    public void clear() {
        getStorage().clear();
    }

    /**
     * Deletes every key registered for the domain and then the list itself; a domain with no
     * stored list or an empty one is left as is.
     */
    synchronized public void remove(String domain) {
        List<String> cacheKeys = loadCacheKeys(domain);
        if (cacheKeys != null && !cacheKeys.isEmpty()) {
            for (String cacheKey : cacheKeys) {
                Logger.d("remove cache: " + cacheKey);
                getStorage().remove(cacheKey);
            }
            getStorage().remove("CacheKeys_" + domain);
        }
    }
}
