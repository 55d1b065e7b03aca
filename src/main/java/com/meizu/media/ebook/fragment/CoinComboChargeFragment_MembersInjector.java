/*
 * Fills a CoinComboChargeFragment's httpClientManager, networkManager and purchaseManager fields
 * from three providers. The constructor, or create, stores the providers. Each injectMembers call
 * takes one value from each provider and assigns it, and a null fragment throws
 * NullPointerException. The static inject methods each set one field from a provider the caller
 * passes in, without that null check.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoinComboChargeFragment_MembersInjector implements MembersInjector<CoinComboChargeFragment> {
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;

  public CoinComboChargeFragment_MembersInjector(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider shows up later
    // as a NullPointerException inside injectMembers.
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  public static MembersInjector<CoinComboChargeFragment> create(
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {  
    return new CoinComboChargeFragment_MembersInjector(
      httpClientManagerProvider,
      networkManagerProvider,
      purchaseManagerProvider);
  }

  @Override
  public void injectMembers(CoinComboChargeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on each provider for every injection, so whether fragments share an instance
    // depends on how each provider is scoped.
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * Sets only httpClientManager. A null instance or provider fails here with a
   * NullPointerException rather than a message.
   */
  public static void injectMHttpClientManager(CoinComboChargeFragment instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMNetworkManager(CoinComboChargeFragment instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMPurchaseManager(CoinComboChargeFragment instance, Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }
}
