/*
 * Fills a BookThoughtsActivity's injected fields from fifteen Dagger providers passed in at
 * construction. injectMembers first sets the fifteen inherited fields through
 * BaseActivity_MembersInjector's static helpers, then sets the activity's own praiseManager and
 * authorityManager2. The comment-praise and authority providers are therefore each asked for a
 * value twice per injection. Whether those two calls return the same object depends on how each
 * provider is scoped. The static inject methods at the end each set one of the two subclass fields
 * on their own, without the null check that injectMembers does.
 */
package com.meizu.media.ebook.activity;

import com.meizu.media.ebook.BaseActivity_MembersInjector;
import com.meizu.media.ebook.common.ServerConfigManager;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.NetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A MembersInjector only assigns fields on an existing instance; it never creates the activity.
 * Callers obtain it through create.
 */
public final class BookThoughtsActivity_MembersInjector implements MembersInjector<BookThoughtsActivity> {
  /**
   * Providers are kept instead of resolved values so that every injectMembers call asks each
   * provider afresh. A new activity instance may therefore get new objects or shared ones,
   * depending on the binding.
   */
  private final Provider<AuthorityManager> authorityManagerProvider;

  private final Provider<BookReadingManager> bookReadingManagerProvider;

  private final Provider<HttpClientManager> httpClientManagerProvider;

  private final Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider;

  private final Provider<BookShelfManager> bookShelfManagerProvider;

  private final Provider<BookContentManager> bookContentManagerProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<AttendingManager> attendingManagerProvider;

  private final Provider<CollectingManager> collectingManagerProvider;

  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<CommentPraiseManager> commentPraiseManagerProvider;

  private final Provider<MessageManager> messageManagerProvider;

  private final Provider<CommentManager> commentManagerProvider;

  private final Provider<ServerConfigManager> serverConfigManagerProvider;

  /**
   * Each assert runs only when JVM assertions are enabled. Without them, a null provider is stored
   * silently and only fails with a NullPointerException once injectMembers calls through it.
   */
  public BookThoughtsActivity_MembersInjector(Provider<AuthorityManager> authorityManagerProvider, Provider<BookReadingManager> bookReadingManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider, Provider<BookShelfManager> bookShelfManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<AttendingManager> attendingManagerProvider, Provider<CollectingManager> collectingManagerProvider, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider, Provider<DownloadManager> downloadManagerProvider, Provider<CommentPraiseManager> commentPraiseManagerProvider, Provider<MessageManager> messageManagerProvider, Provider<CommentManager> commentManagerProvider, Provider<ServerConfigManager> serverConfigManagerProvider) {  
    assert authorityManagerProvider != null;
    this.authorityManagerProvider = authorityManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManagerProvider = bookReadingManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManagerProvider = httpClientManagerProvider;
    assert bookReadingControllerHelperProvider != null;
    this.bookReadingControllerHelperProvider = bookReadingControllerHelperProvider;
    assert bookShelfManagerProvider != null;
    this.bookShelfManagerProvider = bookShelfManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManagerProvider = bookContentManagerProvider;
    assert networkManagerProvider != null;
    this.networkManagerProvider = networkManagerProvider;
    assert attendingManagerProvider != null;
    this.attendingManagerProvider = attendingManagerProvider;
    assert collectingManagerProvider != null;
    this.collectingManagerProvider = collectingManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManagerProvider = chineseAllDownloadManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert commentPraiseManagerProvider != null;
    this.commentPraiseManagerProvider = commentPraiseManagerProvider;
    assert messageManagerProvider != null;
    this.messageManagerProvider = messageManagerProvider;
    assert commentManagerProvider != null;
    this.commentManagerProvider = commentManagerProvider;
    assert serverConfigManagerProvider != null;
    this.serverConfigManagerProvider = serverConfigManagerProvider;  }

