/*
 * Fills the httpClientManager and authorityManager fields of an existing BookNoteManager from two
 * providers. injectMembers sets both fields in one call, while the static inject methods each set
 * one field from a provider the caller passes in. The providers are only stored at construction,
 * so their get() runs again on every injection.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookNoteManager_MembersInjector implements MembersInjector<BookNoteManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public BookNoteManager_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<BookNoteManager> create(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    return new BookNoteManager_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(BookNoteManager instance) {
    if (instance == null) {
      // A null target is rejected up front, before either provider is asked for a value.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check the instance for null, so a null instance throws
   * NullPointerException at the field write.
   */
  public static void injectMHttpClientManager(BookNoteManager instance,
      Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(BookNoteManager instance,
      Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
