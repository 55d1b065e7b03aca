/*
 * Dagger members injector for MainFragment that stores three providers and copies one object from
 * each into the fragment's authority, cart and purchase manager fields. injectMembers sets all
 * three, and the static methods set one field each from a caller-supplied provider.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Providers are final and fixed at construction, so one injector always fills fragments from the
 * same three sources.
 */
public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<CartManager> cartManagerProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;

  /**
   * The null checks are asserts, so they are only active when Java assertions are enabled.
   */
  public MainFragment_MembersInjector(Provider<AuthorityManager> authorityManagerProvider,
      Provider<CartManager> cartManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert cartManagerProvider != null;
    this.cartManagerProvider = cartManagerProvider; 
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  public static MembersInjector<MainFragment> create(
      Provider<AuthorityManager> authorityManagerProvider, Provider<CartManager> cartManagerProvider, Provider<PurchaseManager> purchaseManagerProvider) {
    return new MainFragment_MembersInjector(authorityManagerProvider, cartManagerProvider, purchaseManagerProvider);
  }

  /**
   * A null fragment throws NullPointerException before any provider is called. Otherwise the three
   * fields are set in declaration order.
   */
  @Override
  public void injectMembers(MainFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authorityManager = authorityManagerProvider.get();
    instance.cartManager = cartManagerProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * Sets only authorityManager and leaves the other two fields unchanged.
   */
  public static void injectMAuthorityManager(
      MainFragment instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  /**
   * Sets only cartManager and leaves the other two fields unchanged.
   */
  public static void injectMCartManager(
      MainFragment instance, Provider<CartManager> cartManagerProvider) {
    instance.cartManager = cartManagerProvider.get();
  }

  /**
   * Sets only purchaseManager from the given provider.
   */
  public static void injectMPurchaseManager(
      MainFragment instance, Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }
}
