/*
 * Builds PurchaseManager objects for Dagger. get() creates one with the no-argument constructor
 * and passes it to the stored members injector, which fills its fields before the object is
 * returned.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * A {@link Factory} for {@link PurchaseManager}
 */
public final class PurchaseManager_Factory implements Factory<PurchaseManager> {
  private final MembersInjector<PurchaseManager> membersInjector;
  
  public PurchaseManager_Factory(MembersInjector<PurchaseManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public PurchaseManager get() {
    // Every call builds a new PurchaseManager, so two get() calls return two distinct objects.
    return MembersInjectors.injectMembers(
        membersInjector, new PurchaseManager());
  }

  public static Factory<PurchaseManager> create(
      MembersInjector<PurchaseManager> membersInjector) {
    return new PurchaseManager_Factory(membersInjector);
  }
}
