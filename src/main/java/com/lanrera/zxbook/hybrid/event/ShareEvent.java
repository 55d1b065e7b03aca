/*
 * Tells the web page how a share ended. The event registers with ShareManager when it is
 * constructed and unregisters in onDestroy. A completed share reports true, while an error or a
 * cancel both report false, so the page cannot tell those two apart.
 */
package com.lanrera.zxbook.hybrid.event;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareListener;
import com.lanrera.zxbook.common.share.ShareManager;

public class ShareEvent extends EventBase implements ShareListener {
    public ShareEvent() {
        Logger.d("ShareEvent","ShareEvent: ");
        ShareManager.getInstance().addListener(this);
    }
    @Override
    public void onComplete(ShareInfo shareInfo) {
        callback(shareInfo,true);

    }

    @Override
    public void onError(ShareInfo shareInfo, Throwable throwable) {
        callback(shareInfo,false);

    }

    @Override
    public void onCancel(ShareInfo shareInfo) {
        callback(shareInfo,false);

    }
    /**
     * Sends {"mark":…,"result":…} to the page. A null or empty mark becomes "", so the field is
     * always a string. shareInfo must not be null, because its toString and getMark are called
     * directly.
     */
    private void callback(ShareInfo shareInfo,boolean result){
        Logger.d("ShareEvent"," result = " + result + "\n" + shareInfo.toString());
        JsonObject json = new JsonObject();
        json.addProperty("mark",!TextUtils.isEmpty(shareInfo.getMark()) ? shareInfo.getMark() : "");
        json.addProperty("result",result);
        onEvent(json);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().removeListener(this);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.ShareEvent";
    }

}
