/*
 * Injects a ChapterActivity from five providers by assigning its fields directly, with no
 * base-class injector involved. Several field names differ from the provider names: the
 * ChineseAllDownloadManager provider fills the field downloadManager, and the reading, content and
 * controller-helper providers fill readingManager, contentManager and readingControllerHelper.
 * injectMembers sets all five fields in one pass. Each static injectM method sets a single field
 * from its own provider.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChapterActivity_MembersInjector implements MembersInjector<ChapterActivity> {
  private final Provider<BookReadingManager> bookReadingManagerProvider;

  private final Provider<BookContentManager> bookContentManagerProvider;

  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;

  private final Provider<AuthorityManager> authorityManagerProvider;

  private final Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider;

  /**
   * Asserts run only when assertions are enabled. Otherwise a null provider is accepted here and
   * fails later with a NullPointerException inside injectMembers.
   */
  public ChapterActivity_MembersInjector(Provider<BookReadingManager> bookReadingManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider, Provider<AuthorityManager> authorityManagerProvider, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {  
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookReadingControllerHelperProvider != null;
    this.bookReadingControllerHelperProvider = bookReadingControllerHelperProvider;  }

  public static MembersInjector<ChapterActivity> create(Provider<BookReadingManager> bookReadingManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider, Provider<AuthorityManager> authorityManagerProvider, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {  
      return new ChapterActivity_MembersInjector(bookReadingManagerProvider, bookContentManagerProvider, chineseAllDownloadManagerProvider, authorityManagerProvider, bookReadingControllerHelperProvider);
  }

  @Override
  public void injectMembers(ChapterActivity instance) {
    // A null target is rejected before any provider is called, so no get() side effects happen for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.readingManager = bookReadingManagerProvider.get();
    instance.contentManager = bookContentManagerProvider.get();
    // The field named downloadManager receives a ChineseAllDownloadManager, not the
    // DownloadManager type used elsewhere. Changing the field's type would break this assignment.
    instance.downloadManager = chineseAllDownloadManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
    instance.readingControllerHelper = bookReadingControllerHelperProvider.get();
  }

  /**
   * The static setters skip the null check. Each one writes exactly one field and calls get()
   * once, so calling all five matches injectMembers apart from that check.
   */
  public static void injectMBookReadingManager(ChapterActivity instance, Provider<BookReadingManager> bookReadingManagerProvider) {
    instance.readingManager = bookReadingManagerProvider.get();
  }

  public static void injectMBookContentManager(ChapterActivity instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.contentManager = bookContentManagerProvider.get();
  }

  public static void injectMChineseAllDownloadManager(ChapterActivity instance, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider) {
    instance.downloadManager = chineseAllDownloadManagerProvider.get();
  }

  public static void injectMAuthorityManager(ChapterActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static void injectMBookReadingControllerHelper(ChapterActivity instance, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {
    instance.readingControllerHelper = bookReadingControllerHelperProvider.get();
  }
}
