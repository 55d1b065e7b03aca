/*
 * Fills the three dependency fields of an already constructed PurchaseManager from Providers
 * supplied at construction. injectMembers asks each provider for a value on every call, in the
 * order HTTP client, authority, book content, and writes each value directly into the instance's
 * fields. Each static inject method does the same for one field, using a provider the caller
 * passes in. PurchaseManager_Factory accepts an injector of this type and runs it right after it
 * constructs an instance.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A Dagger "MembersInjector" for the {@link PurchaseManager} instances.
 */
public final class PurchaseManager_MembersInjector
    implements MembersInjector<PurchaseManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  
  private final Provider<AuthorityManager> authorityManagerProvider;
  
  private final Provider<BookContentManager> bookContentManagerProvider;

  public PurchaseManager_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // without any check.
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
  }

  public static MembersInjector<PurchaseManager> create(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider) {
    return new PurchaseManager_MembersInjector(
        httpClientManagerProvider,
        authorityManagerProvider,
        bookContentManagerProvider);
  }

  @Override
  public void injectMembers(PurchaseManager instance) {
    // This explicit check rejects a null target whether or not assertions are on, and it does so
    // before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A provider is queried on each injection, so whether instances share a manager depends on the
    // provider, not on this class.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  /**
   * These helpers skip the null check, so a null instance fails at the field write with a plain
   * NullPointerException.
   */
  public static void injectMHttpClientManager(
      PurchaseManager instance, Provider<HttpClientManager> mHttpClientManagerProvider) {
    instance.httpClientManager = mHttpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(
      PurchaseManager instance, Provider<AuthorityManager> mAuthorityManagerProvider) {
    instance.authorityManager = mAuthorityManagerProvider.get();
  }

  public static void injectMBookContentManager(
      PurchaseManager instance, Provider<BookContentManager> mBookContentManagerProvider) {
    instance.bookContentManager = mBookContentManagerProvider.get();
  }
}
