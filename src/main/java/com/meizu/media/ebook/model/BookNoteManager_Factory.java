/*
 * Builds a BookNoteManager on each get() call by running its no-argument constructor and passing
 * the new object through the stored members injector before returning it.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class BookNoteManager_Factory implements Factory<BookNoteManager> {
  private final MembersInjector<BookNoteManager> membersInjector;

  public BookNoteManager_Factory(MembersInjector<BookNoteManager> membersInjector) {
    // Checked only when assertions are enabled; otherwise a null injector is stored and fails
    // later, when get() uses it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public BookNoteManager get() {
    return MembersInjectors.injectMembers(membersInjector, new BookNoteManager());
  }

  public static Factory<BookNoteManager> create(
      MembersInjector<BookNoteManager> membersInjector) {
    return new BookNoteManager_Factory(membersInjector);
  }
}
