/*
 * Fills the three @Inject fields of CoinsBillsFragment from Dagger providers. create is a static
 * factory over the constructor. injectMembers calls get on each provider and assigns the result,
 * while injectMNetworkManager sets only networkManager.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoinsBillsFragment_MembersInjector implements MembersInjector<CoinsBillsFragment> {
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public CoinsBillsFragment_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {  
    // These checks run only when Java assertions are enabled. Without them, a null provider is
    // accepted here and fails later in injectMembers.
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<CoinsBillsFragment> create(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new CoinsBillsFragment_MembersInjector(
        authorityManagerProvider, httpClientManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(CoinsBillsFragment instance) {
    // A null fragment is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuthorityManager = authorityManagerProvider.get();
    instance.mHttpClientManager = httpClientManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMNetworkManager(
      CoinsBillsFragment instance, Provider<NetworkManager> networkManagerProvider) {
    // Leaves mAuthorityManager and mHttpClientManager untouched, so it cannot replace a full
    // injectMembers call.
    instance.networkManager = networkManagerProvider.get();
  }
}
