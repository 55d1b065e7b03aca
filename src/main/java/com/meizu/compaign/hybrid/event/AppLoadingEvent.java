/*
 * Deprecated duplicate of the file-loading event that handles app downloads and installs through
 * the shared FileLoader instance. Handler methods start, cancel or read the state of loads keyed
 * by package name. A listen session receives the whole status map first and then every update that
 * FileLoader reports.
 */
package com.meizu.compaign.hybrid.event;

import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.compaign.sdkcommon.utils.FileLoader;

import java.util.Map;

/**
 * @Deprecated moved to FileLoadingEvent
 */
@Deprecated
public class AppLoadingEvent extends EventBase implements FileLoader.IFileLoaderListener {

    @HandlerMethod
    public boolean loadInstallApp(@Parameter("packageName") String packageName,
            @Parameter("versionCode") int versionCode) {
        return FileLoader.getInstance(mActivity).loadAndInstallApp(packageName, versionCode);
    }

    @HandlerMethod
    public boolean loadInstallAppWithAddress(@Parameter("packageName") String packageName,
            @Parameter("versionCode") int versionCode, @Parameter("address") String address) {
        // Same as loadInstallApp but with an explicit download address.
        return FileLoader.getInstance(mActivity)
                .loadAndInstallApp(packageName, versionCode, address);
    }

    @HandlerMethod
    public void cancelApp(@Parameter("packageName") String packageName) {
        FileLoader.getInstance(mActivity).cancel(packageName);
    }

    @HandlerMethod
    public Map<String, FileLoader.LoadState> getStatus() {
        return FileLoader.getInstance(mActivity).getLoadStatus();
    }

    @Override
    protected void onListen() {
        // The current snapshot is sent before registering, so the page sees state that existed
        // before it listened.
        onEvent(FileLoader.getInstance(mActivity).getLoadStatus());
        FileLoader.getInstance(mActivity).addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        FileLoader.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onUpdate(Map<String, FileLoader.LoadState> status) {
        onEvent(status);
    }

    @Override
    public void onDestroy() {
        // Unregisters on destroy so FileLoader does not keep calling a closed handler.
        FileLoader.getInstance(mActivity).removeListener(this);
    }
}
