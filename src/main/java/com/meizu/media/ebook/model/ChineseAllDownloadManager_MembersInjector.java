/*
 * Fills a ChineseAllDownloadManager's injected fields from providers after construction.
 * injectMembers sets four fields, taking one value from each provider per call, while each static
 * method sets a single field from the provider it is given. Every provider is checked non-null by
 * an assertion when the injector is built.
 */
package com.meizu.media.ebook.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChineseAllDownloadManager_MembersInjector implements MembersInjector<ChineseAllDownloadManager> {
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<BookReadingManager> bookReadingManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;

  public ChineseAllDownloadManager_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider, 
      Provider<HttpClientManager> httpClientManagerProvider, 
      Provider<BookReadingManager> bookReadingManagerProvider, 
      Provider<BookContentManager> bookContentManagerProvider) {
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
  }

  public static MembersInjector<ChineseAllDownloadManager> create(
      Provider<AuthorityManager> authorityManagerProvider, 
      Provider<HttpClientManager> httpClientManagerProvider, 
      Provider<BookReadingManager> bookReadingManagerProvider, 
      Provider<BookContentManager> bookContentManagerProvider) {
    return new ChineseAllDownloadManager_MembersInjector(
        authorityManagerProvider, 
        httpClientManagerProvider, 
        bookReadingManagerProvider, 
        bookContentManagerProvider);
  }

  @Override
  public void injectMembers(ChineseAllDownloadManager instance) {
    // A null target fails fast with a NullPointerException instead of leaving fields unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get call asks its provider anew, so whether instances share a value depends on the
    // provider's scope.
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.bookReadingManager = bookReadingManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
  }

  /**
   * Sets only httpClientManager and leaves the other fields as they are; the two methods below do
   * the same for their own field.
   */
  public static void injectMHttpClientManager(
      ChineseAllDownloadManager instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = httpClientManagerProvider.get();
  }

  public static void injectMBookReadingManager(
      ChineseAllDownloadManager instance, Provider<BookReadingManager> bookReadingManagerProvider) {
    instance.bookReadingManager = bookReadingManagerProvider.get();
  }

  public static void injectMBookContentManager(
      ChineseAllDownloadManager instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = bookContentManagerProvider.get();
  }
}
