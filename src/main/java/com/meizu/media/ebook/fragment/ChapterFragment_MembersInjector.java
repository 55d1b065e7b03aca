/*
 * Fills ChapterFragment's injected fields. It first runs the RecyclerViewFragment injector for
 * inherited members, then assigns the four manager fields, each from its own Provider. The
 * providers are kept and get() is called on every injectMembers call, so whether fragments share a
 * manager depends on how each provider is scoped. create is a static factory that is equivalent to
 * the constructor.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChapterFragment_MembersInjector implements MembersInjector<ChapterFragment> {
  private final MembersInjector<RecyclerViewFragment> superMembersInjector;

  private final Provider<BookReadingManager> bookReadingManagerProvider;

  private final Provider<BookContentManager> bookContentManagerProvider;

  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;

  private final Provider<AuthorityManager> authorityManagerProvider;

  public ChapterFragment_MembersInjector(
      MembersInjector<RecyclerViewFragment> superMembersInjector,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is accepted
    // and fails later, inside injectMembers.
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
  }

  @Override
  public void injectMembers(ChapterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before this class's own fields, so base-class state is in
    // place first.
    superMembersInjector.injectMembers(instance);
    // Each call asks the provider again rather than reusing an earlier instance.
    instance.bookReadingManager = bookReadingManagerProvider.get();
    instance.bookContentManager = bookContentManagerProvider.get();
    instance.chineseAllDownloadManager = chineseAllDownloadManagerProvider.get();
    instance.authorityManager = authorityManagerProvider.get();
  }

  public static MembersInjector<ChapterFragment> create(
      MembersInjector<RecyclerViewFragment> superMembersInjector,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<AuthorityManager> authorityManagerProvider) {
    return new ChapterFragment_MembersInjector(superMembersInjector, bookReadingManagerProvider, bookContentManagerProvider, chineseAllDownloadManagerProvider, authorityManagerProvider);
  }
}
