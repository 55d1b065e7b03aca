/*
 * Pairs an integer event type with a file path in public, mutable fields.
 */
package com.meizu.media.ebook.event;

public class LocalFileEvent {
    public String path;
    public int eventTpye;

    public LocalFileEvent(int type, String path) {
        this.eventTpye = type;
        this.path = path;
    }
}
