/*
 * Supplies AttendingManager instances for dependency injection: get builds one with the no-arg
 * constructor and then has the members injector fill its injected fields, so an instance is ready
 * only after injection.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class AttendingManager_Factory implements Factory<AttendingManager> {
  private final MembersInjector<AttendingManager> membersInjector;

  public AttendingManager_Factory(MembersInjector<AttendingManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public AttendingManager get() {
    return MembersInjectors.injectMembers(membersInjector, new AttendingManager());
  }

  public static Factory<AttendingManager> create(MembersInjector<AttendingManager> membersInjector) {
    return new AttendingManager_Factory(membersInjector);
  }
}
