/*
 * Empty marker event carrying no data; its type is the entire message.
 */
package com.meizu.media.ebook.event;

public class LocalImportedEvent {
}
