/*
 * Base for a subscriber on the default greenrobot EventBus whose handler, found by its name
 * onEventBackgroundThread, runs off the main thread, ranked by mPriority.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class BackgroundEventListener<T> {

    protected int mPriority=0;

    public BackgroundEventListener(){

    }

    public BackgroundEventListener(int priority){
        mPriority=priority;
    }

    public void startListening() {
        EventBus eventBus = EventBus.getDefault();
        // The check lets startListening be called repeatedly without a second registration.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this, mPriority);
        }
    }

    public void stopListening() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
    }

    public abstract void onEventBackgroundThread(T event);
}
