/*
 * Starts MzCardService to fill the assistant card whenever the system enables the card; disabling
 * the card is only logged.
 */
package com.lanrera.zxbook.common.assistant;

import android.content.Context;

import com.meizu.assistant.cardsdk.AssistantCardProvider;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

/**
 * 应用卡片与系统连接器的provider类
 */

public class MzCardProvider extends AssistantCardProvider {

    public MzCardProvider() {
    }

    @Override
    protected void onEnableCard(Context context, String s) {
        Logger.d("MzCardProvider", "onEnableCard() called with: s = [" + s + "]");
        // Passes the application context from AppUtils, not the context given to the callback.
        MzCardService.startCardService(AppUtils.getContext());
    }

    @Override
    protected void onDisableCard(Context context, String s) {
        Logger.d("MzCardProvider", "onDisableCard() called with: s = [" + s + "]");
    }
}
