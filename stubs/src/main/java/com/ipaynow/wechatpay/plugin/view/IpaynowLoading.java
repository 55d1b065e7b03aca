// Stand-in for the iPayNow WeChat pay plugin's loading dialog interface.
package com.ipaynow.wechatpay.plugin.view;

public interface IpaynowLoading {
    void setLoadingMsg(String message);

    Object show();

    boolean isShowing();

    void dismiss();
}
