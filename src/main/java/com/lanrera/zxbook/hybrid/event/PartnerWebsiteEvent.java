/*
 * Tells the web page when a partner website finishes. The event registers with
 * PartnerWebsiteStateHelper when it is constructed and unregisters in onDestroy. Each finish is
 * sent as a JSON object with a "url" and a "success" field.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteStateHelper;

public class PartnerWebsiteEvent extends EventBase implements PartnerWebsiteStateHelper.WebsiteFinishListener  {

    public PartnerWebsiteEvent() {
        PartnerWebsiteStateHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        PartnerWebsiteStateHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.PartnerWebsiteEvent";
    }

    @Override
    public void onWebsiteFinish(String type, boolean result) {
        JsonObject json = new JsonObject();
        // The "url" field carries the type argument. For example, a finish reported as ("signup",
        // false) is sent as {"url":"signup","success":false}.
        json.addProperty("url", type);
        json.addProperty("success", result);
        onEvent(json);
    }
}
