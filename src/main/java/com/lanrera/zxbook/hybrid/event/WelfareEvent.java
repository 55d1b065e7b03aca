/*
 * Subscribes to sign-in changes while a page listens, and forwards each new SigninInfo to that
 * page through onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninListener;
import com.lanrera.zxbook.user.signin.SigninManager;

/**
 * Tells a listening page each new sign-in state.
 */
public class WelfareEvent extends EventBase implements SigninListener {
    @Override
    protected void onListen() {
        // The subscription follows the page's listen state. onDestroy removes it as well, so a
        // page destroyed while still listening leaves nothing registered in SigninManager.
        SigninManager.getInstance().addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        SigninManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        SigninManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSigninInfoChanged(SigninInfo signinInfo) {
        onEvent(signinInfo);
    }

    @Override
    public String getHandlerKey() {
        // The package path in this key differs from the class's own; pages address the event by
        // this exact string, so both sides must change together.
        return "com.lanrera.zxbook.common.hybrid.event.WelfareEvent";
    }
}
