/*
 * Gives each screen, service and helper of the app one static entry point for injection. Every
 * overload takes any Context, casts its application context to EBookApplication, gets the
 * component from it and hands the target object to that component's inject method for the same
 * type. Nothing is stored between calls. The compiler chooses the overload from the argument's
 * declared type. Each call here compiles, so the component has an inject method for every type
 * listed.
 */
package com.meizu.media.ebook.util;

import android.content.Context;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.CatalogActivity;
import com.meizu.media.ebook.DownloadActivity;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.activity.AppealActivity;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.activity.ChargeSuccessActivity;
import com.meizu.media.ebook.activity.CoinsRechargeActivity;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.activity.ThoughtDetailActivity;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.fragment.AttendingColumnFragment;
import com.meizu.media.ebook.fragment.AutoDeductBookListFragment;
import com.meizu.media.ebook.fragment.BookDetailFragment;
import com.meizu.media.ebook.fragment.BookNoteFragment;
import com.meizu.media.ebook.fragment.BooklistFragment;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.fragment.ChapterFragment;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment;
import com.meizu.media.ebook.fragment.CoinsBillsFragment;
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

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Every method is static and reads only its arguments and the application object. Each call is
 * therefore independent, and a repeated call just hands the same target to the component again.
 */
public class InjectUtils {
    private static final String TAG = InjectUtils.class.getSimpleName();


    /**
     * The pattern below is shared by every overload. The Context serves only to reach the
     * application, and the target is passed on unchanged. A null context throws
     * NullPointerException before anything is injected. A null target is passed on as it is, and
     * what happens then depends on the component.
     */
    public static void injects(Context context, BooklistFragment booklistFragment) {
        // getApplicationContext returns the application-wide object rather than the activity or
        // fragment host, so any Context of this process leads to the same instance. The cast
        // throws ClassCastException if the process runs under a different Application class.
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        // The component is fetched from the application on every call rather than cached here.
        // Whatever component the application returns at the moment of the call is the one used.
        ebookApplication.getEBookComponent().inject(booklistFragment);
    }

    public static void injects(Context context, UserFavoriteFragment userFavoriteFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(userFavoriteFragment);
    }

    public static void injects(Context context, AttendingColumnFragment attendingColumnFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(attendingColumnFragment);
    }

    public static void injects(Context context, ChapterActivity chapterActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(chapterActivity);
    }

    /**
     * Here the target is the application itself, and the component also comes from the application
     * reached through the context. Calling this from the application's own code can therefore pass
     * the same object as both context and target.
     */
    public static void injects(Context context, EBookApplication eBookApplication) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(eBookApplication);
    }

    /**
     * Because overloads are resolved by declared type, any subclass of BaseActivity without its
     * own overload here lands in this one and is injected as a BaseActivity. Where a narrower
     * overload exists for the exact subclass, that one is chosen instead.
     */
    public static void injects(Context context, BaseActivity baseActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(baseActivity);
    }

    public static void injects(Context context, EBookService eBookService) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(eBookService);
    }

    /**
     * FBReaderApp comes from the org.geometerplus reader package rather than this app's packages,
     * yet it is handled the same way. Reader-core code can thus be injected by the same component
     * as the app's screens.
     */
    public static void injects(Context context, FBReaderApp fbReaderApp) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(fbReaderApp);
    }

    public static void injects(Context context, ReadingActivity readingActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(readingActivity);
    }

    public static void injects(Context context, CatalogActivity catalogActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(catalogActivity);
    }

    public static void injects(Context context, BookDetailFragment bookDetailFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(bookDetailFragment);
    }

    public static void injects(Context context, FreeLimitFragment freeLimitFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(freeLimitFragment);
    }

    public static void injects(Context context, BookNoteFragment bookNoteFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(bookNoteFragment);
    }

    public static void injects(Context context, PushMessageReceiver pushMessageReceiver) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(pushMessageReceiver);
    }

    public static void injects(Context context, AutoDeductBookListFragment autoDeductBookListFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(autoDeductBookListFragment);
    }

    /**
     * The target parameters in this class are never typed as Context. A task like this one, the
     * two TTS downloaders and BookCatalogManager are passed only as targets, and the caller must
     * supply a usable Context separately.
     */
    public static void injects(Context context, RequestAutoBuyAgreementTask requestAutoBuyAgreementTask) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(requestAutoBuyAgreementTask);
    }

    public static void injects(Context context, UserCenterFragment userCenterFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(userCenterFragment);
    }

    public static void injects(Context context, DownloadActivity downloadActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(downloadActivity);
    }

    public static void injects(Context context, ParagraphThoughtFragment paragraphThoughtFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(paragraphThoughtFragment);
    }

    public static void injects(Context context, ThoughtDetailActivity thoughtDetailActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(thoughtDetailActivity);
    }

    public static void injects(Context context, ParagraphThoughtsActivity paragraphThoughtsActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(paragraphThoughtsActivity);
    }

    public static void injects(Context context, BookThoughtsActivity bookThoughtsActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(bookThoughtsActivity);
    }

    public static void injects(Context context, CoinComboChargeFragment coinComboChargeFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(coinComboChargeFragment);
    }

    public static void injects(Context context, CoinsDetailFragment coinsDetailFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(coinsDetailFragment);
    }

    public static void injects(Context context, DownloadListFragment downloadListFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(downloadListFragment);
    }

    public static void injects(Context context, ChapterFragment chapterFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(chapterFragment);
    }

    public static void injects(Context context, CoinsBillsFragment coinsBillsFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(coinsBillsFragment);
    }

    /**
     * BottomBuyDialogActivity is imported from the fragment package but still has its own overload
     * keyed on that exact class. Resolution depends only on the declared type, not on the package.
     */
    public static void injects(Context context, BottomBuyDialogActivity bottomBuyDialogActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(bottomBuyDialogActivity);
    }

    public static void injects(Context context, ChargeSuccessActivity chargeSuccessActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(chargeSuccessActivity);
    }

    public static void injects(Context context, AppealActivity appealActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(appealActivity);
    }

    public static void injects(Context context, TtsBackgroundDownloader ttsBackgroundDownloader) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(ttsBackgroundDownloader);
    }

    public static void injects(Context context, UpdateNotificationFragment updateNotificationFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(updateNotificationFragment);
    }

    public static void injects(Context context, TtsPluginDownloader ttsPluginDownloader) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(ttsPluginDownloader);
    }

    /**
     * BookCatalogManager belongs to the data source layer, so injection here is not limited to
     * screens. Any type reaches the component through this class only if it has an overload here.
     */
    public static void injects(Context context, BookCatalogManager bookCatalogManager) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(bookCatalogManager);
    }

    public static void injects(Context context, MainFragment mainFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(mainFragment);
    }

    public static void injects(Context context, CoinsRechargeActivity coinsRechargeActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(coinsRechargeActivity);
    }

    public static void injects(Context context, FullCutBookListFragment fullCutBookListFragment) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(fullCutBookListFragment);
    }

    /**
     * To support a new type, add a method here with that parameter type and a matching inject
     * method on the component. Otherwise calls with the new type either fail to compile or fall
     * back to an overload for a supertype.
     */
    public static void injects(Context context, ShoppingCartActivity shoppingCartActivity) {
        EBookApplication ebookApplication = (EBookApplication) context.getApplicationContext();
        ebookApplication.getEBookComponent().inject(shoppingCartActivity);
    }
}
