package com.lanrera.android.update;

import android.app.Application;

/**
 * An updater: asks the update server for a newer version, downloads and installs it.
 */
public interface IUpdate {
    void init(Application app, UpdateConfig config);

    void checkUpdate(boolean manual);

    void download(ZxDownloadListener listener);

    void install();
}
