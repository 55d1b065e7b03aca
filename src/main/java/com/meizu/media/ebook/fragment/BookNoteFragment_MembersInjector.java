/*
 * Hands BookNoteFragment its note manager, authority manager and reading controller helper. create
 * stores the three providers. Each injectMembers call asks every provider for a value and writes
 * it into the matching field of the given fragment.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookNoteManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BookNoteFragment's three injected fields.
 */
public final class BookNoteFragment_MembersInjector implements MembersInjector<BookNoteFragment> {
  private final Provider<BookNoteManager> bookNoteManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider;

  public BookNoteFragment_MembersInjector(
      Provider<BookNoteManager> bookNoteManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {
    // Asserts run only with assertions enabled; otherwise a null provider is kept and fails when
    // injectMembers calls get() on it.
    assert bookNoteManagerProvider != null;
    this.bookNoteManagerProvider = bookNoteManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookReadingControllerHelperProvider != null;
    this.bookReadingControllerHelperProvider = bookReadingControllerHelperProvider;
  }

  /**
   * Takes the providers in the same order as the constructor; two swapped providers of different
   * types would not compile.
   */
  public static MembersInjector<BookNoteFragment> create(
      Provider<BookNoteManager> bookNoteManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {
    return new BookNoteFragment_MembersInjector(
        bookNoteManagerProvider,
        authorityManagerProvider,
        bookReadingControllerHelperProvider);
  }

  @Override
  public void injectMembers(BookNoteFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in declaration order from fresh get() calls, so every injection reads the
    // providers' current values.
    instance.mBookNoteManager = bookNoteManagerProvider.get();
    instance.mAuthorityManager = authorityManagerProvider.get();
    instance.mReadingControllerHelper = bookReadingControllerHelperProvider.get();
  }
}
