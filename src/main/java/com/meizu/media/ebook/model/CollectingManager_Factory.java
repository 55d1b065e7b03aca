/*
 * Builds CollectingManager instances for Dagger: get() calls the no-argument constructor, then
 * hands the new object to the members injector, which fills its @Inject fields before it is
 * returned.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class CollectingManager_Factory implements Factory<CollectingManager> {
  private final MembersInjector<CollectingManager> membersInjector;
  public CollectingManager_Factory(MembersInjector<CollectingManager> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }
  @Override
  public CollectingManager get() {  
    return MembersInjectors.injectMembers(
        membersInjector, new CollectingManager());
  }

  public static Factory<CollectingManager> create(MembersInjector<CollectingManager> membersInjector) {  
    return new CollectingManager_Factory(membersInjector);
  }
}
