/*
 * Produces BookShelfManager objects: get() creates one with the no-argument constructor, injects
 * its fields through the stored members injector and returns that same instance.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BookShelfManager_Factory implements Factory<BookShelfManager> {
  private final MembersInjector<BookShelfManager> membersInjector;

  public BookShelfManager_Factory(MembersInjector<BookShelfManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public BookShelfManager get() {
    // Each call returns a new object; this class keeps no cache.
    return MembersInjectors.injectMembers(membersInjector, new BookShelfManager());
  }

  public static Factory<BookShelfManager> create(
      MembersInjector<BookShelfManager> membersInjector) {
    return new BookShelfManager_Factory(membersInjector);
  }
}
