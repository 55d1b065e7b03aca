/*
 * Hands BottomBuyDialogActivity its network, HTTP, authority, cart and OkHttp managers. create
 * stores one provider per field. Each injectMembers call asks all five providers for a value and
 * writes them into the activity's fields, which must happen before the activity uses them.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.OKHttpClientManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BottomBuyDialogActivity's injected fields, in the order DaggerEBookComponent passes them.
 */
public final class BottomBuyDialogActivity_MembersInjector implements MembersInjector<BottomBuyDialogActivity> {
  /**
   * Five providers, kept so the same injector can fill any number of activities.
   */
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<CartManager> cartManagerProvider;
  private final Provider<OKHttpClientManager> oKHttpClientManagerProvider;

  public BottomBuyDialogActivity_MembersInjector(
      Provider<NetworkManager> networkManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<CartManager> cartManagerProvider,
      Provider<OKHttpClientManager> oKHttpClientManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider is stored and fails when
    // injectMembers calls get().
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert cartManagerProvider != null;
    this.cartManagerProvider = cartManagerProvider;
    assert oKHttpClientManagerProvider != null;
    this.oKHttpClientManagerProvider = oKHttpClientManagerProvider;
  }

  /**
   * The five positional parameters must stay in the constructor's order; two providers of the same
   * type swapped here would compile and fill the wrong field.
   */
  public static MembersInjector<BottomBuyDialogActivity> create(
      Provider<NetworkManager> networkManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<CartManager> cartManagerProvider,
      Provider<OKHttpClientManager> oKHttpClientManagerProvider) {
    return new BottomBuyDialogActivity_MembersInjector(
        networkManagerProvider,
        httpClientManagerProvider,
        authorityManagerProvider,
        cartManagerProvider,
        oKHttpClientManagerProvider);
  }

  @Override
  public void injectMembers(BottomBuyDialogActivity instance) {
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each value is taken straight from get() with no null check, so the provider decides what the
    // activity receives.
    instance.networkManager = networkManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.cartManager = cartManagerProvider.get();
    instance.okHttpClientManager = oKHttpClientManagerProvider.get();
  }
}
