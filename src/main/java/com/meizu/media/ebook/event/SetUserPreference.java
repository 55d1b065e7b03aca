/*
 * Empty marker event with no fields; its type alone is the signal.
 */
package com.meizu.media.ebook.event;

public class SetUserPreference {      //信号设置偏好事件
}
