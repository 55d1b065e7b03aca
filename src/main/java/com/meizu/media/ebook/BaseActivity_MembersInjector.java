/*
 * Fills the dependency fields of a BaseActivity from fifteen javax.inject Providers given to the
 * constructor or to create. injectMembers wraps fourteen of those Providers with DoubleCheck.lazy,
 * so each such field holds a dagger Lazy whose first get() asks the Provider and whose later get()
 * calls return the same cached object. mServerConfigManager is the exception: its Provider is
 * called right away and the result stored directly. The public static inject methods set one field
 * each in the same way, taking the target and a Provider as arguments instead of reading this
 * injector's fields. The injector keeps no per-activity state, so one instance can inject any
 * number of activities.
 */
package com.meizu.media.ebook;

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
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Set once in the constructor and never reassigned; holding the Provider rather than its value
   * is what lets each activity field resolve lazily later.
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
  /**
   * The only Provider that injectMembers calls during injection, so any cost or failure of
   * building the server config manager appears when the activity is injected, not on first use.
   */
  private final Provider<ServerConfigManager> serverConfigManagerProvider;

  /**
   * Stores each Provider under the field of the same name; no Provider is called here, so
   * constructing an injector creates none of the managers.
   */
  public BaseActivity_MembersInjector(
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
    // Each assert runs only when the JVM has assertions enabled; with them off a null Provider is
    // stored as is and nothing here reports it.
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
   * Forwards to the constructor and caches nothing, so each call returns a separate injector
   * holding the given Providers.
   */
  public static MembersInjector<BaseActivity> create(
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
      // The arguments follow the constructor's parameter order; swapping two would not compile,
      // since every Provider parameter has a different type argument.
      return new BaseActivity_MembersInjector(
          authorityManagerProvider, 
          bookReadingManagerProvider, 
          httpClientManagerProvider, 
          bookReadingControllerHelperProvider, 
          bookShelfManagerProvider, 
          bookContentManagerProvider, 
          networkManagerProvider, 
          attendingManagerProvider, 
          collectingManagerProvider, 
          chineseAllDownloadManagerProvider, 
          downloadManagerProvider, 
          commentPraiseManagerProvider, 
          messageManagerProvider, 
          commentManagerProvider, 
          serverConfigManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Rejects a null target before any field is assigned, with an explicit message instead of a
    // failure on the first assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in constructor order; none of the lazy ones contacts its Provider here, so
    // only mServerConfigManager is actually created during this call.
    instance.authorityManager = DoubleCheck.lazy(authorityManagerProvider);    instance.bookReadingManager = DoubleCheck.lazy(bookReadingManagerProvider);    instance.httpClientManager = DoubleCheck.lazy(httpClientManagerProvider);    instance.bookReadingControllerHelper = DoubleCheck.lazy(bookReadingControllerHelperProvider);    instance.bookShelfManager = DoubleCheck.lazy(bookShelfManagerProvider);    instance.bookContentManager = DoubleCheck.lazy(bookContentManagerProvider);    instance.networkManager = DoubleCheck.lazy(networkManagerProvider);    instance.attendingManager = DoubleCheck.lazy(attendingManagerProvider);    instance.collectingManager = DoubleCheck.lazy(collectingManagerProvider);    instance.chineseAllDownloadManager = DoubleCheck.lazy(chineseAllDownloadManagerProvider);    instance.downloadManager = DoubleCheck.lazy(downloadManagerProvider);    instance.commentPraiseManager = DoubleCheck.lazy(commentPraiseManagerProvider);    instance.messageManager = DoubleCheck.lazy(messageManagerProvider);    instance.commentManager = DoubleCheck.lazy(commentManagerProvider);    instance.mServerConfigManager = serverConfigManagerProvider.get();  }

  /**
   * Writes authorityManager alone with the same DoubleCheck.lazy wrapping as injectMembers, so the
   * manager is still not created until the field's first get(); other fields of the activity are
   * left as they are.
   */
  public static void injectMAuthorityManager(BaseActivity instance, Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager = DoubleCheck.lazy(authorityManagerProvider);
  }

  /**
   * There is no null check on instance here, unlike injectMembers, so a null activity fails with
   * NullPointerException at the field assignment.
   */
  public static void injectMBookReadingManager(BaseActivity instance, Provider<BookReadingManager> bookReadingManagerProvider) {
    instance.bookReadingManager = DoubleCheck.lazy(bookReadingManagerProvider);
  }

  /**
   * The provider is only wrapped, not called, so a Provider that would fail does not fail until
   * httpClientManager.get() is first called on the activity.
   */
  public static void injectMHttpClientManager(BaseActivity instance, Provider<HttpClientManager> httpClientManagerProvider) {
    instance.httpClientManager = DoubleCheck.lazy(httpClientManagerProvider);
  }

  public static void injectMBookReadingControllerHelper(BaseActivity instance, Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider) {
    instance.bookReadingControllerHelper = DoubleCheck.lazy(bookReadingControllerHelperProvider);
  }

  /**
   * Calling this after injectMembers replaces the Lazy in bookShelfManager, so later reads go
   * through the wrapper for the given provider instead of the one set during injection.
   */
  public static void injectMBookShelfManager(BaseActivity instance, Provider<BookShelfManager> bookShelfManagerProvider) {
    instance.bookShelfManager = DoubleCheck.lazy(bookShelfManagerProvider);
  }

  public static void injectMBookContentManager(BaseActivity instance, Provider<BookContentManager> bookContentManagerProvider) {
    instance.bookContentManager = DoubleCheck.lazy(bookContentManagerProvider);
  }

  public static void injectMNetworkManager(BaseActivity instance, Provider<NetworkManager> networkManagerProvider) {
    instance.networkManager = DoubleCheck.lazy(networkManagerProvider);
  }

  public static void injectMAttendingManager(BaseActivity instance, Provider<AttendingManager> attendingManagerProvider) {
    instance.attendingManager = DoubleCheck.lazy(attendingManagerProvider);
  }

  public static void injectMCollectingManager(BaseActivity instance, Provider<CollectingManager> collectingManagerProvider) {
    instance.collectingManager = DoubleCheck.lazy(collectingManagerProvider);
  }

  public static void injectMChineseAllDownloadManager(BaseActivity instance, Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider) {
    instance.chineseAllDownloadManager = DoubleCheck.lazy(chineseAllDownloadManagerProvider);
  }

  /**
   * downloadManager and chineseAllDownloadManager are separate fields filled from separate
   * Providers; injecting one never sets the other.
   */
  public static void injectMDownloadManager(BaseActivity instance, Provider<DownloadManager> downloadManagerProvider) {
    instance.downloadManager = DoubleCheck.lazy(downloadManagerProvider);
  }

  public static void injectMCommentPraiseManager(BaseActivity instance, Provider<CommentPraiseManager> commentPraiseManagerProvider) {
    instance.commentPraiseManager = DoubleCheck.lazy(commentPraiseManagerProvider);
  }

  public static void injectMMessageManager(BaseActivity instance, Provider<MessageManager> messageManagerProvider) {
    instance.messageManager = DoubleCheck.lazy(messageManagerProvider);
  }

  public static void injectMCommentManager(BaseActivity instance, Provider<CommentManager> commentManagerProvider) {
    instance.commentManager = DoubleCheck.lazy(commentManagerProvider);
  }

  /**
   * Unlike every other single-field method, this one calls get() at once and stores the result,
   * matching how injectMembers treats mServerConfigManager; a failing Provider therefore fails
   * inside this call.
   */
  public static void injectMServerConfigManager(BaseActivity instance, Provider<ServerConfigManager> serverConfigManagerProvider) {
    instance.mServerConfigManager = serverConfigManagerProvider.get();
  }
}
