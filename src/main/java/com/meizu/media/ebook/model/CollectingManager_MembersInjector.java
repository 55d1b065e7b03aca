/*
 * Fills CollectingManager's three @Inject fields for Dagger. Each provider's get() is called at
 * every injection, so the provider's own scope decides whether instances are shared between
 * managers. The static inject methods set a single field from a given provider.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CollectingManager_MembersInjector implements MembersInjector<CollectingManager> {
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  /**
   * The asserts only run with Java assertions enabled; otherwise a null provider goes unnoticed
   * until injectMembers calls get() on it.
   */
  public CollectingManager_MembersInjector(Provider<BookContentManager> bookContentManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }
  @Override
  public void injectMembers(CollectingManager instance) {    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static MembersInjector<CollectingManager> create(Provider<BookContentManager> bookContentManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
      return new CollectingManager_MembersInjector(bookContentManagerProvider, httpClientManagerProvider, authorityManagerProvider);
  }

  /**
   * Sets only this one field, leaving the other two as they were.
   */
  public static void injectMBookContentManager(CollectingManager instance, Provider<BookContentManager> bookContentManagerProvider) {    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMHttpClientManager(CollectingManager instance, Provider<HttpClientManager> httpClientManagerProvider) {    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(CollectingManager instance, Provider<AuthorityManager> authorityManagerProvider) {    instance.authorityManager = authorityManagerProvider.get();
  }
}
