/*
 * Fills eight fields of a constructed BookShelfManager from providers: the context and the
 * authority, HTTP client, book reading, book content, download, network and
 * dangDangBookDownloadManager dependencies. The providers are only stored at construction and are
 * queried on each injectMembers call, in the order the fields are assigned. Per-field static
 * methods exist for callers that need to set a single dependency with a provider of their
 * choosing.
 */
package com.meizu.media.ebook.model;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookShelfManager_MembersInjector implements MembersInjector<BookShelfManager> {
  private final Provider<Context> contextProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  /**
   * Resolving this provider may itself construct and inject a BookReadingManager; that happens
   * inside injectMembers, after context, authority and HTTP client are set and before the
   * remaining four fields.
   */
  private final Provider<BookReadingManager> bookReadingManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider;

  public BookShelfManager_MembersInjector(
      Provider<Context> contextProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    // Active only when assertions are enabled; with them off, a null provider is stored and fails
    // with NullPointerException on the first injectMembers.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert dangDangBookDownloadManagerProvider != null;
    this.dangDangBookDownloadManagerProvider = dangDangBookDownloadManagerProvider;
  }

  public static MembersInjector<BookShelfManager> create(
      Provider<Context> contextProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    // Equivalent to the constructor; the parameter order differs from
    // BookReadingManager_MembersInjector.create, so each provider must go into its own typed slot.
    return new BookShelfManager_MembersInjector(contextProvider, authorityManagerProvider, httpClientManagerProvider, bookReadingManagerProvider, bookContentManagerProvider, downloadManagerProvider, networkManagerProvider, dangDangBookDownloadManagerProvider);
  }

  @Override
  public void injectMembers(BookShelfManager instance) {
    // Throws before any provider is used, so a null target causes no dependency to be built.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments follow the field declaration order; an exception from one get() leaves the
    // earlier fields set and the later ones with their old values.
    instance.context = contextProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.bookReadingManager = bookReadingManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    // Last assignment; once it returns, all eight fields hold provider results.
    instance.dangDangBookDownloadManager = dangDangBookDownloadManagerProvider.get();
  }

  /**
   * Sets the context field alone; the instance is not null-checked, so null fails only after the
   * provider has been called.
   */
  public static void injectMContext(BookShelfManager instance,
      Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  public static void injectMAuthorityManager(BookShelfManager instance,
      Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMHttpClientManager(BookShelfManager instance,
      Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMBookReadingManager(BookShelfManager instance,
      Provider<BookReadingManager> bookReadingManagerProvider) {
    instance.bookReadingManager = bookReadingManagerProvider.get();
  }

  public static void injectMBookContentManager(BookShelfManager instance,
      Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  public static void injectMDownloadManager(BookShelfManager instance,
      Provider<DownloadManager> downloadManagerProvider) {
    instance.downloadManager = downloadManagerProvider.get();
  }

  public static void injectMNetworkManager(BookShelfManager instance,
      Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = networkManagerProvider.get();
  }

  /**
   * Same single-field pattern for dangDangBookDownloadManager; all other fields are left
   * unchanged.
   */
  public static void injectMDangDangBookDownloadManager(BookShelfManager instance,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    instance.dangDangBookDownloadManager = dangDangBookDownloadManagerProvider.get();
  }
}
