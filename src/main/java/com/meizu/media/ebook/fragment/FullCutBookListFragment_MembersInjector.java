/*
 * Dagger members injector for FullCutBookListFragment. It holds five providers, and injectMembers
 * takes one object from each and assigns it to the matching fragment field. The static inject
 * methods each set a single field from a provider given by the caller. Each injection calls get
 * again, so whether fragments share one manager depends on the provider's scope.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fields are assigned by direct access, so the target fields must be visible from this package.
 */
public final class FullCutBookListFragment_MembersInjector implements MembersInjector<FullCutBookListFragment> {
  private final Provider<CartManager> cartManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;

  /**
   * The asserts only check for null providers when Java assertions are enabled. Otherwise a null
   * provider fails later, on the first get in injectMembers.
   */
  public FullCutBookListFragment_MembersInjector(Provider<CartManager> cartManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {  
    assert cartManagerProvider != null;
    this.cartManagerProvider = cartManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider; 
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider; 
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider; 
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
  }

  /**
   * Factory with the same argument order as the constructor: cart, book content, purchase,
   * authority, HTTP client.
   */
  public static MembersInjector<FullCutBookListFragment> create(
      Provider<CartManager> cartManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider) {
    return new FullCutBookListFragment_MembersInjector(cartManagerProvider, bookContentManagerProvider, purchaseManagerProvider, authorityManagerProvider, httpClientManagerProvider);
  }

  @Override
  public void injectMembers(FullCutBookListFragment instance) {
    // Fails fast on a null fragment before any provider is asked for an object.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // All five fields are set in a fixed order. If a provider throws, the fields before it are
    // already assigned and those after it are not.
    instance.cartManager = cartManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  /**
   * Static variants set one field each without needing an injector instance. The provider comes
   * from the caller rather than from the fields above.
   */
  public static void injectMCartManager(
      FullCutBookListFragment instance, Provider<CartManager> cartManagerProvider) {
    instance.cartManager = cartManagerProvider.get();
  }

  public static void injectMBookContentManager(
      FullCutBookListFragment instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMPurchaseManager(
      FullCutBookListFragment instance, Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  public static void injectMAuthorityManager(
      FullCutBookListFragment instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMHttpClientManager(
      FullCutBookListFragment instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }
}
