/*
 * Builds the app's object graph with Dagger: a Builder takes an EBookModule, the private
 * constructor runs initialize once, and initialize creates a Provider or MembersInjector for each
 * managed type, handing each the providers it depends on. Most manager providers are wrapped in
 * DoubleCheck, so the first get() builds the instance and every later get() on this component
 * returns that same object. The MessageManager provider is the exception. Each inject overload
 * passes its argument to the matching MembersInjector, which fills the target's injected fields
 * from those shared providers. Every assignment in initialize reads fields set before it, so the
 * order of assignments is a dependency order.
 */
package com.meizu.media.ebook;

import android.content.Context;

import com.meizu.media.ebook.activity.AppealActivity;
import com.meizu.media.ebook.activity.AppealActivity_MembersInjector;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.activity.BookThoughtsActivity_MembersInjector;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.activity.ChapterActivity_MembersInjector;
import com.meizu.media.ebook.activity.ChargeSuccessActivity;
import com.meizu.media.ebook.activity.ChargeSuccessActivity_MembersInjector;
import com.meizu.media.ebook.activity.CoinsRechargeActivity;
import com.meizu.media.ebook.activity.CoinsRechargeActivity_MembersInjector;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity_MembersInjector;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.activity.ShoppingCartActivity_MembersInjector;
import com.meizu.media.ebook.activity.SignInActivity;
import com.meizu.media.ebook.activity.SignInActivity_MembersInjector;
import com.meizu.media.ebook.activity.ThoughtDetailActivity;
import com.meizu.media.ebook.activity.ThoughtDetailActivity_MembersInjector;
import com.meizu.media.ebook.common.ServerConfigManager;
import com.meizu.media.ebook.common.ServerConfigManager_Factory;
import com.meizu.media.ebook.common.ServerConfigManager_MembersInjector;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.controller.BookReadingControllerHelper_Factory;
import com.meizu.media.ebook.controller.BookReadingControllerHelper_MembersInjector;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.BookCatalogManager_MembersInjector;
import com.meizu.media.ebook.fragment.AttendingColumnFragment;
import com.meizu.media.ebook.fragment.AutoDeductBookListFragment;
import com.meizu.media.ebook.fragment.AutoDeductBookListFragment_MembersInjector;
import com.meizu.media.ebook.fragment.BookDetailFragment;
import com.meizu.media.ebook.fragment.BookDetailFragment_MembersInjector;
import com.meizu.media.ebook.fragment.BookNoteFragment;
import com.meizu.media.ebook.fragment.BookNoteFragment_MembersInjector;
import com.meizu.media.ebook.fragment.BooklistFragment;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity_MembersInjector;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment_MembersInjector;
import com.meizu.media.ebook.fragment.CoinsBillsFragment;
import com.meizu.media.ebook.fragment.CoinsBillsFragment_MembersInjector;
import com.meizu.media.ebook.fragment.ChapterFragment;
import com.meizu.media.ebook.fragment.ChapterFragment_MembersInjector;
import com.meizu.media.ebook.fragment.DownloadListFragment;
import com.meizu.media.ebook.fragment.DownloadListFragment_MembersInjector;
import com.meizu.media.ebook.fragment.CoinsDetailFragment;
import com.meizu.media.ebook.fragment.CoinsDetailFragment_MembersInjector;
import com.meizu.media.ebook.fragment.FreeLimitFragment;
import com.meizu.media.ebook.fragment.FullCutBookListFragment;
import com.meizu.media.ebook.fragment.FullCutBookListFragment_MembersInjector;
import com.meizu.media.ebook.fragment.MainFragment;
import com.meizu.media.ebook.fragment.MainFragment_MembersInjector;
import com.meizu.media.ebook.fragment.ParagraphThoughtFragment;
import com.meizu.media.ebook.fragment.ParagraphThoughtFragment_MembersInjector;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment_MembersInjector;
import com.meizu.media.ebook.fragment.UserCenterFragment;
import com.meizu.media.ebook.fragment.UserCenterFragment_MembersInjector;
import com.meizu.media.ebook.fragment.UserFavoriteFragment;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AttendingManager_Factory;
import com.meizu.media.ebook.model.AttendingManager_MembersInjector;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.AuthorityManager_Factory;
import com.meizu.media.ebook.model.AuthorityManager_MembersInjector;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookContentManager_Factory;
import com.meizu.media.ebook.model.BookContentManager_MembersInjector;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookNoteManager_Factory;
import com.meizu.media.ebook.model.BookNoteManager_MembersInjector;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookReadingManager_Factory;
import com.meizu.media.ebook.model.BookReadingManager_MembersInjector;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.BookShelfManager_Factory;
import com.meizu.media.ebook.model.BookShelfManager_MembersInjector;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.CartManager_Factory;
import com.meizu.media.ebook.model.CartManager_MembersInjector;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager_Factory;
import com.meizu.media.ebook.model.ChineseAllDownloadManager_MembersInjector;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.CollectingManager_Factory;
import com.meizu.media.ebook.model.CollectingManager_MembersInjector;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.CommentManager_Factory;
import com.meizu.media.ebook.model.CommentManager_MembersInjector;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.CommentPraiseManager_Factory;
import com.meizu.media.ebook.model.CommentPraiseManager_MembersInjector;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager_Factory;
import com.meizu.media.ebook.model.DangDangBookDownloadManager_MembersInjector;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.DownloadManager_Factory;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpClientManager_Factory;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.MessageManager_Factory;
import com.meizu.media.ebook.model.MessageManager_MembersInjector;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.NetworkManager_Factory;
import com.meizu.media.ebook.model.OKHttpClientManager_Factory;
import com.meizu.media.ebook.model.RequestAutoBuyAgreementTask;
import com.meizu.media.ebook.model.RequestAutoBuyAgreementTask_MembersInjector;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseManager_Factory;
import com.meizu.media.ebook.model.purchase.PurchaseManager_MembersInjector;
import com.meizu.media.ebook.receiver.PushMessageReceiver;
import com.meizu.media.ebook.receiver.PushMessageReceiver_MembersInjector;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.service.EBookService_MembersInjector;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader_MembersInjector;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.tts.TtsPluginDownloader_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBReaderApp_MembersInjector;

