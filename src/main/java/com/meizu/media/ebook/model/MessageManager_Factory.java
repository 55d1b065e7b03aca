/*
 * Supplies MessageManager instances for injection. Each get call builds a new instance with the
 * no-argument constructor and then runs the members injector on it, so httpClientManager is filled
 * in before the instance is returned.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class MessageManager_Factory implements Factory<MessageManager> {
  private final MembersInjector<MessageManager> membersInjector;

  public MessageManager_Factory(MembersInjector<MessageManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public MessageManager get() {
    return MembersInjectors.injectMembers(membersInjector, new MessageManager());
  }

  public static Factory<MessageManager> create(MembersInjector<MessageManager> membersInjector) {
    return new MessageManager_Factory(membersInjector);
  }
}
