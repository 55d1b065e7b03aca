package com.igexin.sdk.message;

/* Stand-in for the Getui push SDK (not served): registers nothing and sends nothing. */
public class GTTransmitMessage {
    private String appid;
    private String taskId;
    private String messageId;
    private byte[] payload;
    private String pkgName;
    private String clientId;

    public String getAppid() { return appid; }
    public String getTaskId() { return taskId; }
    public String getMessageId() { return messageId; }
    public byte[] getPayload() { return payload; }
    public String getPkgName() { return pkgName; }
    public String getClientId() { return clientId; }
}
