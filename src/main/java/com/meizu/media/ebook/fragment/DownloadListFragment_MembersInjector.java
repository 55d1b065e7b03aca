/*
 * Hands DownloadListFragment seven managers, each from its own Provider. create stores the
 * providers without checking them, and injectMembers asks every provider for a value and writes it
 * into the fragment's matching field. It must run before the fragment reads any of these fields.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the seven injected fields of DownloadListFragment from their providers.
 */
public final class DownloadListFragment_MembersInjector implements MembersInjector<DownloadListFragment> {
  /**
   * One provider per field, kept for the injector's lifetime so it can fill any number of
   * fragments.
   */
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  /**
   * Supplies the ChineseAllDownloadManager that ends up in the fragment's downloadManager field.
   */
  private final Provider<ChineseAllDownloadManager> downloadManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<BookReadingManager> bookReadingManagerProvider;

  public DownloadListFragment_MembersInjector(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<ChineseAllDownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider) {
    // Providers are stored as given, with no null check; a null one first fails when injectMembers
    // calls get() on it.
    this.purchaseManagerProvider = purchaseManagerProvider;
    this.authorityManagerProvider = authorityManagerProvider;
    this.httpClientManagerProvider = httpClientManagerProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.bookContentManagerProvider = bookContentManagerProvider;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
  }

  public static MembersInjector<DownloadListFragment> create(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<ChineseAllDownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider) {
    // Same positional order as the constructor; the two manager providers have different types,
    // but any swap of same-typed ones would compile and fill the wrong field.
    return new DownloadListFragment_MembersInjector(purchaseManagerProvider, authorityManagerProvider,
        httpClientManagerProvider, downloadManagerProvider, networkManagerProvider,
        bookContentManagerProvider, bookReadingManagerProvider);
  }

  @Override
  public void injectMembers(DownloadListFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in declaration order from fresh get() calls; whatever a provider returns,
    // null included, is stored unchecked.
    instance.purchaseManager = purchaseManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.bookReadingManager = bookReadingManagerProvider.get();
  }
}
