/*
 * Turns a plugin response code and message into one callback on Result. parseResult switches on
 * respCode, and for codes "01" and "03" a non-empty message goes through translateErrorMessage.
 * That method pulls a bracketed number and text out of the message with extractGroups and rewrites
 * one case as an amount-limit notice.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.pay_base_channel.PayChannelLoger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NowpayResult {
    private String respCode;
    private String respMsg;
    private String errorCode;

    public NowpayResult(String respCode, String respMsg, String errorCode) {
        this.respCode = respCode;
        this.respMsg = respMsg;
        this.errorCode = errorCode;
        PayChannelLoger.w("NowpayResult", "respCode:" + this.respCode
                + ", respMsg:" + this.respMsg
                + ", errorCode:" + this.errorCode);
    }

    public void parseResult(Context ctx, Result result) {
        Context context = ctx.getApplicationContext();
        // "00" gives success and "02" gives cancel. "01" and "03" give an error built from the
        // message, or the generic fail text when the message is empty. Any other code, null
        // included, gives an error with the unknown-error text, and respCode is passed on as the
        // error result.
        if ("00".equals(respCode)) {
            result.onNowPaySuccess(context.getString(R.string.pay_base_channel_pay_success));
        } else if ("02".equals(respCode)) {
            result.onNowPayCanceled();
        } else if ("01".equals(respCode) || "03".equals(respCode)) {
            result.onNowPayError(respCode,  TextUtils.isEmpty(respMsg) ? context.getString(R.string.pay_base_channel_pay_fail) : translateErrorMessage(respMsg, context.getString(R.string.pay_base_channel_pay_unknown_error)));
        } else {
            result.onNowPayError(respCode,  context.getString(R.string.pay_base_channel_pay_unknown_error));
        }
        PayChannelLoger.e("NowpayResult", "respCode:" + respCode
                + ", respMsg:" + respMsg
                + ", errorCode:" + errorCode);
    }

    private String translateErrorMessage(String message, String defaultMessage) {

        ArrayList<String> gs = extractGroups(message, "\\[([0-9]+)[\\.,，．\\s]*(.+)\\]");
        // The pattern has two groups, so a match gives three entries (whole match, number, text)
        // and no match gives none. For example "[7, limit 500]" gives "7" and "limit 500"; with
        // errorCode "E004" the first digit run "500" goes into the limit notice, otherwise the
        // text is returned as it is.
        if (gs.size() > 2) {
            String errorType = gs.get(1);
            String errorMessage = gs.get(2);
            if ("E004".equals(errorCode) && "7".equals(errorType)) {
                ArrayList<String> amounts = extractGroups(errorMessage, "[0-9]+");
                if (amounts.size() > 0) {
                    String amount = amounts.get(0);
                    return "当前支付不允许超过" + amount + "元，请使用其他支付方式";
                }
            }
            return errorMessage;
        }
        return defaultMessage;
    }

    private ArrayList<String> extractGroups(String content, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        ArrayList<String> groups = new ArrayList<>();
        // Only the first match is read, and index 0 is the whole match, so the list is either
        // empty or holds groupCount()+1 entries.
        if (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                groups.add(m.group(i));
            }
        }
        return groups;
    }

    public interface Result {
        void onNowPaySuccess(String result);

        void onNowPayCanceled();

        void onNowPayError(String result, String reason);
    }
}