/**
 * The DoubleCheck caches belong to this instance, so the shared-manager guarantee covers only
 * classes injected through the same component. Another component built from the Builder starts
 * with empty caches of its own.
 */
public final class DaggerEBookComponent implements EBookComponent {
  /**
   * Cached application Context from the module, at the root of the graph. NetworkManager,
   * AuthorityManager, DownloadManager, BookReadingManager, BookShelfManager and
   * DangDangBookDownloadManager read it.
   */
  private Provider<Context> contextProvider;

  /**
   * Cached NetworkManager built from the context. Many injectors below capture it, so it has to be
   * assigned before all of them.
   */
  private Provider<NetworkManager> networkManagerProvider;

  /**
   * Cached HttpClientManager, whose factory takes no inputs. Nearly every manager and screen
   * injector in initialize depends on it.
   */
  private Provider<HttpClientManager> httpClientManagerProvider;

  /**
   * Used only by AuthorityManager_Factory, which applies it to the AuthorityManager it constructs
   * to fill the HTTP-client and network fields.
   */
  private MembersInjector<AuthorityManager> authorityManagerMembersInjector;

  /**
   * Cached AuthorityManager. Every injector in this component that asks for it gets the same
   * object.
   */
  private Provider<AuthorityManager> authorityManagerProvider;

  /**
   * Not wrapped in a provider. Only inject(EBookApplication) uses it, to fill the application's
   * network, HTTP-client and authority fields.
   */
  private MembersInjector<EBookApplication> eBookApplicationMembersInjector;

  /**
   * Cached DownloadManager, built from constructor arguments (context and HTTP client) without a
   * separate members injector.
   */
  private Provider<DownloadManager> downloadManagerProvider;

  /**
   * Handed to BookContentManager_Factory, which applies it to each instance it constructs. Here
   * that happens once, because the provider is cached.
   */
  private MembersInjector<BookContentManager> bookContentManagerMembersInjector;

  /**
   * Cached BookContentManager. PurchaseManager, BookReadingManager and most screen injectors
   * depend on it, so it is set early.
   */
  private Provider<BookContentManager> bookContentManagerProvider;

  /**
   * Field injector for the PurchaseManager in the model.purchase package. It is a different class
   * from the model.PurchaseManager built inline for the download list.
   */
  private MembersInjector<PurchaseManager> purchaseManagerMembersInjector;

  /**
   * Cached purchase manager. Its factory also receives an OKHttpClientManager factory that is not
   * wrapped in DoubleCheck here.
   */
  private Provider<PurchaseManager> purchaseManagerProvider;

  /**
   * Needs seven providers, including purchaseManagerProvider, so it can only be created after the
   * purchase manager is wired.
   */
  private MembersInjector<BookReadingManager> bookReadingManagerMembersInjector;

  /**
   * Cached BookReadingManager. BookReadingControllerHelper, BookShelfManager and
   * ChineseAllDownloadManager are built on top of it.
   */
  private Provider<BookReadingManager> bookReadingManagerProvider;

  /**
   * The controller helper's only injected dependency is the reading manager.
   */
  private MembersInjector<BookReadingControllerHelper>
      bookReadingControllerHelperMembersInjector;

  /**
   * Cached helper shared by BaseActivity, CatalogActivity, ChapterActivity, BookNoteFragment and
   * the other activities that take the same fifteen providers.
   */
  private Provider<BookReadingControllerHelper> bookReadingControllerHelperProvider;

  /**
   * Only needs the HTTP client, so it could sit anywhere after httpClientManagerProvider. It must
   * still come before the DangDang injector that reads it.
   */
  private MembersInjector<ServerConfigManager> serverConfigManagerMembersInjector;

  /**
   * Cached ServerConfigManager, read by the DangDang download manager and by every activity
   * injector that takes the fifteen shared providers.
   */
  private Provider<ServerConfigManager> serverConfigManagerProvider;

  /**
   * Reads serverConfigManagerProvider and purchaseManagerProvider, which is why both are assigned
   * above it.
   */
  private MembersInjector<DangDangBookDownloadManager>
      dangDangBookDownloadManagerMembersInjector;

