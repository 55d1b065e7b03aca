package com.bytedance.sdk.openadsdk;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public class AdSlot {
    /**
     * Every setter here ignores its value, so build gives an empty slot.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setUserID(String userId) { return this; }
        public AdSlot build() { return new AdSlot(); }
    }
}
