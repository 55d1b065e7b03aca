/*
 * Fills BookContentManager's httpClientManager and authorityManager from their providers. Both are
 * resolved at once, unlike AuthorityManager, which gets its HTTP client manager through a lazy
 * wrapper.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookContentManager_MembersInjector implements MembersInjector<BookContentManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public BookContentManager_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<BookContentManager> create(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {  
    return new BookContentManager_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(BookContentManager instance) {  
    // Rejects a null target before assigning either field.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Each static helper sets one field with the same rule as injectMembers, without the null check.
   */
  public static void injectMHttpClientManager(
      BookContentManager instance, Provider<HttpClientManager> httpClientManagerProvider) {  
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(
      BookContentManager instance, Provider<AuthorityManager> authorityManagerProvider) {  
    instance.authorityManager = authorityManagerProvider.get();
  }
}
