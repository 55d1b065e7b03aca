/*
 * Builds CartManager objects: get() pulls an OKHttpClientManager from its provider, passes it to
 * the constructor, then runs the members injector to set purchaseManager and returns the instance.
 * Constructor work, including creating the cart service, therefore happens before purchaseManager
 * is set.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CartManager_Factory implements Factory<CartManager> {
  private final MembersInjector<CartManager> membersInjector;

  private final Provider<OKHttpClientManager> okHttpClientManagerProvider;

  public CartManager_Factory(
      MembersInjector<CartManager> membersInjector,
      Provider<OKHttpClientManager> okHttpClientManagerProvider) {
    // These checks run only with assertions enabled; with assertions disabled, a null provider
    // fails at the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert okHttpClientManagerProvider != null;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public CartManager get() {
    return MembersInjectors.injectMembers(
        membersInjector, new CartManager(okHttpClientManagerProvider.get()));
  }

  public static Factory<CartManager> create(
      MembersInjector<CartManager> membersInjector,
      Provider<OKHttpClientManager> okHttpClientManagerProvider) {
    return new CartManager_Factory(membersInjector, okHttpClientManagerProvider);
  }
}