  /**
   * Cached DangDang download manager. BookShelfManager, EBookService, ReadingActivity,
   * BookDetailFragment and ShoppingCartActivity depend on it.
   */
  private Provider<DangDangBookDownloadManager> dangDangBookDownloadManagerProvider;

  /**
   * Takes eight providers, among them bookReadingManagerProvider and
   * dangDangBookDownloadManagerProvider. The first resolve can therefore build up to eight
   * managers in turn.
   */
  private MembersInjector<BookShelfManager> bookShelfManagerMembersInjector;

  /**
   * Cached BookShelfManager, read by the service, the push receiver, ReadingActivity and the
   * activity injectors.
   */
  private Provider<BookShelfManager> bookShelfManagerProvider;

  /**
   * Attending and collecting managers take the same three providers but get separate injectors and
   * separate cached instances.
   */
  private MembersInjector<AttendingManager> attendingManagerMembersInjector;

  /**
   * Cached AttendingManager.
   */
  private Provider<AttendingManager> attendingManagerProvider;

  /**
   * Same inputs as the attending injector above, in the same order.
   */
  private MembersInjector<CollectingManager> collectingManagerMembersInjector;

  /**
   * Cached CollectingManager.
   */
  private Provider<CollectingManager> collectingManagerProvider;

  /**
   * Needs the reading and content managers, so it follows both.
   */
  private MembersInjector<ChineseAllDownloadManager> chineseAllDownloadManagerMembersInjector;

  /**
   * Cached ChineseAllDownloadManager, shared by the reading, chapter, download and detail screens.
   */
  private Provider<ChineseAllDownloadManager> chineseAllDownloadManagerProvider;

  /**
   * Depends only on the HTTP client and authority manager.
   */
  private MembersInjector<CommentPraiseManager> commentPraiseManagerMembersInjector;

  /**
   * Cached CommentPraiseManager.
   */
  private Provider<CommentPraiseManager> commentPraiseManagerProvider;

  /**
   * Only the HTTP client is injected into MessageManager.
   */
  private MembersInjector<MessageManager> messageManagerMembersInjector;

  /**
   * Holds the bare factory. Nothing here caches it, so each get() goes back to
   * MessageManager_Factory, unlike the DoubleCheck-wrapped managers above.
   */
  private Provider<MessageManager> messageManagerProvider;

  /**
   * Depends only on the HTTP client and authority manager.
   */
  private MembersInjector<CommentManager> commentManagerMembersInjector;

  /**
   * Cached CommentManager.
   */
  private Provider<CommentManager> commentManagerProvider;

  /**
   * Used by inject(BaseActivity). ThoughtDetail, BookThoughts and ShoppingCart injectors take the
   * same fifteen providers in the same order.
   */
  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  /**
   * SignInActivity receives only the authority manager.
   */
  private MembersInjector<SignInActivity> signInActivityMembersInjector;

  /**
   * Depends only on the HTTP client and authority manager.
   */
  private MembersInjector<BookNoteManager> bookNoteManagerMembersInjector;

  /**
   * Cached BookNoteManager. EBookService, FBReaderApp, ReadingActivity and BookNoteFragment read
   * it.
   */
  private Provider<BookNoteManager> bookNoteManagerProvider;

  /**
   * The service injector takes eleven providers and must follow bookNoteManagerProvider.
   */
  private MembersInjector<EBookService> eBookServiceMembersInjector;

  /**
   * Lets the reader engine class draw the same cached note, reading, content, authority and
   * network managers as the app screens.
   */
  private MembersInjector<FBReaderApp> fbReaderAppMembersInjector;

  /**
   * ReadingActivity takes ten providers, including purchase, note, shelf and DangDang managers.
   */
  private MembersInjector<ReadingActivity> readingActivityMembersInjector;

  /**
   * Catalog screen receives only the controller helper and authority manager.
   */
  private MembersInjector<CatalogActivity> catalogActivityMembersInjector;

  /**
   * CartManager's only injected field source is the purchase manager.
   */
  private MembersInjector<CartManager> cartManagerMembersInjector;

  /**
   * Cached CartManager. BookDetailFragment, BottomBuyDialogActivity, MainFragment,
   * FullCutBookListFragment and ShoppingCartActivity read it, so it is assigned before them.
   */
  private Provider<CartManager> cartManagerProvider;

  /**
   * Needs the cart provider, so it comes after cartManagerProvider in initialize.
   */
  private MembersInjector<BookDetailFragment> bookDetailFragmentMembersInjector;

  private MembersInjector<BookNoteFragment> bookNoteFragmentMembersInjector;

  /**
   * Push receiver injector; receives shelf, network, content and authority managers.
   */
  private MembersInjector<PushMessageReceiver> pushMessageReceiverMembersInjector;

  private MembersInjector<AutoDeductBookListFragment>
      autoDeductBookListFragmentMembersInjector;

  private MembersInjector<RequestAutoBuyAgreementTask>
      requestAutoBuyAgreementTaskMembersInjector;

