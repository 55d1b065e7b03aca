/*
 * Lets the web page reset the sign-in state kept by the sign-in manager; refresh only logs and
 * delegates.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.user.signin.SigninManager;

/**
 * 用于重置签到状态
 */
public class SigninRefreshHandler extends BaseUrlHandler {

    @HandlerMethod
    public void refresh() {
        Logger.d("reset signin status");
        refreshSigninStatus();
    }

    private void refreshSigninStatus() {
        SigninManager.getInstance().reset();
    }

    @Override
    public String getHandlerKey() {
        // The key is a fixed string naming the common handler package, not this class's package.
        return "com.lanrera.zxbook.common.hybrid.handler.SigninRefreshHandler";
    }
}
