/*
 * Sets the purchaseManager field of a CartManager after its constructor has run; the constructor
 * argument is handled by CartManager_Factory, not here.
 */
package com.meizu.media.ebook.model;

import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CartManager_MembersInjector implements MembersInjector<CartManager> {
  private final Provider<PurchaseManager> purchaseManagerProvider;

  public CartManager_MembersInjector(Provider<PurchaseManager> purchaseManagerProvider) {
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  public static MembersInjector<CartManager> create(
      Provider<PurchaseManager> purchaseManagerProvider) {
    return new CartManager_MembersInjector(purchaseManagerProvider);
  }

  @Override
  public void injectMembers(CartManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only this field is injected; okHttpClientManager and cartService are already set by the
    // constructor.
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * Single-field variant with no null check on the instance, so a null instance throws
   * NullPointerException after the provider is called.
   */
  public static void injectMPurchaseManager(CartManager instance,
      Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }
}
