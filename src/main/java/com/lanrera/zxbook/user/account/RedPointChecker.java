package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.utils.PreferenceUtil;

/**
 * The red points of the user centre's entries, per user and entry key: a point shows until the
 * user opens the entry once. The shelf asks whether any entry of the user still shows one.
 */
public final class RedPointChecker {
    private static final String PREFIX = "red_point_checker_";
    private static long currentUserId = -1L;

    private RedPointChecker() {
    }

    /** The signed-in user, whose points are meant when a caller has no user id (-1). */
    public static void setUserId(long userId) {
        currentUserId = userId;
    }

    private static long user(long userId) {
        return userId == -1L ? currentUserId : userId;
    }

    public static boolean needRedPoint(long userId, String key) {
        String keysName = PREFIX + user(userId) + "_keys";
        String keys = PreferenceUtil.getString(keysName, "");
        if (!("," + keys + ",").contains("," + key + ",")) {
            PreferenceUtil.putString(keysName, keys.isEmpty() ? key : keys + "," + key);
        }
        return PreferenceUtil.getBoolean(PREFIX + user(userId) + "_" + key, true);
    }

    public static void setRedPoint(long userId, String key, boolean show) {
        PreferenceUtil.putBoolean(PREFIX + user(userId) + "_" + key, show);
    }

    public static boolean needShowRedPoint(long userId) {
        for (String key : PreferenceUtil.getString(PREFIX + user(userId) + "_keys", "").split(",")) {
            if (!key.isEmpty() && PreferenceUtil.getBoolean(PREFIX + user(userId) + "_" + key, true)) {
                return true;
            }
        }
        return false;
    }
}
