// Stand-in for the Flyme account pay SDK's OutTradeOrderInfo: an order signed by the app's server.
package com.meizu.account.pay;

public class OutTradeOrderInfo {
    private String body;
    private String extContent;
    private String notifyUrl;
    private String outTrade;
    private String partner;
    private String payAccounts;
    private String sign;
    private String signType;
    private String subject;
    private String totalFee;

    public OutTradeOrderInfo setBody(String body) { this.body = body; return this; }
    public OutTradeOrderInfo setExtContent(String extContent) { this.extContent = extContent; return this; }
    public OutTradeOrderInfo setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; return this; }
    public OutTradeOrderInfo setOutTrade(String outTrade) { this.outTrade = outTrade; return this; }
    public OutTradeOrderInfo setPartner(String partner) { this.partner = partner; return this; }
    public OutTradeOrderInfo setPayAccounts(String payAccounts) { this.payAccounts = payAccounts; return this; }
    public OutTradeOrderInfo setSign(String sign) { this.sign = sign; return this; }
    public OutTradeOrderInfo setSignType(String signType) { this.signType = signType; return this; }
    public OutTradeOrderInfo setSubject(String subject) { this.subject = subject; return this; }
    public OutTradeOrderInfo setTotalFee(String totalFee) { this.totalFee = totalFee; return this; }

    public String getBody() { return body; }
    public String getExtContent() { return extContent; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getOutTrade() { return outTrade; }
    public String getPartner() { return partner; }
    public String getPayAccounts() { return payAccounts; }
    public String getSign() { return sign; }
    public String getSignType() { return signType; }
    public String getSubject() { return subject; }
    public String getTotalFee() { return totalFee; }
}