  /**
   * Chapter screen injector, fed reading, content, ChineseAll, authority and controller-helper
   * providers.
   */
  private MembersInjector<ChapterActivity> chapterActivityMembersInjector;

  private MembersInjector<UserCenterFragment> userCenterFragmentMembersInjector;

  private MembersInjector<DownloadActivity> downloadActivityMembersInjector;

  /**
   * Takes the praise manager besides the HTTP, network and authority providers.
   */
  private MembersInjector<ParagraphThoughtFragment> paragraphThoughtFragmentMembersInjector;

  private MembersInjector<ThoughtDetailActivity> thoughtDetailActivityMembersInjector;

  private MembersInjector<ParagraphThoughtsActivity> paragraphThoughtsActivityMembersInjector;

  private MembersInjector<BookThoughtsActivity> bookThoughtsActivityMembersInjector;

  private MembersInjector<AppealActivity> appealActivityMembersInjector;

  private MembersInjector<CoinsDetailFragment> coinsDetailFragmentMembersInjector;

  private MembersInjector<CoinsBillsFragment> coinsBillsFragmentMembersInjector;

  /**
   * Its purchase dependency is a DoubleCheck created inline in initialize, not one of this class's
   * fields.
   */
  private MembersInjector<DownloadListFragment> downloadListFragmentMembersInjector;

  /**
   * Built around a no-op injector for its RecyclerViewFragment superclass.
   */
  private MembersInjector<ChapterFragment> chapterFragmentMembersInjector;

  private MembersInjector<CoinComboChargeFragment> coinComboChargeFragmentMembersInjector;

  private MembersInjector<BottomBuyDialogActivity> bottomBuyDialogActivityMembersInjector;

  private MembersInjector<ChargeSuccessActivity> chargeSuccessActivityMembersInjector;

  /**
   * TTS background download and plugin download injectors each take only the HTTP client.
   */
  private MembersInjector<TtsBackgroundDownloader> ttsBackgroundDownloaderMembersInjector;

  private MembersInjector<TtsPluginDownloader> ttsPluginDownloaderMembersInjector;

  /**
   * Lets a BookCatalogManager created elsewhere receive the cached HTTP client.
   */
  private MembersInjector<BookCatalogManager> bookCatalogManagerMembersInjector;

  private MembersInjector<UpdateNotificationFragment>
      updateNotificationFragmentMembersInjector;

  /**
   * MainFragment receives authority, cart and purchase managers.
   */
  private MembersInjector<MainFragment> mainFragmentMembersInjector;

  private MembersInjector<CoinsRechargeActivity> coinsRechargeActivityMembersInjector;

  private MembersInjector<FullCutBookListFragment> fullCutBookListFragmentMembersInjector;

  /**
   * Takes the fifteen BaseActivity providers plus cart, purchase and DangDang.
   */
  private MembersInjector<ShoppingCartActivity> shoppingCartActivityMembersInjector;

  /**
   * Private, so a component can only come from Builder.build(), which has already checked that the
   * module is set.
   */
  private DaggerEBookComponent(Builder builder) {
    // Only evaluated when assertions are enabled. build() always passes its own builder, so it is
    // never null there.
    assert builder != null;
    // All fields are assigned here before the constructor returns, so no inject method can run
    // against an unset injector.
    initialize(builder);
  }

