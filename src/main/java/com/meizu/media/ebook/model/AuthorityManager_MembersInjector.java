/*
 * Fills AuthorityManager's injected fields. httpClientManager becomes a lazy wrapper that creates
 * the HTTP client manager on its first get() and reuses it afterwards; networkManager is taken
 * from its provider at once.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AuthorityManager_MembersInjector implements MembersInjector<AuthorityManager> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public AuthorityManager_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {  
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<AuthorityManager> create(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider) {  
    return new AuthorityManager_MembersInjector(httpClientManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(AuthorityManager instance) {  
    // Rejects a null target before touching any field.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // DoubleCheck.lazy memoizes the provider's first result per wrapper.
    instance.httpClientManager = DoubleCheck.lazy(httpClientManagerProvider);
    instance.networkManager = networkManagerProvider.get();
  }

  /**
   * Sets one field with the same rule as injectMembers, without the null check on the instance.
   */
  public static void injectMHttpClientManager(
      AuthorityManager instance, Provider<HttpClientManager> httpClientManagerProvider) {  
    instance.httpClientManager = DoubleCheck.lazy(httpClientManagerProvider);
  }

  public static void injectMNetworkManager(
      AuthorityManager instance, Provider<NetworkManager> networkManagerProvider) {  
    instance.networkManager = networkManagerProvider.get();
  }
}
