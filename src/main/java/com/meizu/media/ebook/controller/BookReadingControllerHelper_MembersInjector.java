/*
 * Dagger members injector: injectMembers writes a value from the provider into the helper's
 * package-private field. A null target throws NullPointerException instead of being skipped.
 */
package com.meizu.media.ebook.controller;

import com.meizu.media.ebook.model.BookReadingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BookReadingControllerHelper's reading manager.
 */
public final class BookReadingControllerHelper_MembersInjector implements MembersInjector<BookReadingControllerHelper> {
  private final Provider<BookReadingManager> bookReadingManagerProvider;

  public BookReadingControllerHelper_MembersInjector(
      Provider<BookReadingManager> bookReadingManagerProvider) {
    // As in the factory, null is checked by assert only.
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
  }

  public static MembersInjector<BookReadingControllerHelper> create(
      Provider<BookReadingManager> bookReadingManagerProvider) {
    return new BookReadingControllerHelper_MembersInjector(
        bookReadingManagerProvider);
  }

  @Override
  public void injectMembers(BookReadingControllerHelper instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection; whether it returns the same manager each time
    // depends on how it is bound.
    instance.bookReadingManager = bookReadingManagerProvider.get();
  }
}
