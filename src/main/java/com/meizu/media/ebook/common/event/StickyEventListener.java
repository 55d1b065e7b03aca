/*
 * Posting-thread subscriber registered as sticky, so startListening hands it the most recent
 * sticky event of its handler's type right away, then later posts.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class StickyEventListener<T> extends EventListener<T>{

    public StickyEventListener(){
        super();
    }

    public StickyEventListener(int priority){
        super(priority);
    }

    @Override
    public void startListening() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.registerSticky(this,mPriority);
        }
    }

}
