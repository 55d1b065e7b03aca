// Stand-in for the iPayNow WeChat pay plugin's result: respCode "00" paid, "01" failed, "02" cancelled,
// "03" unknown.
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String respMsg;
    public String errorCode;
}
