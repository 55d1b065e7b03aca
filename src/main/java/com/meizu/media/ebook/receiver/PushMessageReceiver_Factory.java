/*
 * Dagger factory that creates a PushMessageReceiver and fills its injected fields through the
 * given MembersInjector.
 */
package com.meizu.media.ebook.receiver;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PushMessageReceiver_Factory implements Factory<PushMessageReceiver> {
  private final MembersInjector<PushMessageReceiver> membersInjector;

  public PushMessageReceiver_Factory(MembersInjector<PushMessageReceiver> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public PushMessageReceiver get() {  
    // Each call builds a new receiver; a null injector is caught only by the constructor's assert,
    // which runs only when assertions are enabled.
    return MembersInjectors.injectMembers(membersInjector, new PushMessageReceiver());
  }

  public static Factory<PushMessageReceiver> create(MembersInjector<PushMessageReceiver> membersInjector) {  
    return new PushMessageReceiver_Factory(membersInjector);
  }
}
