/*
 * Empty marker event; its arrival alone tells listeners the scan finished.
 */
package com.meizu.media.ebook.event;

public class LocalFileScanFinishEvent {
}
