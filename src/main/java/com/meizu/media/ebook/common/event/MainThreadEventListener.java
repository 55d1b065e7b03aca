/*
 * Base for an EventBus subscriber whose onEventMainThread handler runs on the Android main thread,
 * so it may touch views; it registers once per instance at mPriority.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class MainThreadEventListener<T>{

    protected int mPriority=0;

    public MainThreadEventListener(){

    }

    public MainThreadEventListener(int priority){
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

    public abstract void onEventMainThread(T event);

}
