package com.bytedance.sdk.openadsdk;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public class TTAdConfig {
    /**
     * Each setter ignores its value and build returns an empty config, unlike the SDK's builder.
     */
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