  /**
   * Entry point for creating the component: call eBookModule(...) on the returned Builder, then
   * build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each create call receives the current value of the fields it names, so a field read before its
   * assignment would be captured as null and that dependency would break. For example,
   * authorityManagerMembersInjector is set before authorityManagerProvider, which captures it, and
   * cartManagerProvider is set before the BookDetailFragment injector that reads it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The module is read only here. DoubleCheck makes its context-providing method run at most
    // once per component, however many managers ask for the context.
    this.contextProvider =
        DoubleCheck.provider(
            EBookModule_ProvideApplicationContextFactory.create(builder.eBookModule));

    // Needs the context, so it directly follows contextProvider.
    this.networkManagerProvider =
        DoubleCheck.provider(NetworkManager_Factory.create(contextProvider));

    this.httpClientManagerProvider =
        DoubleCheck.provider(HttpClientManager_Factory.create());

    // Built before the provider below, because AuthorityManager_Factory receives this injector and
    // applies it to the instance it constructs.
    this.authorityManagerMembersInjector =
        AuthorityManager_MembersInjector.create(
            httpClientManagerProvider, networkManagerProvider);

    // On the first get(), DoubleCheck finds no instance. The factory constructs AuthorityManager
    // with contextProvider.get(), and the injector fills its fields from the cached HTTP-client
    // and network providers. The result is stored, so later get() calls return it without
    // rebuilding.
    this.authorityManagerProvider =
        DoubleCheck.provider(
            AuthorityManager_Factory.create(
                authorityManagerMembersInjector, contextProvider));

    // Reads authorityManagerProvider, so it has to come after the line above.
    this.eBookApplicationMembersInjector =
        EBookApplication_MembersInjector.create(
            networkManagerProvider, httpClientManagerProvider, authorityManagerProvider);

    // Both inputs are already assigned. The first get() constructs the DownloadManager with the
    // cached context and HTTP client.
    this.downloadManagerProvider =
        DoubleCheck.provider(
            DownloadManager_Factory.create(contextProvider, httpClientManagerProvider));

    this.bookContentManagerMembersInjector =
        BookContentManager_MembersInjector.create(
            httpClientManagerProvider, authorityManagerProvider);

    this.bookContentManagerProvider =
        DoubleCheck.provider(
            BookContentManager_Factory.create(bookContentManagerMembersInjector));

    // All four providers are assigned above. Reordering any of them below this line would leave a
    // null in the injector.
    this.purchaseManagerMembersInjector =
        PurchaseManager_MembersInjector.create(
            authorityManagerProvider,
            bookContentManagerProvider,
            downloadManagerProvider,
            networkManagerProvider);

    // OKHttpClientManager_Factory.create() is called again for CartManager and
    // BottomBuyDialogActivity. None of the three results is wrapped in DoubleCheck here, so any
    // sharing of the client manager depends on that factory alone.
    this.purchaseManagerProvider =
        DoubleCheck.provider(
            PurchaseManager_Factory.create(
                purchaseManagerMembersInjector, OKHttpClientManager_Factory.create()));

    // The widest manager injector so far: seven providers, ending with purchaseManagerProvider.
    this.bookReadingManagerMembersInjector =
        BookReadingManager_MembersInjector.create(
            contextProvider,
            downloadManagerProvider,
            authorityManagerProvider,
            httpClientManagerProvider,
            networkManagerProvider,
            bookContentManagerProvider,
            purchaseManagerProvider);

    // Cached, so the helper and shelf managers built from it share one BookReadingManager.
    this.bookReadingManagerProvider =
        DoubleCheck.provider(
            BookReadingManager_Factory.create(bookReadingManagerMembersInjector));

    this.bookReadingControllerHelperMembersInjector =
        BookReadingControllerHelper_MembersInjector.create(bookReadingManagerProvider);

    this.bookReadingControllerHelperProvider =
        DoubleCheck.provider(
            BookReadingControllerHelper_Factory.create(
                bookReadingControllerHelperMembersInjector));

    // Set up before the DangDang injector, which is the first consumer of
    // serverConfigManagerProvider.
    this.serverConfigManagerMembersInjector =
        ServerConfigManager_MembersInjector.create(httpClientManagerProvider);

    this.serverConfigManagerProvider =
        DoubleCheck.provider(
            ServerConfigManager_Factory.create(serverConfigManagerMembersInjector));

    // Reads authority, HTTP client, context, purchase and server-config providers, all of which
    // are assigned above.
    this.dangDangBookDownloadManagerMembersInjector =
        DangDangBookDownloadManager_MembersInjector.create(
            authorityManagerProvider,
            httpClientManagerProvider,
            contextProvider,
            purchaseManagerProvider,
            serverConfigManagerProvider);

    this.dangDangBookDownloadManagerProvider =
        DoubleCheck.provider(
            DangDangBookDownloadManager_Factory.create(
                dangDangBookDownloadManagerMembersInjector));

    // Follows both bookReadingManagerProvider and dangDangBookDownloadManagerProvider, the two
    // latest-built inputs it needs.
    this.bookShelfManagerMembersInjector =
        BookShelfManager_MembersInjector.create(
            contextProvider,
            authorityManagerProvider,
            httpClientManagerProvider,
            bookReadingManagerProvider,
            bookContentManagerProvider,
            downloadManagerProvider,
            networkManagerProvider,
            dangDangBookDownloadManagerProvider);

    this.bookShelfManagerProvider =
        DoubleCheck.provider(
            BookShelfManager_Factory.create(bookShelfManagerMembersInjector));

    // The same three providers go to the collecting injector below. The two managers still end up
    // as separate cached objects.
    this.attendingManagerMembersInjector =
        AttendingManager_MembersInjector.create(
            bookContentManagerProvider, httpClientManagerProvider, authorityManagerProvider);

    this.attendingManagerProvider =
        DoubleCheck.provider(AttendingManager_Factory.create(attendingManagerMembersInjector));

    this.collectingManagerMembersInjector =
        CollectingManager_MembersInjector.create(
            bookContentManagerProvider, httpClientManagerProvider, authorityManagerProvider);

    this.collectingManagerProvider =
        DoubleCheck.provider(
            CollectingManager_Factory.create(collectingManagerMembersInjector));

    // Must follow bookReadingManagerProvider and bookContentManagerProvider.
    this.chineseAllDownloadManagerMembersInjector =
        ChineseAllDownloadManager_MembersInjector.create(
            authorityManagerProvider,
            httpClientManagerProvider,
            bookReadingManagerProvider,
            bookContentManagerProvider);

    this.chineseAllDownloadManagerProvider =
        DoubleCheck.provider(
            ChineseAllDownloadManager_Factory.create(chineseAllDownloadManagerMembersInjector));

    this.commentPraiseManagerMembersInjector =
        CommentPraiseManager_MembersInjector.create(
            httpClientManagerProvider, authorityManagerProvider);

    this.commentPraiseManagerProvider =
        DoubleCheck.provider(
            CommentPraiseManager_Factory.create(commentPraiseManagerMembersInjector));

    this.messageManagerMembersInjector =
        MessageManager_MembersInjector.create(httpClientManagerProvider);

    // There is no DoubleCheck around this factory. Every injector holding messageManagerProvider
    // may receive a different MessageManager on each injection.
    this.messageManagerProvider = MessageManager_Factory.create(messageManagerMembersInjector);

    this.commentManagerMembersInjector =
        CommentManager_MembersInjector.create(httpClientManagerProvider, authorityManagerProvider);

    this.commentManagerProvider =
        DoubleCheck.provider(CommentManager_Factory.create(commentManagerMembersInjector));

    // Argument order must match BaseActivity_MembersInjector.create. Swapping two providers of
    // different types would not compile, but the order is kept identical for the three other
    // activity injectors below.
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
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

    this.signInActivityMembersInjector =
        SignInActivity_MembersInjector.create(authorityManagerProvider);

    this.bookNoteManagerMembersInjector =
        BookNoteManager_MembersInjector.create(
            httpClientManagerProvider, authorityManagerProvider);

    this.bookNoteManagerProvider =
        DoubleCheck.provider(BookNoteManager_Factory.create(bookNoteManagerMembersInjector));

    // Must come after bookNoteManagerProvider, its last input. Everything the service needs is
    // cached, so the service shares managers with the activities.
    this.eBookServiceMembersInjector =
        EBookService_MembersInjector.create(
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

    // FBReaderApp sits outside this package but is filled from the same cached managers, so reader
    // notes and content share state with the screens.
    this.fbReaderAppMembersInjector =
        FBReaderApp_MembersInjector.create(
            bookNoteManagerProvider,
            bookReadingManagerProvider,
            bookContentManagerProvider,
            authorityManagerProvider,
            networkManagerProvider);

    // Ten providers. Purchase, note, shelf and DangDang managers must all be assigned before this
    // line.
    this.readingActivityMembersInjector =
        ReadingActivity_MembersInjector.create(
            networkManagerProvider,
            purchaseManagerProvider,
            chineseAllDownloadManagerProvider,
            authorityManagerProvider,
            httpClientManagerProvider,
            bookContentManagerProvider,
            downloadManagerProvider,
            bookNoteManagerProvider,
            bookShelfManagerProvider,
            dangDangBookDownloadManagerProvider);

    this.catalogActivityMembersInjector =
        CatalogActivity_MembersInjector.create(
            bookReadingControllerHelperProvider, authorityManagerProvider);

    // Reads only purchaseManagerProvider, which is assigned well above.
    this.cartManagerMembersInjector = CartManager_MembersInjector.create(purchaseManagerProvider);

    // The cart factory also gets its own uncached OKHttpClientManager factory, separate from the
    // one handed to the purchase factory.
    this.cartManagerProvider =
        DoubleCheck.provider(
            CartManager_Factory.create(cartManagerMembersInjector, OKHttpClientManager_Factory.create()));

    // The first injector to read cartManagerProvider, which is why the cart manager is wired just
    // above it.
    this.bookDetailFragmentMembersInjector =
        BookDetailFragment_MembersInjector.create(
            purchaseManagerProvider,
            bookReadingManagerProvider,
            bookContentManagerProvider,
            chineseAllDownloadManagerProvider,
            httpClientManagerProvider,
            authorityManagerProvider,
            dangDangBookDownloadManagerProvider,
            cartManagerProvider);

    this.bookNoteFragmentMembersInjector =
        BookNoteFragment_MembersInjector.create(
            bookNoteManagerProvider,
            authorityManagerProvider,
            bookReadingControllerHelperProvider);

    // The receiver gets cached managers, so a push handled while screens are open works on the
    // same shelf and content objects.
    this.pushMessageReceiverMembersInjector =
        PushMessageReceiver_MembersInjector.create(
            bookShelfManagerProvider,
            networkManagerProvider,
            bookContentManagerProvider,
            authorityManagerProvider);

    this.autoDeductBookListFragmentMembersInjector =
        AutoDeductBookListFragment_MembersInjector.create(
            authorityManagerProvider, httpClientManagerProvider);

    this.requestAutoBuyAgreementTaskMembersInjector =
        RequestAutoBuyAgreementTask_MembersInjector.create(
            httpClientManagerProvider, authorityManagerProvider);

    // Needs the controller helper in addition to reading, content, ChineseAll and authority
    // providers.
    this.chapterActivityMembersInjector =
        ChapterActivity_MembersInjector.create(
            bookReadingManagerProvider,
            bookContentManagerProvider,
            chineseAllDownloadManagerProvider,
            authorityManagerProvider,
            bookReadingControllerHelperProvider);

    this.userCenterFragmentMembersInjector =
        UserCenterFragment_MembersInjector.create(
            authorityManagerProvider, networkManagerProvider);

    this.downloadActivityMembersInjector =
        DownloadActivity_MembersInjector.create(
            bookContentManagerProvider,
            chineseAllDownloadManagerProvider,
            bookReadingManagerProvider,
            purchaseManagerProvider,
            authorityManagerProvider,
            httpClientManagerProvider);

    this.paragraphThoughtFragmentMembersInjector =
        ParagraphThoughtFragment_MembersInjector.create(
            httpClientManagerProvider,
            networkManagerProvider,
            authorityManagerProvider,
            commentPraiseManagerProvider);

    // Same fifteen providers in the same order as the BaseActivity injector.
    this.thoughtDetailActivityMembersInjector =
        ThoughtDetailActivity_MembersInjector.create(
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

    this.paragraphThoughtsActivityMembersInjector =
        ParagraphThoughtsActivity_MembersInjector.create(
            networkManagerProvider, authorityManagerProvider);

    // Same fifteen providers in the same order as the BaseActivity injector.
    this.bookThoughtsActivityMembersInjector =
        BookThoughtsActivity_MembersInjector.create(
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

    this.appealActivityMembersInjector =
        AppealActivity_MembersInjector.create(httpClientManagerProvider, authorityManagerProvider);

    this.coinsDetailFragmentMembersInjector =
        CoinsDetailFragment_MembersInjector.create(
            authorityManagerProvider, httpClientManagerProvider);

    this.coinsBillsFragmentMembersInjector =
        CoinsBillsFragment_MembersInjector.create(
            authorityManagerProvider, httpClientManagerProvider, networkManagerProvider);

    // Reads purchaseManagerProvider, so charge screens share the purchase manager with reading and
    // cart screens.
    this.coinComboChargeFragmentMembersInjector =
        CoinComboChargeFragment_MembersInjector.create(
            httpClientManagerProvider, networkManagerProvider, purchaseManagerProvider);

    // The fifth argument is a fresh OKHttpClientManager factory passed straight in as a provider,
    // with no DoubleCheck around it.
    this.bottomBuyDialogActivityMembersInjector =
        BottomBuyDialogActivity_MembersInjector.create(
            networkManagerProvider,
            httpClientManagerProvider,
            authorityManagerProvider,
            cartManagerProvider,
            OKHttpClientManager_Factory.create());

    this.chargeSuccessActivityMembersInjector =
        ChargeSuccessActivity_MembersInjector.create(httpClientManagerProvider);

    this.ttsBackgroundDownloaderMembersInjector =
        TtsBackgroundDownloader_MembersInjector.create(httpClientManagerProvider);

    // The chapter download list buys through the older model.PurchaseManager, a singleton of its own.
    this.downloadListFragmentMembersInjector =
        DownloadListFragment_MembersInjector.create(
            DoubleCheck.provider(
                com.meizu.media.ebook.model.PurchaseManager_Factory.create(
                    com.meizu.media.ebook.model.PurchaseManager_MembersInjector.create(
                        httpClientManagerProvider, authorityManagerProvider, bookContentManagerProvider))),
            authorityManagerProvider,
            httpClientManagerProvider,
            chineseAllDownloadManagerProvider,
            networkManagerProvider,
            bookContentManagerProvider,
            bookReadingManagerProvider);

    // The no-op argument stands in for the RecyclerViewFragment superclass injection step and sets
    // nothing. Only the four providers after it reach ChapterFragment's fields.
    this.chapterFragmentMembersInjector =
        ChapterFragment_MembersInjector.create(
            MembersInjectors.<com.meizu.media.ebook.common.fragment.RecyclerViewFragment>noOp(),
            bookReadingManagerProvider,
            bookContentManagerProvider,
            chineseAllDownloadManagerProvider,
            authorityManagerProvider);

    this.ttsPluginDownloaderMembersInjector =
        TtsPluginDownloader_MembersInjector.create(httpClientManagerProvider);

    this.bookCatalogManagerMembersInjector =
        BookCatalogManager_MembersInjector.create(httpClientManagerProvider);

    this.updateNotificationFragmentMembersInjector =
        UpdateNotificationFragment_MembersInjector.create(authorityManagerProvider);

    // Needs cart and purchase providers, both assigned above.
    this.mainFragmentMembersInjector =
        MainFragment_MembersInjector.create(
            authorityManagerProvider, cartManagerProvider, purchaseManagerProvider);

    this.coinsRechargeActivityMembersInjector =
        CoinsRechargeActivity_MembersInjector.create(
            purchaseManagerProvider, networkManagerProvider);

    // Reads cart, content, purchase, authority and HTTP providers, all of which are already set.
    this.fullCutBookListFragmentMembersInjector =
        FullCutBookListFragment_MembersInjector.create(
            cartManagerProvider,
            bookContentManagerProvider,
            purchaseManagerProvider,
            authorityManagerProvider,
            httpClientManagerProvider);

    // Takes the fifteen BaseActivity providers followed by cart, purchase and DangDang. As the
    // last assignment, every field is set by the time initialize returns.
    this.shoppingCartActivityMembersInjector =
        ShoppingCartActivity_MembersInjector.create(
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
  public void inject(EBookApplication application) {
    // Calling this more than once re-assigns the same cached instances, because every provider
    // this injector reads is wrapped in DoubleCheck.
    eBookApplicationMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(BaseActivity activity) {
    // Fourteen of the fifteen fields come from cached providers. The MessageManager field comes
    // from the uncached factory on every call.
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SignInActivity activity) {
    signInActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(EBookService service) {
    eBookServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(FBReaderApp app) {
    fbReaderAppMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(ReadingActivity activity) {
    readingActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CatalogActivity activity) {
    catalogActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BookDetailFragment bookDetailFragment) {
    bookDetailFragmentMembersInjector.injectMembers(bookDetailFragment);
  }

  @Override
  public void inject(FreeLimitFragment freeLimitFragment) {
    // The no-op injector leaves every field of the fragment as it was.
    MembersInjectors.<FreeLimitFragment>noOp().injectMembers(freeLimitFragment);
  }

  @Override
  public void inject(BookNoteFragment bookNoteFragment) {
    bookNoteFragmentMembersInjector.injectMembers(bookNoteFragment);
  }

  @Override
  public void inject(PushMessageReceiver receiver) {
    pushMessageReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(AutoDeductBookListFragment fragment) {
    autoDeductBookListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(RequestAutoBuyAgreementTask task) {
    requestAutoBuyAgreementTaskMembersInjector.injectMembers(task);
  }

  @Override
  public void inject(ChapterActivity activity) {
    chapterActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(UserCenterFragment fragment) {
    userCenterFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(DownloadActivity activity) {
    downloadActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ParagraphThoughtFragment fragment) {
    paragraphThoughtFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ThoughtDetailActivity activity) {
    thoughtDetailActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ParagraphThoughtsActivity activity) {
    paragraphThoughtsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BookThoughtsActivity activity) {
    bookThoughtsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(AppealActivity activity) {
    appealActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CoinsDetailFragment fragment) {
    coinsDetailFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CoinsBillsFragment fragment) {
    coinsBillsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(DownloadListFragment fragment) {
    // All DownloadListFragments injected by this component share one model.PurchaseManager, built
    // on the first of these calls.
    downloadListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ChapterFragment fragment) {
    // Fills ChapterFragment's own fields. The superclass step is the no-op set up in initialize.
    chapterFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CoinComboChargeFragment fragment) {
    coinComboChargeFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BottomBuyDialogActivity activity) {
    // The fragment's OKHttpClientManager comes from its own factory, not from the ones handed to
    // the purchase or cart factories.
    bottomBuyDialogActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ChargeSuccessActivity activity) {
    chargeSuccessActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BooklistFragment booklistFragment) {
    // No-op: the booklist fragment receives no fields from this component.
    MembersInjectors.<BooklistFragment>noOp().injectMembers(booklistFragment);
  }

  @Override
  public void inject(AttendingColumnFragment attendingColumnFragment) {
    // No-op: nothing is written into the fragment.
    MembersInjectors.<AttendingColumnFragment>noOp().injectMembers(attendingColumnFragment);
  }

  @Override
  public void inject(UserFavoriteFragment userFavoriteFragment) {
    // No-op as well, like the other three fragments injected through MembersInjectors.noOp().
    MembersInjectors.<UserFavoriteFragment>noOp().injectMembers(userFavoriteFragment);
  }

  @Override
  public void inject(TtsBackgroundDownloader ttsBackgroundDownloader) {
    ttsBackgroundDownloaderMembersInjector.injectMembers(ttsBackgroundDownloader);
  }

  @Override
  public void inject(TtsPluginDownloader ttsPluginDownloader) {
    ttsPluginDownloaderMembersInjector.injectMembers(ttsPluginDownloader);
  }

  @Override
  public void inject(BookCatalogManager manager) {
    bookCatalogManagerMembersInjector.injectMembers(manager);
  }

  @Override
  public void inject(UpdateNotificationFragment fragment) {
    updateNotificationFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MainFragment fragment) {
    mainFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CoinsRechargeActivity activity) {
    coinsRechargeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(FullCutBookListFragment fragment) {
    fullCutBookListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ShoppingCartActivity activity) {
    // Besides the fifteen BaseActivity fields, the cart gets the same cached cart, purchase and
    // DangDang managers as the other purchase screens.
    shoppingCartActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Collects the module this component needs. Each build() call makes a new component with its own
   * caches, so calling it twice yields two unshared graphs.
   */
  public static final class Builder {
    /**
     * Stays null until eBookModule(...) is called. build() refuses to run while it is null.
     */
    private EBookModule eBookModule;

    /**
     * Private, so instances come only from DaggerEBookComponent.builder().
     */
    private Builder() {}

    public EBookComponent build() {
      // The check runs before any provider is created, so a missing module fails fast instead of
      // at the first inject call.
      if (eBookModule == null) {
        // The message carries the module's canonical class name, which makes the missing binding
        // easy to spot in a stack trace.
        throw new IllegalStateException(EBookModule.class.getCanonicalName() + " must be set");
      }
      // Passes the builder itself. initialize reads eBookModule from it only to create the context
      // factory.
      return new DaggerEBookComponent(this);
    }

    public Builder eBookModule(EBookModule eBookModule) {
      // Dagger's Preconditions.checkNotNull throws NullPointerException for null, so a null module
      // fails here rather than at build(). A second call replaces the earlier module.
      this.eBookModule = Preconditions.checkNotNull(eBookModule);
      // Returns the builder so the module setter and build() can be chained.
      return this;
    }
  }
}
