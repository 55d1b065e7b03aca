/*
 * Empty marker event with no fields; only its type is meaningful.
 */
package com.meizu.media.ebook.event;

public class LoadMessageEvent {
}
