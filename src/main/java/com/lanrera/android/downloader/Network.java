package com.lanrera.android.downloader;

/**
 * The device's network as the Downloader sees it: tasks that may not use mobile data pause on it.
 */
public interface Network {
    interface OnChangedListener {
        void onChanged();
    }

    void addOnChangedListener(OnChangedListener listener);

    void removeOnChangedListener(OnChangedListener listener);

    boolean isMobileConnected();

    boolean isWifiConnected();
}
