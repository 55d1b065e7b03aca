/*
 * Remembers, in private SharedPreferences under one key per instance, the last push ID that was
 * registered successfully, so that repeated requests can be skipped. needsUpdate decides whether a
 * request is worth sending, and saveState records a result the server has confirmed. The instance
 * is shared across the process and is built from the first context passed.
 */
package com.meizu.compaign.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.sdkcommon.utils.DeviceInfoUtils;

/**
 * desc:  对注册精准推送的结果进行保存, 避免重复上传相同的pushID.
 * <p/>备注:
 * 1. stateKey通过IMEI、Package Name和SDK Version进行拼接得到.
 * 2. 状态保存在com.meizu.compaign.register_state文件中;
 */
class RegisterState {
    private static volatile RegisterState instance;

    private SharedPreferences prefs = null;
    private String stateKey = null;

    public static RegisterState getInstance(Context context) {
        if (instance == null) {
            synchronized (RegisterState.class) {
                if (instance == null) {
                    instance = new RegisterState(context);
                }
            }
        }

        return instance;
    }

    private RegisterState(Context context) {
        this.prefs = context.getSharedPreferences("com.meizu.compaign.register_state",
                Context.MODE_PRIVATE);

        StringBuilder stateKeyBuilder = new StringBuilder();
        stateKeyBuilder.append(DeviceInfoUtils.getIMEI(context))
                .append("-")
                .append(context.getPackageName())
                .append("-")
                .append("2001");
        this.stateKey = stateKeyBuilder.toString();
    }

    /**
     * 获取是否需要更新
     * @param isRegist true为注册, false为注销
     * @return false为已发送了命令, 无需重复发送
     */
    public boolean needsUpdate(boolean isRegist, String pushId) {
        // With nothing stored, an unregister gives false because there is nothing to remove. With
        // "A" stored, registering "A" gives false. Registering "B", or any unregister while
        // something is stored, gives true.
        boolean result = true;

        String currentState = prefs.getString(stateKey, null);
        if (currentState == null) {
            if (!isRegist) {
                result = false;
            }
        } else {
            if (isRegist && currentState.equals(pushId)) {
                result = false;
            }
        }

        return result;
    }

    public void saveState(boolean isRegist, String pushId) {
        // An empty ID leaves the stored state as it was.
        if (!TextUtils.isEmpty(pushId)) {
            if (isRegist) {
                prefs.edit().putString(stateKey, pushId).apply();
            } else {
                prefs.edit().remove(stateKey).apply();
            }
        }
    }
}
