package com.lanrera.zxbook.utils.identity;

import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.UUID;

/**
 * An id of this installation: made once at random and kept in the preferences.
 */
public class UniqueIdUtils {
    private static final String KEY = "unique_id";

    public static synchronized String getUniqueId() {
        String id = PreferenceUtil.getString(KEY);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceUtil.putString(KEY, id);
        }
        return id;
    }
}
