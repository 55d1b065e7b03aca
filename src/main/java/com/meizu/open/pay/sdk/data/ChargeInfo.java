// Missing piece of the in-tree Meizu open pay SDK: a third-party charge (order id, the
// channel's query text, payment type) read from or written as the pay page's JSON.
package com.meizu.open.pay.sdk.data;

import com.meizu.pay_base_channel.ChannelPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInfo {
    public String chargeOrderId;
    public String query;
    public String paymentType;

    public ChargeInfo(JSONObject json) throws JSONException {
        chargeOrderId = json.getString("chargeOrderId");
        query = json.optString("query");
        paymentType = json.optString("paymentType");
    }

    public ChargeInfo(ChannelPayInfo info) {
        chargeOrderId = info.chargeOrderId;
        query = info.query;
        paymentType = info.paymentType;
    }

    public String toJsonString() throws JSONException {
        return new JSONObject().put("chargeOrderId", chargeOrderId).put("query", query)
                .put("paymentType", paymentType).toString();
    }
}
