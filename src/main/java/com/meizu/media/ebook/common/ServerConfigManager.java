/*
 * Keeps a map of string settings that is filled from a private SharedPreferences file named
 * "server_configs" and refreshed from the server. A lookup through getConfigValue goes to
 * loadConfigs, which copies the stored preferences into an empty map and starts a fetch with
 * pullConfigs unless one is already pending. The fetch runs inside an AsyncTask through an
 * HttpRequestHelper. On success the server's parameter map replaces mConfigs and is written back
 * to preferences on a new thread. On failure or an empty reply, the map is rebuilt from
 * preferences instead. mFetchInProgress is raised before each fetch and cleared in both outcomes,
 * which stops lookups from starting duplicate requests.
 */
package com.meizu.media.ebook.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServerConfigManager {
    @Inject
    HttpClientManager mHttpClientManager;
    /**
     * The whole reference is swapped by getStoreConfig and the success handler from other threads,
     * and volatile makes each new map visible to readers.
     */
    volatile Map<String, String> mConfigs = new HashMap<>();
    SharedPreferences mPreferences;
    /**
     * Read by loadConfigs to decide whether to start a fetch; set in pullConfigs and cleared by
     * both the success and the failure handler.
     */
    private boolean mFetchInProgress = false;

    @Inject
    public ServerConfigManager() {
    }

    public void pullConfigs() {
        // Set before the task is queued, so a lookup made while the request is pending does not
        // start a second one.
        mFetchInProgress = true;
        new GetConfigTask().execute();
    }

    /**
     * Entries are only added or overwritten, so a key that is in the stored preferences but
     * missing from the map stays stored.
     */
    public void storeConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mConfigs != null) {
                    SharedPreferences.Editor editor = getPreferences().edit();
                    for (Map.Entry<String, String> entry : mConfigs.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    // commit writes synchronously, which is why the loop runs on its own thread
                    // rather than the caller's.
                    editor.commit();
                }
            }
        }).start();
    }

    public boolean isDangInTestEnv() {
        // True only for the exact value "test"; a missing key reads as "" and gives false, so the
        // non-dev values are used.
        return getConfigValue("dangdang_api_env").equals("test");
    }

    public String getDangSaleID() {
        // Chooses between the dev and the regular MSecurity value according to the
        // "dangdang_api_env" setting.
        return isDangInTestEnv() ? MSecurity.getDangSaleIDDev(Abase.getContext())
                : MSecurity.getDangSaleID(Abase.getContext());
    }

    public String getDangEncryKey() {
        return isDangInTestEnv() ? MSecurity.getDangEncryKeyDev(Abase.getContext())
                : MSecurity.getDangEncryKey(Abase.getContext());
    }

    public String getDangCertDownloadUrl() {
        return getConfigValue("dangdang_cert_url");
    }

    public String getDangBookDownloadUrl() {
        return getConfigValue("dangdang_book_url");
    }

    private String getConfigValue(String key) {
        if (loadConfigs()) {
            String value = mConfigs.get(key);
            // Missing keys come back as "", so callers never receive null.
            return value == null ? "" : value;
        } else {
            return "";
        }
    }

    // Fills the config map from the stored preferences when empty and starts a server fetch
    private boolean loadConfigs() {
        // Only an empty map is refilled; a non-empty map is returned as it is, and new server
        // values arrive only through the fetch callback.
        if (mConfigs == null || mConfigs.size() <= 0) {
            if (mConfigs == null) {
                mConfigs = new HashMap<>();
            }
            // getAll returns Map<String, ?>, and the raw cast treats every value as a String,
            // which matches storeConfig writing only with putString.
            mConfigs.putAll((Map<? extends String, ? extends String>) (Map) getPreferences().getAll());
            // Example: first lookup with empty preferences leaves the map empty and starts a
            // fetch; a second lookup before the reply rereads preferences but sees the flag and
            // starts nothing.
            if (!mFetchInProgress) {
                pullConfigs();
            }
            return mConfigs != null;
        } else {
            return true;
        }
    }

    private SharedPreferences getPreferences() {
        // The preferences file is opened on first use and then reused.
        if (mPreferences == null) {
            mPreferences = Abase.getContext().getSharedPreferences("server_configs", Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Used after a failed or empty fetch, so readers fall back to the last stored values.
     */
    public void getStoreConfig() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> configs = new HashMap<>();
                configs.putAll((Map<? extends String, ? extends String>) (Map) getPreferences().getAll());
                // The copy is built aside and assigned in one step, so readers never see a
                // half-filled map.
                mConfigs = configs;
            }
        }).start();
    }

    class GetConfigTask extends AsyncTask {

        private GetConfigTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The request's outcome arrives through onSuccess or onFailure, which forward to
            // handleSuccess and handleFailure; doInBackground itself returns null.
            new HttpRequestHelper<HttpResult<ServerApi.ServerConfig.Value>>(ServerApi.ServerConfig.METHOD, false) {

                @Override
                public void onFailure(int statusCode, HttpResult<ServerApi.ServerConfig.Value> result, Throwable error) {
                    handleFailure(statusCode, (HttpResult) result, error);
                }

                @Override
                public void onSuccess(int statusCode, HttpResult<ServerApi.ServerConfig.Value> result) {
                    handleSuccess(statusCode, (HttpResult) result);
                }

                @Override
                public String getUrl() {
                    return ServerApi.ServerConfig.getUrl();
                }

                public void handleSuccess(int statusCode, HttpResult<ServerApi.ServerConfig.Value> result) {
                    super.onSuccess(statusCode, result);
                    // All three of result, value and parameters must be present; otherwise the map
                    // is reloaded from preferences as on failure.
                    if (result != null && result.value != null && result.value.parameters != null) {
                        // The server map replaces the current one whole and is then persisted.
                        mConfigs = result.value.parameters;
                        storeConfig();
                        mFetchInProgress = false;
                    } else {
                        getStoreConfig();
                        mFetchInProgress = false;
                    }
                }

                public void handleFailure(int statusCode, HttpResult<ServerApi.ServerConfig.Value> result, Throwable error) {
                    super.onFailure(statusCode, result, error);
                    getStoreConfig();
                    mFetchInProgress = false;
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    // Uses the injected manager, so injection must finish before pullConfigs runs.
                    return mHttpClientManager.getAsyncHttpClient();
                }
            }.doRequest();
            return null;
        }
    }
}
