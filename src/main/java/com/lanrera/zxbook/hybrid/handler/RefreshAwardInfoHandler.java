/*
 * Takes award data from the web page as JSON, applies it through AdAwardManager, then reloads the
 * locally stored award state and notifies listeners with it. Everything runs synchronously on the
 * calling thread, and nothing is reported back to the page.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardGainBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

/**
 * 同步活动奖励信息handler
 */
public class RefreshAwardInfoHandler extends BaseUrlHandler {

    /**
     * Order matters: loadLocal runs after applyGain, so listeners receive the state that loadLocal
     * returns once the gain has been applied.
     */
    @HandlerMethod
    public void saveAwardInfo(@Parameter("awardInfoJson") String awardInfoJson) {
        AdAwardGainBean awardGainBean = JsonUtil.fromJson(awardInfoJson, AdAwardGainBean.class);
        AdAwardManager.getInstance().applyGain(awardGainBean);
        AdAwardBean adAwardBean = AdAwardManager.getInstance().loadLocal();
        AdAwardManager.getInstance().notifyListeners(adAwardBean);
    }

    /**
     * Fixed lookup key, equal to this class's fully qualified name.
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler";
    }

}
