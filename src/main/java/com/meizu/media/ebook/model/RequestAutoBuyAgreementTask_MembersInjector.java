/*
 * Fills the two injected fields of a RequestAutoBuyAgreementTask from Dagger providers. The
 * constructor or create stores the providers. injectMembers then calls each provider once per
 * target and assigns the results. The static inject methods each set one field from a provider
 * that the caller passes in.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestAutoBuyAgreementTask_MembersInjector implements MembersInjector<RequestAutoBuyAgreementTask> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;

  public RequestAutoBuyAgreementTask_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider shows up later
    // as a NullPointerException inside injectMembers.
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  public static MembersInjector<RequestAutoBuyAgreementTask> create(
      Provider<HttpClientManager> httpClientManagerProvider, Provider<AuthorityManager> authorityManagerProvider) {  
      return new RequestAutoBuyAgreementTask_MembersInjector(httpClientManagerProvider, authorityManagerProvider);
  }

  @Override
  public void injectMembers(RequestAutoBuyAgreementTask instance) {
    // A null target is rejected with a clear message before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether tasks share an instance depends on that
    // provider's scope.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Sets only this field and leaves the other one as it was.
   */
  public static void injectMHttpClientManager(RequestAutoBuyAgreementTask instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMAuthorityManager(RequestAutoBuyAgreementTask instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }
}
