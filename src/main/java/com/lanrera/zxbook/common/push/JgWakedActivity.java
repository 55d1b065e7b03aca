/*
 * A DActivity subclass that keeps the base creation steps and then logs that it was created.
 */
package com.lanrera.zxbook.common.push;

import android.os.Bundle;

import cn.jpush.android.service.DActivity;

public class JgWakedActivity extends DActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JgPushLogger.log("JgWakedActivity create");
    }
}
