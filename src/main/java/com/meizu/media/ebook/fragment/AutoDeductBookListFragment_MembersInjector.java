/*
 * Fills AutoDeductBookListFragment's two @Inject fields from Dagger providers, either through an
 * instance built with the constructor or create, or through the static per-field helpers.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutoDeductBookListFragment_MembersInjector
    implements MembersInjector<AutoDeductBookListFragment> {
  private final Provider<AuthorityManager> authorityManagerProvider;

  private final Provider<HttpClientManager> httpClientManagerProvider;

  public AutoDeductBookListFragment_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is
    // accepted here and fails later in injectMembers.
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
  }

  @Override
  public void injectMembers(AutoDeductBookListFragment instance) {
    // A null target is rejected with an explicit NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether instances are shared depends on the provider's
    // binding.
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static MembersInjector<AutoDeductBookListFragment> create(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {
    return new AutoDeductBookListFragment_MembersInjector(
        authorityManagerProvider, httpClientManagerProvider);
  }

  /**
   * Assigns only authorityManager, for callers that inject one field at a time.
   */
  public static void injectMAuthorityManager(
      AutoDeductBookListFragment instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Assigns only httpClientManager from its provider.
   */
  public static void injectMHttpClientManager(
      AutoDeductBookListFragment instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }
}
