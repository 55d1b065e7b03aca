/*
 * Carries one message id in a public, mutable field for listeners.
 */
package com.meizu.media.ebook.event;

public class MessageUpdateEvent {
    public long mId;

    public MessageUpdateEvent(long id) {
        this.mId = id;
    }
}
