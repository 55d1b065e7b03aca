/*
 * Supplies BookReadingManager objects: each get() constructs a fresh instance with the no-argument
 * constructor and returns it only after the held members injector has set its fields.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BookReadingManager_Factory implements Factory<BookReadingManager> {
  private final MembersInjector<BookReadingManager> membersInjector;

  public BookReadingManager_Factory(MembersInjector<BookReadingManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public BookReadingManager get() {
    // The constructor runs before injection, so it cannot rely on any injected field.
    return MembersInjectors.injectMembers(membersInjector, new BookReadingManager());
  }

  public static Factory<BookReadingManager> create(
      MembersInjector<BookReadingManager> membersInjector) {
    return new BookReadingManager_Factory(membersInjector);
  }
}
