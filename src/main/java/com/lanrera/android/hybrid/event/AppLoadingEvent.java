/*
 * Exposes package download and install controls to the page through the shared FileLoader
 * instance, and streams its load-state map as events. While a listener is registered, the page
 * first gets the current states and then every update FileLoader pushes through onUpdate. Both
 * removeListen and onDestroy detach from FileLoader, so FileLoader stops holding this handler.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.FileLoader;

import java.util.Map;

/**
 * 加载+安装
 */
@Deprecated
public class AppLoadingEvent extends EventBase implements FileLoader.UpdateListener {
    @HandlerMethod
    public boolean loadInstallApp(@Parameter("packageName") final String packageName,
                                  @Parameter("versionCode") final int versionCode) {
        // Returns FileLoader's result directly; the meaning of false is decided there.
        return FileLoader.getInstance(mActivity).downloadPackage(packageName, versionCode);
    }

    @HandlerMethod
    public boolean loadInstallAppWithAddress(@Parameter("packageName") final String packageName,
                                             @Parameter("versionCode") final int versionCode,
                                             @Parameter("address") final String address) {
        return FileLoader.getInstance(mActivity).downloadPackageFromUrl(packageName, versionCode, address);
    }

    @HandlerMethod
    public void cancelApp(@Parameter("packageName") String packageName) {
        FileLoader.getInstance(mActivity).cancelDownload(packageName);
    }

    @HandlerMethod
    public Map<String, FileLoader.LoadState> getStatus() {
        return FileLoader.getInstance(mActivity).getLoadStates();
    }

    @Override
    protected void onListen() {
        // The snapshot is sent before subscribing, so the page sees the current states even if no
        // update ever arrives.
        onEvent(FileLoader.getInstance(mActivity).getLoadStates());
        FileLoader.getInstance(mActivity).addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        FileLoader.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onUpdate(Map<String, FileLoader.LoadState> map) {
        onEvent(map);
    }

    @Override
    public void onDestroy() {
        // Detaches on teardown as well, because the page may never call removeListen.
        FileLoader.getInstance(mActivity).removeListener(this);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.AppLoadingEvent";
    }
}
