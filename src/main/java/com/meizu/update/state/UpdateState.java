/*
 * Integer codes for the update life cycle, from NONE, the value StateManager starts with, through
 * check, download and install outcomes. StateManager compares them by value to decide whether
 * listeners are notified.
 */
package com.meizu.update.state;

public class UpdateState {

    /**
     * 初始状态
     */
    public static final int NONE = 0;

    /**
     * 更新信息可用
     */
    public static final int CHECK_UPDATE_SUCCESS = 1;

    /**
     * 下载过程中的时候
     */
    public static final int DOWNLOADING = 2;

    /**
     * 下载成功
     */
    public static final int DOWNLOAD_SUCCESS = 3;

    /**
     * 下载失败
     */
    public static final int DOWNLOAD_FAIL = 4;

    /**
     * 安装中
     */
    public static final int INSTALLING = 5;

    /**
     * 安装失败
     */
    public static final int INSTALL_FAIL = 6;

    /**
     * 不支持安装
     */
    public static final int INSTALL_NOT_SUPPORT = 7;
}
