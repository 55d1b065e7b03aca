/*
 * Injects fifteen dependencies into a ThoughtDetailActivity from providers handed to the
 * constructor or to create. injectMembers first passes every provider to the static setters of
 * BaseActivity_MembersInjector, then assigns six fields declared by ThoughtDetailActivity itself.
 * Those six draw on providers already given to base setters, so the authority, HTTP client,
 * network, comment, comment-praise and reading-controller providers are each used twice. Whether
 * the two fields share one object depends on how each provider scopes its instances. The six own
 * fields are filled eagerly with get() at injection time.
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
 * Holds one provider per dependency and no per-activity state, so one instance can inject many
 * activities.
 */
public final class ThoughtDetailActivity_MembersInjector implements MembersInjector<ThoughtDetailActivity> {
  /**
   * Field order follows the constructor and create parameter order, which is also the order of the
   * base setter calls in injectMembers.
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
   * Stores each provider without calling it, so no dependency is created until injectMembers runs.
   */
  public ThoughtDetailActivity_MembersInjector(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider,
      Provider<BookShelfManager> bookShelfManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<AttendingManager> attendingManagerProvider,
      Provider<CollectingManager> collectingManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<CommentPraiseManager> commentPraiseManagerProvider,
      Provider<MessageManager> messageManagerProvider,
      Provider<CommentManager> commentManagerProvider,
      Provider<ServerConfigManager> serverConfigManagerProvider) {  
    // Each assert runs only when Java assertions are enabled; without them a null provider is
    // stored unchecked.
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
    this.serverConfigManagerProvider = serverConfigManagerProvider;
  }

  /**
   * Static factory that forwards its fifteen providers to the constructor in the same order; keep
   * the two parameter lists aligned when adding a dependency.
   */
  public static MembersInjector<ThoughtDetailActivity> create(
      Provider<AuthorityManager> authorityManagerProvider,
      Provider<BookReadingManager> bookReadingManagerProvider,
      Provider<HttpClientManager> httpClientManagerProvider,
      Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider,
      Provider<BookShelfManager> bookShelfManagerProvider,
      Provider<BookContentManager> bookContentManagerProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<AttendingManager> attendingManagerProvider,
      Provider<CollectingManager> collectingManagerProvider,
      Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<CommentPraiseManager> commentPraiseManagerProvider,
      Provider<MessageManager> messageManagerProvider,
      Provider<CommentManager> commentManagerProvider,
      Provider<ServerConfigManager> serverConfigManagerProvider) {  
    return new ThoughtDetailActivity_MembersInjector(authorityManagerProvider, bookReadingManagerProvider, httpClientManagerProvider, bookReadingControllerHelperProvider, bookShelfManagerProvider, bookContentManagerProvider, networkManagerProvider, attendingManagerProvider, collectingManagerProvider, chineseAllDownloadManagerProvider, downloadManagerProvider, commentPraiseManagerProvider, messageManagerProvider, commentManagerProvider, serverConfigManagerProvider);
  }

  /**
   * Every call makes fresh get() calls, so injecting the same activity again overwrites the six
   * own fields with whatever the providers return at that time.
   */
  @Override
  public void injectMembers(ThoughtDetailActivity instance) {
    // An explicit throw, unlike the constructor's asserts, so a null activity is always rejected
    // before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are set first, one static setter per provider, in the constructor's
    // parameter order.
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
    // Second use of the HTTP client provider after the base setter above; an unscoped provider
    // would give this field a separate instance.
    instance.httpClientManager2 = httpClientManagerProvider.get();
    instance.commentManager2 = commentManagerProvider.get();
    // Fills authorityManager4 from the authority provider already passed to the base setter.
    instance.authorityManager4 = authorityManagerProvider.get();
    instance.networkManager2 = networkManagerProvider.get();
    instance.commentPraiseManager2 = commentPraiseManagerProvider.get();
    // readingControllerHelper takes the same provider as the base BookReadingControllerHelper
    // setter.
    instance.readingControllerHelper = bookReadingControllerHelperProvider.get();
  }

  /**
   * Each static setter assigns a single own field of an existing instance with one get() call,
   * without the null check of injectMembers.
   */
  public static void injectMHttpClientManager(
      ThoughtDetailActivity instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager2 = httpClientManagerProvider.get();
  }

  public static void injectMCommentManager(
      ThoughtDetailActivity instance, Provider<CommentManager> commentManagerProvider) {
    instance.commentManager2 = commentManagerProvider.get();
  }

  /**
   * Shares its name with the BaseActivity_MembersInjector method called in injectMembers but
   * assigns authorityManager4. Calls must be qualified by class to reach the intended field.
   */
  public static void injectMAuthorityManager(
      ThoughtDetailActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager4 = authorityManagerProvider.get();
  }

  public static void injectMNetWorkManager(
      ThoughtDetailActivity instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager2 = networkManagerProvider.get();
  }

  /**
   * Fills commentPraiseManager2 from the comment-praise provider, the same field that
   * injectMembers sets.
   */
  public static void injectMPraiseManager(
      ThoughtDetailActivity instance, Provider<CommentPraiseManager> commentPraiseManagerProvider) {
    instance.commentPraiseManager2 = commentPraiseManagerProvider.get();
  }

  public static void injectMBookReadingControllerHelper(
      ThoughtDetailActivity instance, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {
    instance.readingControllerHelper = bookReadingControllerHelperProvider.get();
  }
}
