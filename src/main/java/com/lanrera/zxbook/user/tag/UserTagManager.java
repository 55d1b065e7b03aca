package com.lanrera.zxbook.user.tag;

import com.lanrera.zxbook.utils.PreferenceUtil;

/**
 * The user's behaviour tags (for example "local_read", "online_read"): each one recorded is kept
 * on this device.
 */
public class UserTagManager {
    private static final UserTagManager INSTANCE = new UserTagManager();

    public static UserTagManager getInstance() {
        return INSTANCE;
    }

    public void record(String tag) {
        PreferenceUtil.putBoolean("user_tag_" + tag, true);
    }
}
