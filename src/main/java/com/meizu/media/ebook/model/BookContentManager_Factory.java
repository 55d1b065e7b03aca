/*
 * Creates BookContentManager with its no-argument constructor, then applies member injection, so
 * its injected fields are unset while the constructor runs.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BookContentManager_Factory implements Factory<BookContentManager> {
  private final MembersInjector<BookContentManager> membersInjector;

  public BookContentManager_Factory(
      MembersInjector<BookContentManager> membersInjector) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public BookContentManager get() {  
    return MembersInjectors.injectMembers(membersInjector, new BookContentManager());
  }

  public static Factory<BookContentManager> create(
      MembersInjector<BookContentManager> membersInjector) {  
    return new BookContentManager_Factory(membersInjector);
  }
}
