/*
 * Implements dagger's MembersInjector for ShoppingCartActivity by holding one Provider for each
 * dependency. On injectMembers it first fills the fields BaseActivity declares and then the
 * activity's own fields. The base fields go through fifteen static calls on
 * BaseActivity_MembersInjector, while five activity fields are assigned directly from
 * provider.get(). The authority and book-reading providers feed both a base field and a second
 * activity field, so whether the two fields share an instance depends on the provider's scope. The
 * static inject methods let a caller set a single activity field on its own.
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
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The class holds no state except its final providers, so one injector can fill any number of
 * activity instances.
 */
public final class ShoppingCartActivity_MembersInjector implements MembersInjector<ShoppingCartActivity> {
  /**
   * Providers are kept, not instances; nothing is fetched until injectMembers or one of the static
   * inject methods runs.
   */
  private final Provider<AuthorityManager> authorityManager;

  private final Provider<BookReadingManager> bookReadingManager;

  private final Provider<HttpClientManager> httpClientManager;

  private final Provider<BookReadingControllerHelper> bookReadingControllerHelper;

  private final Provider<BookShelfManager> bookShelfManager;

  private final Provider<BookContentManager> bookContentManager;

  private final Provider<NetworkManager> networkManager;

  private final Provider<AttendingManager> attendingManager;

  private final Provider<CollectingManager> collectingManager;

  private final Provider<ChineseAllDownloadManager> chineseAllDownloadManager;

  private final Provider<DownloadManager> downloadManager;

  private final Provider<CommentPraiseManager> commentPraiseManager;

  private final Provider<MessageManager> messageManager;

  private final Provider<CommentManager> commentManager;

  private final Provider<ServerConfigManager> serverConfigManager;

  private final Provider<CartManager> cartManager;

  private final Provider<PurchaseManager> purchaseManager;

  /**
   * Feeds the activity field named bookDownloadManager.
   */
  private final Provider<DangDangBookDownloadManager> dangDangBookDownloadManager;

  /**
   * Takes eighteen providers in the fixed order that create also uses. The asserts reject null
   * only when Java assertions are enabled; otherwise a null provider is stored and fails at its
   * first get call.
   */
  public ShoppingCartActivity_MembersInjector(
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
      Provider<ServerConfigManager> serverConfigManagerProvider,
      Provider<CartManager> cartManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    assert authorityManagerProvider != null;
    this.authorityManager = authorityManagerProvider;
    assert bookReadingManagerProvider != null;
    this.bookReadingManager = bookReadingManagerProvider;
    assert httpClientManagerProvider != null;
    this.httpClientManager = httpClientManagerProvider;
    assert bookReadingControllerHelperProvider != null;
    this.bookReadingControllerHelper = bookReadingControllerHelperProvider;
    assert bookShelfManagerProvider != null;
    this.bookShelfManager = bookShelfManagerProvider;
    assert bookContentManagerProvider != null;
    this.bookContentManager = bookContentManagerProvider;
    assert networkManagerProvider != null;
    this.networkManager = networkManagerProvider;
    assert attendingManagerProvider != null;
    this.attendingManager = attendingManagerProvider;
    assert collectingManagerProvider != null;
    this.collectingManager = collectingManagerProvider;
    assert chineseAllDownloadManagerProvider != null;
    this.chineseAllDownloadManager = chineseAllDownloadManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManager = downloadManagerProvider;
    assert commentPraiseManagerProvider != null;
    this.commentPraiseManager = commentPraiseManagerProvider;
    assert messageManagerProvider != null;
    this.messageManager = messageManagerProvider;
    assert commentManagerProvider != null;
    this.commentManager = commentManagerProvider;
    assert serverConfigManagerProvider != null;
    this.serverConfigManager = serverConfigManagerProvider;
    assert cartManagerProvider != null;
    this.cartManager = cartManagerProvider;
    assert purchaseManagerProvider != null;
    this.purchaseManager = purchaseManagerProvider;
    assert dangDangBookDownloadManagerProvider != null;
    this.dangDangBookDownloadManager = dangDangBookDownloadManagerProvider;
  }

