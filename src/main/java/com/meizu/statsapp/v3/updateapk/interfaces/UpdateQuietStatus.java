/*
 * Lists the states of a quiet update (idle, checking, downloading, finished, failed), each with a
 * code from 0 to 4 in declaration order and a message equal to its name.
 */
package com.meizu.statsapp.v3.updateapk.interfaces;

public enum UpdateQuietStatus {
    // 无状态
    NONE(0, "NONE"),
    // 检查中
    CHECKING(1, "CHECKING"),
    // 下载中
    DOWNLOADING(2, "DOWNLOADING"),
    // 下载或检查已完成
    COMPLETED(3, "COMPLETED"),
    // 错误
    ERROR(4, "ERROR");



    private int code = 0;
    private String message = null;

    UpdateQuietStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
