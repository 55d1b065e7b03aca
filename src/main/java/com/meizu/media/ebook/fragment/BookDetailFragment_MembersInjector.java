/*
 * Hands BookDetailFragment its eight managers: each field is filled from a matching Provider
 * passed to create. create only stores the providers. injectMembers calls get() on every provider
 * each time it runs, so it must run after the fragment exists and before the fragment uses any of
 * these fields. Whether get() hands back a shared manager or a new one is decided by the provider,
 * not here.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BookDetailFragment's eight injected managers, in the order DaggerEBookComponent passes them.
 */
public final class BookDetailFragment_MembersInjector implements MembersInjector<BookDetailFragment> {
  /**
   * One provider per injected field, kept for the injector's lifetime so the same injector can
   * fill any number of fragments.
   */
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<BookReadingManager> bookReadingManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider;
  private final Provider<CartManager> cartManagerProvider;

  public BookDetailFragment_MembersInjector(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider,
      Provider<CartManager> cartManagerProvider) {
    // An assert is checked only when assertions are enabled; otherwise a null provider is stored
    // and fails only when injectMembers calls get() on it.
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert dangDangBookDownloadManagerProvider != null;
    this.dangDangBookDownloadManagerProvider = dangDangBookDownloadManagerProvider;
    assert cartManagerProvider != null;
    this.cartManagerProvider = cartManagerProvider;
  }

  /**
   * Parameter order must match the constructor's, because both take eight positional providers;
   * swapping two of the same type would compile and quietly fill the wrong field.
   */
  public static MembersInjector<BookDetailFragment> create(
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider,
      Provider<CartManager> cartManagerProvider) {
    return new BookDetailFragment_MembersInjector(
        purchaseManagerProvider,
        bookReadingManagerProvider,
        bookContentManagerProvider,
        chineseAllDownloadManagerProvider,
        httpClientManagerProvider,
        authorityManagerProvider,
        dangDangBookDownloadManagerProvider,
        cartManagerProvider);
  }

  @Override
  public void injectMembers(BookDetailFragment instance) {
    // A null fragment is rejected at once, before any provider is asked for a value, so a failed
    // call leaves no provider touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field is assigned straight from get() with no null check, so whatever the provider
    // returns, null included, ends up in the fragment.
    instance.mPurchaseManager = purchaseManagerProvider.get();
    instance.mBookReadingManager = bookReadingManagerProvider.get();
    instance.mBookContentManager = bookContentManagerProvider.get();
    instance.mChineseDownloadManager = chineseAllDownloadManagerProvider.get();
    instance.mHttpClientManager = httpClientManagerProvider.get();
    instance.mAuthorityManager = authorityManagerProvider.get();
    instance.mDangDangDownloadManager = dangDangBookDownloadManagerProvider.get();
    instance.mCartManager = cartManagerProvider.get();
  }
}
