/*
 * Populates seven fields of an already constructed BookReadingManager from matching providers: the
 * context and the download, authority, HTTP client, network, book content and purchase managers.
 * The constructor only stores the providers, and values are drawn from them each time
 * injectMembers runs, so the instance gets whatever the bindings return at that moment. The static
 * inject methods let a caller set one field at a time with a provider of its own.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookReadingManager_MembersInjector implements MembersInjector<BookReadingManager> {
  /**
   * Providers stay unresolved until injection, so no dependency is built until a
   * BookReadingManager is actually injected.
   */
  private final Provider<Context> contextProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;

  public BookReadingManager_MembersInjector(
      Provider<Context> contextProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    // These checks run only when the JVM has assertions enabled; without them a null provider is
    // accepted here and throws NullPointerException on its first get() in injectMembers.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
  }

  public static MembersInjector<BookReadingManager> create(
      Provider<Context> contextProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider) {
    // Static entry point equivalent to the constructor, returning the injector under its
    // MembersInjector interface type.
    return new BookReadingManager_MembersInjector(contextProvider, downloadManagerProvider, authorityManagerProvider, httpClientManagerProvider, networkManagerProvider, bookContentManagerProvider, purchaseManagerProvider);
  }

  @Override
  public void injectMembers(BookReadingManager instance) {
    // Rejecting null first means no provider is invoked for a call that cannot succeed.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in this fixed order; if one provider's get() throws, the fields above it
    // are already set and those below keep their previous values.
    instance.context = contextProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * Sets only the context field; the instance is not null-checked, so a null instance throws
   * NullPointerException after the provider has already been called.
   */
  public static void injectMContext(BookReadingManager instance,
      Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  /**
   * Like the other single-field setters, it calls the provider once per invocation and leaves
   * every other field of the instance untouched.
   */
  public static void injectMDownloadManager(BookReadingManager instance,
      Provider<DownloadManager> downloadManagerProvider) {
    instance.downloadManager = downloadManagerProvider.get();
  }

  public static void injectMAuthorityManager(BookReadingManager instance,
      Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMHttpClientManager(BookReadingManager instance,
      Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMNetworkManager(BookReadingManager instance,
      Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectMBookContentManager(BookReadingManager instance,
      Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMPurchaseManager(BookReadingManager instance,
      Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }
}
