/*
 * Builds PurchaseManager instances for Dagger. Each get() constructs a manager with an
 * OKHttpClientManager taken from the provider. It then runs the members injector on it, so the
 * field dependencies are set before the manager is returned.
 */
package com.meizu.media.ebook.model.purchase;

import com.meizu.media.ebook.model.OKHttpClientManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PurchaseManager_Factory implements Factory<PurchaseManager> {
  private final MembersInjector<PurchaseManager> membersInjector;
  private final Provider<OKHttpClientManager> okHttpClientManagerProvider;

  public PurchaseManager_Factory(
      MembersInjector<PurchaseManager> membersInjector, Provider<OKHttpClientManager> okHttpClientManagerProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert okHttpClientManagerProvider != null;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public PurchaseManager get() {  
    // Constructor injection runs first and field injection second, so the manager's injected
    // fields are still unset while its constructor runs.
    return MembersInjectors.injectMembers(
        membersInjector, new PurchaseManager(okHttpClientManagerProvider.get()));
  }

  public static Factory<PurchaseManager> create(
      MembersInjector<PurchaseManager> membersInjector, Provider<OKHttpClientManager> okHttpClientManagerProvider) {  
    return new PurchaseManager_Factory(membersInjector, okHttpClientManagerProvider);
  }
}
