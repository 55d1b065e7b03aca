// Stand-in for the Meizu open pay SDK's OpenPayOrderInfo: an order as the pay page's parameter text
// (a JSON object of the order's fields).
package com.meizu.open.pay.sdk.data;

import com.meizu.account.pay.OutTradeOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPayOrderInfo {
    private OpenPayOrderInfo() {
    }

    public static String toParamStr(OutTradeOrderInfo order) {
        JSONObject json = new JSONObject();
        try {
            json.put("body", order.getBody()).put("ext_content", order.getExtContent())
                    .put("notify_url", order.getNotifyUrl()).put("out_trade_no", order.getOutTrade())
                    .put("partner", order.getPartner()).put("pay_accounts", order.getPayAccounts())
                    .put("sign", order.getSign()).put("sign_type", order.getSignType())
                    .put("subject", order.getSubject()).put("total_fee", order.getTotalFee());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
