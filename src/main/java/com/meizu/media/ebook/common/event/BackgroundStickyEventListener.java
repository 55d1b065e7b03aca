/*
 * Background-thread subscriber that registers as sticky, so on startListening the last sticky
 * event posted for the handler's parameter type is delivered at once, before later posts.
 */
package com.meizu.media.ebook.common.event;

import de.greenrobot.event.EventBus;

public abstract class BackgroundStickyEventListener<T> extends BackgroundEventListener<T>{

    public BackgroundStickyEventListener(){
        super();
    }

    public BackgroundStickyEventListener(int priority){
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
