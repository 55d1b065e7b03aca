/*
 * Fills the three injected fields of AttendingManager from providers. injectMembers sets
 * bookContentManager, httpClientManager and authorityManager in one call, each from its own
 * provider's get, while the static inject methods set a single field on a given instance. The
 * constructor checks the providers for null only through assert, which takes effect only when
 * assertions are enabled.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AttendingManager_MembersInjector implements MembersInjector<AttendingManager> {
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public AttendingManager_MembersInjector(
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {  
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<AttendingManager> create(
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    return new AttendingManager_MembersInjector(
        bookContentManagerProvider, httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(AttendingManager instance) {
    // A null instance fails with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried on every call, so whether instances are shared depends on how those
    // providers are scoped.
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Static setters inject a single field; unlike injectMembers they do no explicit null check on
   * instance.
   */
  public static void injectMBookContentManager(
      AttendingManager instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMHttpClientManager(
      AttendingManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(
      AttendingManager instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
