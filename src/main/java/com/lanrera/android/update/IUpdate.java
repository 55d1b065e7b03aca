package com.lanrera.android.update;

import android.app.Application;

/**
 * One way of checking for, downloading and installing a newer version.
 */
public interface IUpdate {
    void init(Application app, UpdateConfig config);

    void checkUpdate(boolean manual);

    void download(ZxDownloadListener listener);

    void install();
}
