package com.lanrera.android.update;

/**
 * Told of the answer of an update check: null when it failed, EMPTY without a newer version.
 */
public interface VersionListener {
    void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean manual);
}
