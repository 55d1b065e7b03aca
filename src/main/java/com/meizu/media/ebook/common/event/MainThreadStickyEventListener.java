/*
 * Main-thread subscriber registered as sticky: startListening delivers the last sticky event
 * posted for the handler's type immediately on the main thread, then later posts as usual.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class MainThreadStickyEventListener<T> extends MainThreadEventListener<T>{

    public MainThreadStickyEventListener(){
        super();
    }

    public MainThreadStickyEventListener(int priority){
        super(priority);
    }

    @Override
    public void startListening() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this, mPriority);
        }
    }

}
