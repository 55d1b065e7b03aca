/*
 * Dagger-style members injector that sets BookContentSource.downloadManager from a Provider.
 * create wraps the provider, and injectMembers rejects a null target, then assigns the result of a
 * fresh get().
 */
package com.meizu.media.ebook.data.tts;

import com.meizu.media.ebook.model.ChineseAllDownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookContentSource_MembersInjector implements MembersInjector<BookContentSource> {
  private final Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider;

  public BookContentSource_MembersInjector(Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider) {
    // Checked only when assertions are enabled.
    assert mChineseAllDownloadManagerProvider != null;
    this.mChineseAllDownloadManagerProvider = mChineseAllDownloadManagerProvider;
  }

  public static MembersInjector<BookContentSource> create(Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider) {
      return new BookContentSource_MembersInjector(mChineseAllDownloadManagerProvider);
  }

  @Override
  public void injectMembers(BookContentSource instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = mChineseAllDownloadManagerProvider.get();
  }

  /**
   * Static variant that assigns without checking the instance for null.
   */
  public static void injectMChineseAllDownloadManager(BookContentSource instance, Provider<ChineseAllDownloadManager> mChineseAllDownloadManagerProvider) {
    instance.downloadManager = mChineseAllDownloadManagerProvider.get();
  }
}
