package com.lanrera.android.update;

/**
 * The answer of an update check: null when it failed, an empty info when there is no newer version.
 */
public interface VersionListener {
    void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean manual);
}
