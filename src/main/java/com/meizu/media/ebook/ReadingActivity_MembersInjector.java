/*
 * Fills ten manager fields of a ReadingActivity from Dagger providers. The constructor, reached
 * through create, stores one Provider per field, and injectMembers calls get() on each one and
 * assigns the result. The static inject... methods set a single field from a provider the caller
 * supplies, independent of the stored ones. Whether get() returns a shared or a new instance
 * depends on each provider's binding, not on this class.
 */
package com.meizu.media.ebook;

import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReadingActivity_MembersInjector implements MembersInjector<ReadingActivity> {

  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<PurchaseManager> purchaseManagerProvider;
  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<HttpClientManager> httpClientManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<BookNoteManager> bookNoteManagerProvider;
  private final Provider<BookShelfManager> bookShelfManagerProvider;
  private final Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider;

  /**
   * Every parameter has a different type argument, so passing providers in the wrong order fails
   * to compile.
   */
  public ReadingActivity_MembersInjector(Provider<NetworkManager> networkManagerProvider,Provider<PurchaseManager> purchaseManagerProvider,Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,Provider<AuthorityManager> authorityManagerProvider,Provider<HttpClientManager> httpClientManagerProvider,Provider<BookContentManager> bookContentManagerProvider,Provider<DownloadManager> downloadManagerProvider,Provider<BookNoteManager> bookNoteManagerProvider,Provider<BookShelfManager> bookShelfManagerProvider,Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {  
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later with a NullPointerException on its first get().
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert purchaseManagerProvider != null;
    this.purchaseManagerProvider = purchaseManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert bookNoteManagerProvider != null;
    this.bookNoteManagerProvider = bookNoteManagerProvider;
    assert bookShelfManagerProvider != null;
    this.bookShelfManagerProvider = bookShelfManagerProvider;
    assert dangDangBookDownloadManagerProvider != null;
    this.dangDangBookDownloadManagerProvider = dangDangBookDownloadManagerProvider;
  }

  /**
   * Static factory that takes the same arguments in the same order as the constructor and only
   * forwards them.
   */
  public static MembersInjector<ReadingActivity> create(Provider<NetworkManager> networkManagerProvider,Provider<PurchaseManager> purchaseManagerProvider,Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,Provider<AuthorityManager> authorityManagerProvider,Provider<HttpClientManager> httpClientManagerProvider,Provider<BookContentManager> bookContentManagerProvider,Provider<DownloadManager> downloadManagerProvider,Provider<BookNoteManager> bookNoteManagerProvider,Provider<BookShelfManager> bookShelfManagerProvider,Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {  
      return new ReadingActivity_MembersInjector(networkManagerProvider, purchaseManagerProvider, chineseAllDownloadManagerProvider, authorityManagerProvider, httpClientManagerProvider, bookContentManagerProvider, downloadManagerProvider, bookNoteManagerProvider, bookShelfManagerProvider, dangDangBookDownloadManagerProvider);
  }

  @Override
  public void injectMembers(ReadingActivity instance) {
    // A null activity fails here with an explicit message, before any field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() runs at injection time, in field declaration order. If a provider throws, the
    // fields assigned before it stay set and the rest stay untouched.
    instance.networkManager = networkManagerProvider.get();
    instance.purchaseManager = purchaseManagerProvider.get();
    instance.chineseDownloadManager = chineseAllDownloadManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.httpClientManager = httpClientManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.bookNoteManager = bookNoteManagerProvider.get();
    instance.bookShelfManager = bookShelfManagerProvider.get();
    instance.dangDangDownloadManager = dangDangBookDownloadManagerProvider.get();
  }

  /**
   * Each single-field method calls get() once on the provider it is given. It does no null check,
   * so a null instance throws NullPointerException on the assignment.
   */
  public static void injectMNetworkManager(ReadingActivity instance, Provider<NetworkManager> provider) {
    instance.networkManager = provider.get();
  }

  public static void injectMPurchaseManager(ReadingActivity instance, Provider<PurchaseManager> provider) {
    instance.purchaseManager = provider.get();
  }

  /**
   * Writes chineseDownloadManager, the same field injectMembers assigns from
   * chineseAllDownloadManagerProvider.
   */
  public static void injectMChineseAllDownloadManager(ReadingActivity instance, Provider<ChineseAllDownloadManager> provider) {
    instance.chineseDownloadManager = provider.get();
  }

  public static void injectMAuthorityManager(ReadingActivity instance, Provider<AuthorityManager> provider) {
    instance.authorityManager = provider.get();
  }

  public static void injectMHttpClientManager(ReadingActivity instance, Provider<HttpClientManager> provider) {
    instance.httpClientManager = provider.get();
  }

  public static void injectMBookContentManager(ReadingActivity instance, Provider<BookContentManager> provider) {
    instance.bookContentManager = provider.get();
  }

  public static void injectMDownloadManager(ReadingActivity instance, Provider<DownloadManager> provider) {
    instance.downloadManager = provider.get();
  }

  public static void injectMBookNoteManager(ReadingActivity instance, Provider<BookNoteManager> provider) {
    instance.bookNoteManager = provider.get();
  }

  public static void injectMBookShelfManager(ReadingActivity instance, Provider<BookShelfManager> provider) {
    instance.bookShelfManager = provider.get();
  }

  /**
   * Writes dangDangDownloadManager, the same field injectMembers assigns from the matching stored
   * provider.
   */
  public static void injectMDangDangBookDownloadManager(ReadingActivity instance, Provider<DangDangBookDownloadManager> provider) {
    instance.dangDangDownloadManager = provider.get();
  }
}
