/*
 * Declares the @Singleton Dagger component that builds objects from EBookModule and sets the
 * @Inject fields of each listed type. A caller passes an already existing object to the matching
 * inject method, and Dagger fills its fields from the module's bindings. Bindings marked
 * @Singleton yield one instance per component, and EBookApplication builds its component in
 * onCreate and returns it from getEBookComponent. Adding a new injectable class means adding a
 * method here, because Dagger injects members only through the methods a component declares.
 */
package com.meizu.media.ebook;

import com.meizu.media.ebook.activity.AppealActivity;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.activity.ChargeSuccessActivity;
import com.meizu.media.ebook.activity.CoinsRechargeActivity;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.activity.SignInActivity;
import com.meizu.media.ebook.activity.ThoughtDetailActivity;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.fragment.AttendingColumnFragment;
import com.meizu.media.ebook.fragment.AutoDeductBookListFragment;
import com.meizu.media.ebook.fragment.BookDetailFragment;
import com.meizu.media.ebook.fragment.BookNoteFragment;
import com.meizu.media.ebook.fragment.BooklistFragment;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment;
import com.meizu.media.ebook.fragment.CoinsBillsFragment;
import com.meizu.media.ebook.fragment.ChapterFragment;
import com.meizu.media.ebook.fragment.DownloadListFragment;
import com.meizu.media.ebook.fragment.CoinsDetailFragment;
import com.meizu.media.ebook.fragment.FreeLimitFragment;
import com.meizu.media.ebook.fragment.FullCutBookListFragment;
import com.meizu.media.ebook.fragment.MainFragment;
import com.meizu.media.ebook.fragment.ParagraphThoughtFragment;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment;
import com.meizu.media.ebook.fragment.UserCenterFragment;
import com.meizu.media.ebook.fragment.UserFavoriteFragment;
import com.meizu.media.ebook.model.RequestAutoBuyAgreementTask;
import com.meizu.media.ebook.receiver.PushMessageReceiver;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader;
import com.meizu.media.ebook.tts.TtsPluginDownloader;

import dagger.Component;

import javax.inject.Singleton;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

@Singleton
@Component(modules = EBookModule.class)
public interface EBookComponent {

    /**
     * Called from EBookApplication.onCreate to set the network manager, the authority manager and
     * the lazy HTTP client manager.
     */
    void inject(EBookApplication eBookApplication);
    void inject(BaseActivity baseActivity);
    void inject(ReadingActivity readingActivity);
    void inject(CatalogActivity catalogActivity);
    void inject(DownloadActivity downloadActivity);
    void inject(AppealActivity appealActivity);
    void inject(BookThoughtsActivity bookThoughtsActivity);
    void inject(ChapterActivity chapterActivity);
    void inject(ParagraphThoughtsActivity paragraphThoughtsActivity);
    void inject(ThoughtDetailActivity thoughtDetailActivity);
    void inject(ShoppingCartActivity shoppingCartActivity);
    void inject(SignInActivity signInActivity);
    void inject(CoinsRechargeActivity coinsRechargeActivity);
    void inject(ChargeSuccessActivity chargeSuccessActivity);


    /**
     * Fragments and dialogs get their fields only when one of these methods is called with them;
     * Dagger does not walk into them on its own.
     */
    void inject(UserFavoriteFragment userFavoriteFragment);
    void inject(BookDetailFragment bookDetailFragment);
    void inject(MainFragment mainFragment);
    void inject(FullCutBookListFragment fullCutBookListFragment);
    void inject(FreeLimitFragment freeLimitFragment);
    void inject(BooklistFragment booklistFragment);
    void inject(ParagraphThoughtFragment paragraphThoughtFragment);
    void inject(CoinsDetailFragment coinsDetailFragment);
    void inject(CoinsBillsFragment coinsBillsFragment);
    void inject(DownloadListFragment downloadListFragment);
    void inject(ChapterFragment chapterFragment);
    void inject(CoinComboChargeFragment coinComboChargeFragment);
    void inject(BottomBuyDialogActivity bottomBuyDialogActivity);
    void inject(AttendingColumnFragment attendingColumnFragment);
    void inject(AutoDeductBookListFragment autoDeductBookListFragment);
    void inject(UpdateNotificationFragment updateNotificationFragment);
    void inject(BookNoteFragment bookNoteFragment);
    void inject(UserCenterFragment userCenterFragment);

    /**
     * These classes are not activities or fragments, and each is injected only when one of these
     * methods is called with the instance.
     */
    void inject(PushMessageReceiver pushMessageReceiver);
    void inject(RequestAutoBuyAgreementTask requestAutoBuyAgreementTask);
    void inject(BookCatalogManager bookCatalogManager);
    /**
     * Takes the reader engine's app object, so the same singleton bindings used by the screens are
     * also used by the reading engine.
     */
    void inject(FBReaderApp fbReaderApp);
    void inject(EBookService eBookService);
    void inject(TtsBackgroundDownloader ttsBackgroundDownloader);
    void inject(TtsPluginDownloader ttsPluginDownloader);

}