  /**
   * Returns a new injector on each call, typed as the MembersInjector interface, with the
   * arguments passed through unchanged and in the same order.
   */
  public static MembersInjector<ShoppingCartActivity> create(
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
      Provider<ServerConfigManager> serverConfigManagerProvider,
      Provider<CartManager> cartManagerProvider,
      Provider<PurchaseManager> purchaseManagerProvider,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    return new ShoppingCartActivity_MembersInjector(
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
        serverConfigManagerProvider,
        cartManagerProvider,
        purchaseManagerProvider,
        dangDangBookDownloadManagerProvider);
  }

  @Override
  public void injectMembers(ShoppingCartActivity instance) {
    // A null target fails at once with a NullPointerException, before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set first, in the order of the provider list, and only then are the
    // activity's own fields fetched, so any provider side effects run in this order.
    BaseActivity_MembersInjector.injectMAuthorityManager(instance, authorityManager);
    BaseActivity_MembersInjector.injectMBookReadingManager(instance, bookReadingManager);
    BaseActivity_MembersInjector.injectMHttpClientManager(instance, httpClientManager);
    BaseActivity_MembersInjector.injectMBookReadingControllerHelper(instance, bookReadingControllerHelper);
    BaseActivity_MembersInjector.injectMBookShelfManager(instance, bookShelfManager);
    BaseActivity_MembersInjector.injectMBookContentManager(instance, bookContentManager);
    BaseActivity_MembersInjector.injectMNetworkManager(instance, networkManager);
    BaseActivity_MembersInjector.injectMAttendingManager(instance, attendingManager);
    BaseActivity_MembersInjector.injectMCollectingManager(instance, collectingManager);
    BaseActivity_MembersInjector.injectMChineseAllDownloadManager(instance, chineseAllDownloadManager);
    BaseActivity_MembersInjector.injectMDownloadManager(instance, downloadManager);
    BaseActivity_MembersInjector.injectMCommentPraiseManager(instance, commentPraiseManager);
    BaseActivity_MembersInjector.injectMMessageManager(instance, messageManager);
    BaseActivity_MembersInjector.injectMCommentManager(instance, commentManager);
    BaseActivity_MembersInjector.injectMServerConfigManager(instance, serverConfigManager);
    // Direct field writes compile because these fields of ShoppingCartActivity are not private and
    // this class sits in the same package.
    instance.cartManager = cartManager.get();
    // authorityManager3 and bookReadingManager2 reuse the providers already passed to the base
    // injector above, with one more get call each.
    instance.authorityManager3 = authorityManager.get();
    instance.purchaseManager = purchaseManager.get();
    instance.bookReadingManager2 = bookReadingManager.get();
    instance.bookDownloadManager = dangDangBookDownloadManager.get();
  }

  /**
   * Each static method below sets one field with a single get call on its provider; unlike
   * injectMembers, none of them checks the instance for null.
   */
  public static void injectMCartManager(ShoppingCartActivity instance,
      Provider<CartManager> cartManagerProvider) {
    instance.cartManager = cartManagerProvider.get();
  }

  /**
   * Writes authorityManager3, not the base-class field, which
   * BaseActivity_MembersInjector.injectMAuthorityManager sets.
   */
  public static void injectAuthorityManager3(ShoppingCartActivity instance,
      Provider<AuthorityManager> authorityManagerProvider) {
    instance.authorityManager3 = authorityManagerProvider.get();
  }

  /**
   * Writes the same purchaseManager field that injectMembers fills from the purchase provider.
   */
  public static void injectMPurchaseManager(ShoppingCartActivity instance,
      Provider<PurchaseManager> purchaseManagerProvider) {
    instance.purchaseManager = purchaseManagerProvider.get();
  }

  /**
   * The method name matches a base-class injector, but this one writes bookReadingManager2 on the
   * activity and leaves the base field alone.
   */
  public static void injectMBookReadingManager(ShoppingCartActivity instance,
      Provider<BookReadingManager> bookReadingManagerProvider) {
    instance.bookReadingManager2 = bookReadingManagerProvider.get();
  }

  /**
   * Writes the activity field bookDownloadManager, the same field injectMembers sets last.
   */
  public static void injectMDangDangBookDownloadManager(ShoppingCartActivity instance,
      Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider) {
    instance.bookDownloadManager = dangDangBookDownloadManagerProvider.get();
  }
}
