/*
 * Reports two system capabilities by reading system properties with a default of "0". Each check
 * is true only when the value equals "1", ignoring case.
 */
package com.meizu.update.util;

public class AppUpgradeServiceHelper {

    public static boolean isSysSupportAppUpgrade() {
        String isSupAppUpgrade = Utility.getSystemProperties("service.app.upgrade.support", "0");

        return isSupAppUpgrade.equalsIgnoreCase("1");
    }

    public static boolean isSysSupportAppRegister() {
        String isSysSupportAppRegister = Utility.getSystemProperties("service.app.register.support",
                "0");

        return isSysSupportAppRegister.equalsIgnoreCase("1");
    }
}
