/*
 * Fills CoinsRechargeActivity's purchaseManager and networkManager fields from two providers held
 * since construction. injectMembers rejects a null activity, then takes one value from each
 * provider. The static inject methods set a single field from a provider passed in on each call.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoinsRechargeActivity_MembersInjector implements MembersInjector<CoinsRechargeActivity> {
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;

  public CoinsRechargeActivity_MembersInjector(Provider<PurchaseManager> purchaseManagerProvider, Provider<NetworkManager> networkManagerProvider) {  
    // These asserts check only when assertions are enabled. Otherwise a null provider is kept and
    // shows up only when get() is called.
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * A factory that just wraps the constructor.
   */
  public static MembersInjector<CoinsRechargeActivity> create(Provider<PurchaseManager> purchaseManagerProvider, Provider<NetworkManager> networkManagerProvider) {  
      return new CoinsRechargeActivity_MembersInjector(purchaseManagerProvider, networkManagerProvider);
  }

  /**
   * Each call takes a fresh get() from both providers. Whether that returns a shared instance is
   * up to the provider.
   */
  @Override
  public void injectMembers(CoinsRechargeActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.purchaseManager = purchaseManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMPurchaseManager(CoinsRechargeActivity instance, Provider<PurchaseManager> mPurchaseManagerProvider) {
    instance.purchaseManager = mPurchaseManagerProvider.get();
  }

  public static void injectMNetworkManager(CoinsRechargeActivity instance, Provider<NetworkManager> mNetworkManagerProvider) {
    instance.networkManager = mNetworkManagerProvider.get();
  }

}
