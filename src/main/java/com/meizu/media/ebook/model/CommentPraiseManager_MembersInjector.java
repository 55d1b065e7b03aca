/*
 * Fills CommentPraiseManager's two injected fields from Providers. The constructor keeps the
 * providers after assert checks, which run only when Java assertions are enabled. injectMembers
 * throws NullPointerException for a null target, otherwise calls get on both providers each time,
 * so every injection receives whatever the providers yield at that moment.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommentPraiseManager_MembersInjector implements MembersInjector<CommentPraiseManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public CommentPraiseManager_MembersInjector(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;  
  }

  public static MembersInjector<CommentPraiseManager> create(Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    return new CommentPraiseManager_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(CommentPraiseManager instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigned directly, so these fields must stay non-private and within this package.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }  
  
  /**
   * The static helpers set one field each and skip the null-target check of injectMembers.
   */
  public static void injectMHttpClientManager(CommentPraiseManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(CommentPraiseManager instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
