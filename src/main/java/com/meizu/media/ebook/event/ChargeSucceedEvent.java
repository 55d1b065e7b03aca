/*
 * Field-less marker event; its type alone carries the signal to listeners.
 */
package com.meizu.media.ebook.event;

public class ChargeSucceedEvent {

    public ChargeSucceedEvent() {
        super();
    }
}
