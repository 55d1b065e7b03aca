/*
 * Field-less marker event; the empty constructor only calls Object's constructor.
 */
package com.meizu.media.ebook.event;

public class ScrollFinishEvent {


    public ScrollFinishEvent() {
        super();
    }
}
