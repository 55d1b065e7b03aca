/*
 * Dagger factory whose get never shares an instance: every call returns a new helper with its
 * reading manager already injected.
 */
package com.meizu.media.ebook.controller;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds the helper with the no-arg constructor and injects its fields afterwards.
 */
public final class BookReadingControllerHelper_Factory implements Factory<BookReadingControllerHelper> {
  private final MembersInjector<BookReadingControllerHelper> bookReadingControllerHelperMembersInjector;

  public BookReadingControllerHelper_Factory(
      MembersInjector<BookReadingControllerHelper> bookReadingControllerHelperMembersInjector) {
    // Null is guarded only by an assert, so with assertions off a null injector is accepted here
    // and fails at the first get.
    assert bookReadingControllerHelperMembersInjector != null;
    this.bookReadingControllerHelperMembersInjector = bookReadingControllerHelperMembersInjector;
  }

  @Override
  public BookReadingControllerHelper get() {
    // Injection happens before the helper is returned, so callers never see an unfilled field.
    return MembersInjectors.injectMembers(
        bookReadingControllerHelperMembersInjector, new BookReadingControllerHelper());
  }

  public static Factory<BookReadingControllerHelper> create(
      MembersInjector<BookReadingControllerHelper> bookReadingControllerHelperMembersInjector) {
    return new BookReadingControllerHelper_Factory(bookReadingControllerHelperMembersInjector);
  }
}
