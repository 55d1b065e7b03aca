/*
 * Fills CommentManager's two injected fields from Providers. The constructor stores the providers
 * and checks them with assert, which has effect only when Java assertions are enabled.
 * injectMembers rejects a null target with NullPointerException, then calls get on each provider
 * every time it runs, so each injection takes whatever instance the provider yields.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentManager_MembersInjector implements MembersInjector<CommentManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public CommentManager_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;  
  }

  public static MembersInjector<CommentManager> create(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    return new CommentManager_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(CommentManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned directly, so these fields must stay non-private and within this package;
    // httpClientManager is set before authorityManager.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }  
  
  /**
   * Each static helper sets a single field and skips the null-target check of injectMembers.
   */
  public static void injectMHttpClientManager(CommentManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(CommentManager instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
