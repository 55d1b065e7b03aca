/*
 * Holds video playback flags that the Builder sets on one shared instance, which build returns;
 * setEnableDetailPage keeps nothing of its argument.
 */
package com.velrizo.sdk.ad.video;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public class UnifiedVideoOptions {
    private boolean autoPlayMuted;
    private int autoPlayPolicy;
    private boolean detailPageMuted;
    private boolean enableUserControl;
    private boolean needCoverImage;
    private boolean needProgressBar;

    public boolean isAutoPlayMuted() { return autoPlayMuted; }
    public int getAutoPlayPolicy() { return autoPlayPolicy; }
    public boolean isDetailPageMuted() { return detailPageMuted; }
    public boolean isEnableUserControl() { return enableUserControl; }
    public boolean isNeedCoverImage() { return needCoverImage; }
    public boolean isNeedProgressBar() { return needProgressBar; }

    public static class Builder {
        private final UnifiedVideoOptions options = new UnifiedVideoOptions();

        public Builder setAutoPlayMuted(boolean v) { options.autoPlayMuted = v; return this; }
        public Builder setAutoPlayPolicy(int v) { options.autoPlayPolicy = v; return this; }
        public Builder setDetailPageMuted(boolean v) { options.detailPageMuted = v; return this; }
        public Builder setEnableUserControl(boolean v) { options.enableUserControl = v; return this; }
        public Builder setEnableDetailPage(boolean v) { return this; }
        public Builder setNeedCoverImage(boolean v) { options.needCoverImage = v; return this; }
        public Builder setNeedProgressBar(boolean v) { options.needProgressBar = v; return this; }
        public UnifiedVideoOptions build() { return options; }
    }
}
