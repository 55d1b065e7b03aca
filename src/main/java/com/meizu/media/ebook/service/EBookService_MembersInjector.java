/*
 * Supplies EBookService with its managers by writing them straight into the service's fields. The
 * injector is built once from eleven Providers, through create or the constructor, and
 * injectMembers is then called with a service instance. Ten fields get DoubleCheck.lazy wrappers,
 * which call their Provider the first time get() is used and reuse that result. bookNoteManager is
 * fetched from its Provider during injection, so that manager is built before injectMembers
 * returns.
 */
package com.meizu.media.ebook.service;

import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Fills EBookService's injected fields. All but bookNoteManager are lazies, so a manager is built on
 * the service's first use of it.
 */
public final class EBookService_MembersInjector implements MembersInjector<EBookService> {
  /**
   * One Provider per injected field, kept for every later injectMembers call.
   */
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<DownloadManager> downloadManagerProvider;
  private final Provider<AuthorityManager> authorityManagerProvider;
  private final Provider<BookShelfManager> bookShelfManagerProvider;
  private final Provider<BookReadingManager> bookReadingManagerProvider;
  private final Provider<BookContentManager> bookContentManagerProvider;
  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;
  private final Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider;
  private final Provider<AttendingManager> attendingManagerProvider;
  private final Provider<CollectingManager> collectingManagerProvider;
  private final Provider<BookNoteManager> bookNoteManagerProvider;

  public EBookService_MembersInjector(
      Provider<NetworkManager> networkManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookShelfManager> bookShelfManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider,
      Provider<AttendingManager> attendingManagerProvider,
      Provider<CollectingManager> collectingManagerProvider,
      Provider<BookNoteManager> bookNoteManagerProvider) {
    // assert only checks when assertions are enabled; otherwise a null Provider is stored and
    // fails only when it is first used.
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookShelfManagerProvider != null;
    this.bookShelfManagerProvider = bookShelfManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert dangDangBookDownloadManagerProvider != null;
    this.dangDangBookDownloadManagerProvider = dangDangBookDownloadManagerProvider;
    assert attendingManagerProvider != null;
    this.attendingManagerProvider = attendingManagerProvider;
    assert collectingManagerProvider != null;
    this.collectingManagerProvider = collectingManagerProvider;
    assert bookNoteManagerProvider != null;
    this.bookNoteManagerProvider = bookNoteManagerProvider;
  }

  /**
   * Static factory that forwards to the constructor with the same arguments in the same order.
   */
  public static MembersInjector<EBookService> create(
      Provider<NetworkManager> networkManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookShelfManager> bookShelfManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider,
      Provider<AttendingManager> attendingManagerProvider,
      Provider<CollectingManager> collectingManagerProvider,
      Provider<BookNoteManager> bookNoteManagerProvider) {
    return new EBookService_MembersInjector(
        networkManagerProvider,
        downloadManagerProvider,
        authorityManagerProvider,
        bookShelfManagerProvider,
        bookReadingManagerProvider,
        bookContentManagerProvider,
        chineseAllDownloadManagerProvider,
        dangDangBookDownloadManagerProvider,
        attendingManagerProvider,
        collectingManagerProvider,
        bookNoteManagerProvider);
  }

  @Override
  public void injectMembers(EBookService instance) {
    // A null service fails here at once instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call builds a new Lazy, so two injected services each get their own wrapper; whether
    // they share one manager depends on the Provider. A Lazy's get() is thread-safe and calls its
    // Provider at most once.
    instance.networkManager = DoubleCheck.lazy(networkManagerProvider);
    instance.downloadManager = DoubleCheck.lazy(downloadManagerProvider);
    instance.authorityManager = DoubleCheck.lazy(authorityManagerProvider);
    instance.bookShelfManager = DoubleCheck.lazy(bookShelfManagerProvider);
    instance.bookReadingManager = DoubleCheck.lazy(bookReadingManagerProvider);
    instance.bookContentManager = DoubleCheck.lazy(bookContentManagerProvider);
    instance.chineseAllDownloadManager = DoubleCheck.lazy(chineseAllDownloadManagerProvider);
    instance.dangDangBookDownloadManager = DoubleCheck.lazy(dangDangBookDownloadManagerProvider);
    instance.attendingManager = DoubleCheck.lazy(attendingManagerProvider);
    instance.collectingManager = DoubleCheck.lazy(collectingManagerProvider);
    // Resolved now rather than lazily, so a failure while building this manager surfaces during
    // injection instead of at first use.
    instance.bookNoteManager = bookNoteManagerProvider.get();
  }
}
