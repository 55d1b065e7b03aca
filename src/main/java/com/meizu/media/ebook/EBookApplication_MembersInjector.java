/*
 * Copies the application's three dependencies from Dagger providers into its @Inject fields.
 * injectMembers resolves the network and authority managers right away, but wraps the HTTP client
 * provider in DoubleCheck.lazy, so that manager is only created at the first Lazy.get() and then
 * reused. The static inject methods each set one field the same way.
 */
package com.meizu.media.ebook;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class EBookApplication_MembersInjector implements MembersInjector<EBookApplication> {
  private final Provider<NetworkManager> mNetworkManagerProvider;
  private final Provider<HttpClientManager> mHttpClientManagerProvider;
  private final Provider<AuthorityManager> mAuthorityManagerProvider;

  public EBookApplication_MembersInjector(
      Provider<NetworkManager> mNetworkManagerProvider, Provider<HttpClientManager> mHttpClientManagerProvider, Provider<AuthorityManager> mAuthorityManagerProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails at the first injection.
    assert mNetworkManagerProvider != null;
    this.mNetworkManagerProvider = mNetworkManagerProvider;
    assert mHttpClientManagerProvider != null;
    this.mHttpClientManagerProvider = mHttpClientManagerProvider;
    assert mAuthorityManagerProvider != null;
    this.mAuthorityManagerProvider = mAuthorityManagerProvider;
  }

  public static MembersInjector<EBookApplication> create(
      Provider<NetworkManager> mNetworkManagerProvider, Provider<HttpClientManager> mHttpClientManagerProvider, Provider<AuthorityManager> mAuthorityManagerProvider) {
    return new EBookApplication_MembersInjector(
        mNetworkManagerProvider, mHttpClientManagerProvider, mAuthorityManagerProvider);
  }

  @Override
  public void injectMembers(EBookApplication instance) {
    // A null target throws before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.networkManager = mNetworkManagerProvider.get();
    // DoubleCheck.lazy calls the provider at most once, under a lock, and hands back the cached
    // result on every later get().
    instance.httpClientManagerLazy = DoubleCheck.lazy(mHttpClientManagerProvider);
    instance.authorityManager = mAuthorityManagerProvider.get();
  }

  public static void injectMNetworkManager(EBookApplication instance, Provider<NetworkManager> mNetworkManagerProvider) {
    instance.networkManager = mNetworkManagerProvider.get();
  }

  public static void injectMHttpClientManager(EBookApplication instance, Provider<HttpClientManager> mHttpClientManagerProvider) {
    instance.httpClientManagerLazy = DoubleCheck.lazy(mHttpClientManagerProvider);
  }

  public static void injectMAuthorityManager(EBookApplication instance, Provider<AuthorityManager> mAuthorityManagerProvider) {
    instance.authorityManager = mAuthorityManagerProvider.get();
  }
}
