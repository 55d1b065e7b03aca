/*
 * Mutable settings holder describing one plugin to install: its asset name, package, version and
 * host version, an Updater and a Checker, and flags for checking, native libraries and first-time
 * asynchronous install. Setters store values without validation and getters return them as set.
 * Unset objects therefore read as null, the version code reads as 0, and every flag except
 * check-on-update reads as false.
 */
package com.meizu.dynamic;

/**
 * config for install
 */
public class InstallConfig {

    /**
     * asset name
     */
    private String mAssetsName;
    /**
     * package name
     */
    private String mPackageName;
    /**
     * version name
     */
    private String mVersionName;
    /**
     * version code
     */
    private int mVersionCode;
    /**
     * version name of host
     */
    private String mHostVersionName;
    /**
     * Updater to update the plugin
     */
    private Updater mUpdater;
    /**
     * Checker to check the plugin
     */
    private Checker mChecker;
    /**
     * check while install
     */
    private boolean mCheckOnInstall;
    /**
     * check while update
     */
    private boolean mCheckOnUpdate = true;
    /**
     * contain native lib
     */
    private boolean mHasLib;
    /**
     * install asynchronously while first time
     */
    private boolean mInstallAsyncFirstTime;

    public String getAssetsName() {
        return mAssetsName;
    }

    public void setAssetsName(String assetsName) {
        mAssetsName = assetsName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    /**
     * The host version name is kept apart from the plugin's own version name and code.
     */
    public String getHostVersionName() {
        return mHostVersionName;
    }

    public void setHostVersionName(String hostVersionName) {
        mHostVersionName = hostVersionName;
    }

    /**
     * No default Updater is supplied here, so readers must handle null.
     */
    public Updater getUpdater() {
        return mUpdater;
    }

    public void setUpdater(Updater updater) {
        this.mUpdater = updater;
    }

    public Checker getChecker() {
        return mChecker;
    }

    public void setChecker(Checker checker) {
        this.mChecker = checker;
    }

    public boolean isCheckOnInstall() {
        return mCheckOnInstall;
    }

    public void setCheckOnInstall(boolean checkOnInstall) {
        mCheckOnInstall = checkOnInstall;
    }

    /**
     * Starts true, so checking on update stays on unless setCheckOnUpdate(false) is called.
     */
    public boolean isCheckOnUpdate() {
        return mCheckOnUpdate;
    }

    public void setCheckOnUpdate(boolean checkOnUpdate) {
        mCheckOnUpdate = checkOnUpdate;
    }

    public boolean hasLib() {
        return mHasLib;
    }

    public void setHasLib(boolean hasLib) {
        mHasLib = hasLib;
    }

    public boolean isInstallAsyncFirstTime() {
        return mInstallAsyncFirstTime;
    }

    public void setInstallAsyncFirstTime(boolean installAsyncFirstTime) {
        mInstallAsyncFirstTime = installAsyncFirstTime;
    }
}
