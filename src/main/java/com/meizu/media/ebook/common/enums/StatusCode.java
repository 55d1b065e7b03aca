/*
 * Holds 200 as the code that marks a normal status.
 */
package com.meizu.media.ebook.common.enums;

public class StatusCode {
    public static int STATUS_NORMAL = 200; // 正常状态
}