  /**
   * Static factory that passes its arguments to the constructor in the same order. Every parameter
   * has a distinct type, so a swapped argument fails to compile rather than wiring the wrong
   * provider.
   */
  public static MembersInjector<BookThoughtsActivity> create(Provider<AuthorityManager> authorityManagerProvider, Provider<BookReadingManager> bookReadingManagerProvider, Provider<HttpClientManager> httpClientManagerProvider, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider, Provider<BookShelfManager> bookShelfManagerProvider, Provider<BookContentManager> bookContentManagerProvider, Provider<NetworkManager> networkManagerProvider, Provider<AttendingManager> attendingManagerProvider, Provider<CollectingManager> collectingManagerProvider, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider, Provider<DownloadManager> downloadManagerProvider, Provider<CommentPraiseManager> commentPraiseManagerProvider, Provider<MessageManager> messageManagerProvider, Provider<CommentManager> commentManagerProvider, Provider<ServerConfigManager> serverConfigManagerProvider) {  
      return new BookThoughtsActivity_MembersInjector(authorityManagerProvider, bookReadingManagerProvider, httpClientManagerProvider, bookReadingControllerHelperProvider, bookShelfManagerProvider, bookContentManagerProvider, networkManagerProvider, attendingManagerProvider, collectingManagerProvider, chineseAllDownloadManagerProvider, downloadManagerProvider, commentPraiseManagerProvider, messageManagerProvider, commentManagerProvider, serverConfigManagerProvider);
  }

  @Override
  public void injectMembers(BookThoughtsActivity instance) {
    // The null check comes before any field write, so a null target never leaves a half-injected
    // object.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are written through the base class's own injector helpers, one call per
    // provider. This is the only path by which this injector sets them.
    BaseActivity_MembersInjector.injectMAuthorityManager(instance, authorityManagerProvider);
    BaseActivity_MembersInjector.injectMBookReadingManager(instance, bookReadingManagerProvider);
    BaseActivity_MembersInjector.injectMHttpClientManager(instance, httpClientManagerProvider);
    BaseActivity_MembersInjector.injectMBookReadingControllerHelper(instance, bookReadingControllerHelperProvider);
    BaseActivity_MembersInjector.injectMBookShelfManager(instance, bookShelfManagerProvider);
    BaseActivity_MembersInjector.injectMBookContentManager(instance, bookContentManagerProvider);
    BaseActivity_MembersInjector.injectMNetworkManager(instance, networkManagerProvider);
    BaseActivity_MembersInjector.injectMAttendingManager(instance, attendingManagerProvider);
    BaseActivity_MembersInjector.injectMCollectingManager(instance, collectingManagerProvider);
    BaseActivity_MembersInjector.injectMChineseAllDownloadManager(instance, chineseAllDownloadManagerProvider);
    BaseActivity_MembersInjector.injectMDownloadManager(instance, downloadManagerProvider);
    BaseActivity_MembersInjector.injectMCommentPraiseManager(instance, commentPraiseManagerProvider);
    BaseActivity_MembersInjector.injectMMessageManager(instance, messageManagerProvider);
    BaseActivity_MembersInjector.injectMCommentManager(instance, commentManagerProvider);
    BaseActivity_MembersInjector.injectMServerConfigManager(instance, serverConfigManagerProvider);
    // This is a second get() on the same provider already handed to injectMCommentPraiseManager.
    // With an unscoped binding, praiseManager and the inherited comment-praise field may hold
    // different objects.
    instance.praiseManager = commentPraiseManagerProvider.get();
    // The authority provider is likewise read twice per injection: once above for the inherited
    // field and once here for authorityManager2.
    instance.authorityManager2 = authorityManagerProvider.get();
  }

  /**
   * Sets only praiseManager with one get() call. There is no null check, so a null instance throws
   * NullPointerException at the field write.
   */
  public static void injectMPraiseManager(BookThoughtsActivity instance, Provider<CommentPraiseManager> praiseManagerProvider) {
    instance.praiseManager = praiseManagerProvider.get();
  }

  /**
   * Writes authorityManager2. The inherited authority field is set by
   * BaseActivity_MembersInjector.injectMAuthorityManager instead.
   */
  public static void injectAuthorityManager2(BookThoughtsActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    // Each call resolves the provider once more, independently of any earlier injection of the
    // inherited authority field.
    instance.authorityManager2 = authorityManagerProvider.get();
  }
}
