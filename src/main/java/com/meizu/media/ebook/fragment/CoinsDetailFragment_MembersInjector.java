/*
 * Fills the two @Inject fields of CoinsDetailFragment, mAuthorityManager and mHttpClientManager,
 * from Dagger providers. injectMembers calls get on each provider every time it runs. create is a
 * static factory over the constructor. Unlike the bills fragment's injector, this one has no
 * network manager to supply.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoinsDetailFragment_MembersInjector
    implements MembersInjector<CoinsDetailFragment> {
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;

  public CoinsDetailFragment_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
  }

  public static MembersInjector<CoinsDetailFragment> create(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {
    return new CoinsDetailFragment_MembersInjector(
        authorityManagerProvider, httpClientManagerProvider);
  }

  @Override
  public void injectMembers(CoinsDetailFragment instance) {
    // A null fragment fails with a NullPointerException before either provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuthorityManager = authorityManagerProvider.get();
    instance.mHttpClientManager = httpClientManagerProvider.get();
  }
}
