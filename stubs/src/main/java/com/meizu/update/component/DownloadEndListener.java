// Stand-in for the Meizu update SDK's DownloadEndListener: the end of a plugin download.
package com.meizu.update.component;

public interface DownloadEndListener {
    int CODE_SUCCESS = 0;
    int CODE_FAILURE = 1;

    void onDownloadEnd(int resultCode, String path);
}
