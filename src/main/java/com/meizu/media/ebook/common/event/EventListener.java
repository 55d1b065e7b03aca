/*
 * Base for a subscriber on the default EventBus whose onEvent handler runs on the thread that
 * posts the event; startListening registers once at mPriority and stopListening unregisters.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class EventListener<T> {

    protected int mPriority=0;

    public EventListener(){

    }

    public EventListener(int priority){
        mPriority=priority;
    }

    public void startListening() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this, mPriority);
        }
    }

    public void stopListening() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
    }

    public abstract void onEvent(T event);
}
