/*
 * Launch-image config bean: image and redirect addresses, stay time, a skip flag and a start/end
 * window.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

import java.io.Serializable;

/**
 * 启动图配置。
 */
@ServiceBean
public class FirstScreenAd implements Serializable {
    public long id;
    /**
     * 启动图片地址
     */
    public String imageUrl;
    /**
     * 启动图点击跳转地址
     */
    public String imageRedirectUrl;
    /**
     * 按钮点击后跳转地址
     */
    public String buttonRedirectUrl;
    /**
     * 停留时长
     */
    public int staySeconds;
    /**
     * 是否可以跳过
     */
    public int ignorable;
    /**
     * startTime and endTime carry no unit in this class, unlike AdGroup's millisecond window;
     * ignorable above is an int flag, not a boolean.
     */
    public long startTime;
    public long endTime;

    /**
     * Addresses are quoted and numbers are not; a null address prints as 'null'.
     */
    @Override
    public String toString() {
        return "FirstScreenAd{" +
                "id=" + id +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageRedirectUrl='" + imageRedirectUrl + '\'' +
                ", buttonRedirectUrl='" + buttonRedirectUrl + '\'' +
                ", staySeconds=" + staySeconds +
                ", ignorable=" + ignorable +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
