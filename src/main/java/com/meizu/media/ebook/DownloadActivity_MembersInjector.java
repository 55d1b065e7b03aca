/*
 * Fills the six manager fields of a DownloadActivity from javax.inject Providers, acting as
 * Dagger's MembersInjector for that activity. The constructor stores one provider per field, and
 * the static create factory only forwards to it. injectMembers then calls get() on each provider
 * in declaration order and writes each result straight into the activity's fields, so those fields
 * must be reachable from this package. The static inject methods each fill a single field from a
 * provider the caller passes in, and they do not touch any stored state.
 */
package com.meizu.media.ebook;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadActivity_MembersInjector implements MembersInjector<DownloadActivity> {
  private final Provider<BookContentManager> mBookContentManagerProvider;

  /**
   * Feeds the activity's mDownloadManager field, not a field named after this provider.
   */
  private final Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider;

  private final Provider<BookReadingManager> mBookReadingManagerProvider;

  private final Provider<PurchaseManager> mPurchaseManagerProvider;

  private final Provider<AuthorityManager> mAuthorityManagerProvider;

  private final Provider<HttpClientManager> mHttpClientManagerProvider;

  public DownloadActivity_MembersInjector(
      Provider<BookContentManager> mBookContentManagerProvider,
      Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider,
      Provider<BookReadingManager> mBookReadingManagerProvider,
      Provider<PurchaseManager> mPurchaseManagerProvider,
      Provider<AuthorityManager> mAuthorityManagerProvider,
      Provider<HttpClientManager> mHttpClientManagerProvider) {  
    // These checks are Java asserts, so they run only when assertions are enabled; otherwise a
    // null provider is stored and fails at its first get().
    assert mBookContentManagerProvider != null;
    this.mBookContentManagerProvider = mBookContentManagerProvider;  
    assert mChineseAllDownloadManagerProvider != null;
    this.mChineseAllDownloadManagerProvider = mChineseAllDownloadManagerProvider;  
    assert mBookReadingManagerProvider != null;
    this.mBookReadingManagerProvider = mBookReadingManagerProvider;  
    assert mPurchaseManagerProvider != null;
    this.mPurchaseManagerProvider = mPurchaseManagerProvider;  
    assert mAuthorityManagerProvider != null;
    this.mAuthorityManagerProvider = mAuthorityManagerProvider;  
    assert mHttpClientManagerProvider != null;
    this.mHttpClientManagerProvider = mHttpClientManagerProvider;
  }

  /**
   * Each call builds a new injector around the given providers, and callers see only the
   * MembersInjector interface.
   */
  public static MembersInjector<DownloadActivity> create(
      Provider<BookContentManager> mBookContentManagerProvider,
      Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider,
      Provider<BookReadingManager> mBookReadingManagerProvider,
      Provider<PurchaseManager> mPurchaseManagerProvider,
      Provider<AuthorityManager> mAuthorityManagerProvider,
      Provider<HttpClientManager> mHttpClientManagerProvider) {  
    return new DownloadActivity_MembersInjector(
        mBookContentManagerProvider,
        mChineseAllDownloadManagerProvider,
        mBookReadingManagerProvider,
        mPurchaseManagerProvider,
        mAuthorityManagerProvider,
        mHttpClientManagerProvider);
  }

  @Override
  public void injectMembers(DownloadActivity instance) {  
    // A null activity is rejected before any provider is asked for a value, so no get() call runs
    // for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every injection asks each provider again; whether the same object comes back each time
    // depends on how that provider was bound.
    instance.mBookContentManager = mBookContentManagerProvider.get();
    instance.mDownloadManager = mChineseAllDownloadManagerProvider.get();
    instance.mBookReadingManager = mBookReadingManagerProvider.get();
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
    instance.mAuthorityManager = mAuthorityManagerProvider.get();
    instance.mHttpClientManager = mHttpClientManagerProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers write straight to the field; with a null instance, get()
   * still runs before the assignment throws NullPointerException.
   */
  public static void injectMBookContentManager(DownloadActivity instance,
      Provider<BookContentManager> mBookContentManagerProvider) {
    instance.mBookContentManager = mBookContentManagerProvider.get();
  }

  public static void injectMChineseAllDownloadManager(DownloadActivity instance,
      Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider) {
    // Writes mDownloadManager, the same mapping injectMembers uses.
    instance.mDownloadManager = mChineseAllDownloadManagerProvider.get();
  }

  public static void injectMBookReadingManager(DownloadActivity instance,
      Provider<BookReadingManager> mBookReadingManagerProvider) {
    instance.mBookReadingManager = mBookReadingManagerProvider.get();
  }

  public static void injectMPurchaseManager(DownloadActivity instance,
      Provider<PurchaseManager> mPurchaseManagerProvider) {
    instance.mPurchaseManager = mPurchaseManagerProvider.get();
  }

  public static void injectMAuthorityManager(DownloadActivity instance,
      Provider<AuthorityManager> mAuthorityManagerProvider) {
    instance.mAuthorityManager = mAuthorityManagerProvider.get();
  }

  public static void injectMHttpClientManager(DownloadActivity instance,
      Provider<HttpClientManager> mHttpClientManagerProvider) {
    instance.mHttpClientManager = mHttpClientManagerProvider.get();
  }
}
