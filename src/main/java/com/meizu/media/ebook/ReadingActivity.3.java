package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.CompleteToast;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.data.AutoBuyBook;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;
import java.util.List;

import javax.inject.Inject;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Reading screen. It serves as the FBReader application window and listens for DangDang book state
 * and text view state changes.
 */
public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
  private boolean buyInProgress;
  private boolean downloadPayPending;
  private Runnable refreshTask;
  /**
   * 异步执行Task
   */
  AsyncTask<Void, Void, String> loadTask;
  private View contentView;
  private MuPDFReaderView pdfReaderView;
  private SensorManager sensorManager;
  @Inject
  NetworkManager networkManager;
  private int bookCoinCount;
  private int bookCoinBonus;
  private boolean autoBuyEnabled;
  private FBReaderApp readerApp;
  private Context context;
  private ZLAndroidWidget androidWidget;
  private SafeHandler handler;
  /**
   * 最后阅读的MzBook 本地缓存数据
   */
  private ServerApi.UserShelfBook userShelfBook;
  /**
   * 加载动画
   */
  private LoadingDialog loadingDialog;
  private SlideNotice slideNotice;
  /**
   * 是否有通知显示
   */
  private boolean isNoticeShowing;
  private RadioButton dayThemeButton;
  private RadioButton retroThemeButton;
  private RadioButton eyeProtectionThemeButton;
  private RadioButton nightThemeButton;
  private BookContentManager.Chapter currentChapter;
  private ContextParam contextParam;
  @Inject
  ChineseAllDownloadManager chineseAllDownloadManager;
  @Inject
  AuthorityManager authorityManager;
  @Inject
  BookContentManager bookContentManager;
  public ServerApi.BookDetail.Value mBookDetail;
  public StartBookIntent mStartBookIntent;
  private int lastIndex = -1;
  private boolean loaded = false;
  private boolean firstShow = true;
  private boolean processBuyEvent = false;
  private int downloadState = -1;
  int counter = 0;
  private boolean actionHidden = false;
  /**
   * Every purchase callback clears buyInProgress and processBuyEvent and hides the loading dialog,
   * so a later purchase can start. Keep this true when adding a branch.
   */
  private PurchaseListener purchaseListener = new PurchaseListener() {
    @Override
    public void needConfirm(int chapterOffset, int otherId, int batchCount) {
      dismissLoading();
      readerApp.getTextView().setTappingOnButton(false);
      setProcessBuyEvent(false);
      buyInProgress = false;
      showBuyDialog(true);
    }

    @Override
    public void onSuccess(PurchaseType type, List<Long> bookIds, boolean isAutoBuy, String chapterId) {
      // A null or empty id list returns before any state is reset, so the busy flags and the
      // loading dialog stay as they were. Only the first id is used.
      if (bookIds == null || bookIds.isEmpty())
        return;

      long bookId = bookIds.get(0);
      buyInProgress = false;
      dismissLoading();
      setProcessBuyEvent(false);
      stopPlayback();
      // The download-pay event is counted only when the purchase came from the download flow. The
      // flag is cleared either way, so the next success is not counted twice.
      if (downloadPayPending) {
        StatsUtils.clickDownloadPay();
      }
      downloadPayPending = false;
      EventBus.getDefault().post(new BookBuyEvent(bookId));
      /**
       * add analysis data
       */
      switch (type) {
        case TOTAL:
          if (!isAutoBuy) {
            CompleteToast.makeText(getApplicationContext(), getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
            // The toast shows for every manual whole-book purchase, but stats and finishing the
            // buy task need contextParam. This branch reads mBookDetail, so mBookDetail is
            // expected to be set.
            if (contextParam != null) {
              StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category, mBookDetail.currentTotalPrice,
                      1, contextParam,
                      1, 0, autoBuyEnabled, false);
              // close the task
              EBookUtils.finishBuyBookTask(ReadingActivity.this);
            }
          }
          break;
        case SINGLE_CHAPTER:
          // This branch reads currentChapter for the price, so currentChapter is expected to be
          // set for a chapter purchase.
          if (contextParam != null) {
            StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category, currentChapter.getPrice(),
                    0, contextParam,
                    1, 0, bookCoinCount > 0, readerApp.getAutoBuyButtonState());
            // close the task
            EBookUtils.finishBuyBookTask(ReadingActivity.this);
          }
          CompleteToast.makeText(context, getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
          //购买章节时，判断是否处于自动订购显示的状态，并且存储订单状态
          if (readerApp.isAuthorizationForAutoBuy() && readerApp.getAutoBuyButtonState()) {
            AutoBuyBook autoBook = AutoBuyBook.load(bookId, authorityManager.getUid());
            if (autoBook == null) {
              autoBook = new AutoBuyBook();
              autoBook.bookId = bookId;
              autoBook.uid = authorityManager.getUid();
              autoBook.name = getBookName();
              autoBook.createTime = EBookUtils.getCurrentTime(context);
              autoBook.save();
            }
          }
          break;
        default:
          break;
      }
      resetTtsState();
      // DangDang epub path. The view shows LOADING and the intent is marked purchased. Reading
      // then resumes at the saved position with no cp chapter id, and the book is downloaded.
      if (isReadingDangEpubBook()) {
        readerApp.getTextView().setViewState(FBViewState.LOADING);
        readerApp.refreshReadingUI();
        handler.sendEmptyMessage(11);
        mStartBookIntent.setPurchased(true);
        readerApp.showBookTextView();
        FBView fbview = readerApp.getTextView();
        if (fbview != null) {
          fbview.setViewState(FBViewState.LOADING);
        }
        // try to download dangdang book if has bought
        if (mStartBookIntent != null) {
          mStartBookIntent.setReadFromBegin(false);
          mStartBookIntent.mCpChapterId = null;
        }
        downloadCurrentDangDangBook();
      } else {
        // Other books reopen a chapter only when the chapter being bought is the one on screen. A
        // downloaded chapter opens after a 500 ms delay on the handler; a missing one is
        // downloaded again.
        if (readerApp.Model.Book != null) {
          final MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
          final BookContentManager.Chapter chapter = reader.getBuyingChapter();
          if (chapter != null && chapter.getId() == readerApp.getCurrentMZChapterId()) {
            if (chapter.isDownloaded()) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  reader.gotoChapter(chapter);
                }
              }, 500L);
            } else {
              reader.setDownloadingChapter(chapter);
              reader.reDownloadChapter();
            }
          }
        }
        // Only a whole-book purchase downloads the full book.
        if (type == PurchaseType.TOTAL) {
          downloadBookById(bookId);
        }
      }
      if (isReadingDangEpubBook()) {
        saveReadingProgress();
      }
    }

    @Override
    public void onFailed(int reason, String chapterId) {
      /**
       * add analysis data
       */
      StatsUtils.purchaseFail(reason);

      buyInProgress = false;
      dismissLoading();
      setProcessBuyEvent(false);
      downloadPayPending = false;
      downloadState = -1;
      // The flags above are reset even when the activity is destroyed. Dialogs and the TTS reset
      // only run while it is alive.
      if (!isDestroyed()) {
        // 123123 and 0 are treated as a user cancel and only logged. A code not listed below falls
        // through to the server exception dialog, which is skipped while finishing.
        if (reason == 123123 || reason == 0) {
          LogUtils.d("user cancel order");
        } else if (reason == 120005) {
          // The off-shelf view state is applied only to non-DangDang books. The message dialog
          // shows for both.
          if (!isReadingDangEpubBook()) {
            readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
            readerApp.resetViewWidget();
          }
          new AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.message_off_the_shelf).setPositiveButton(R.string.ok,
                  null).setCancelable(false).show();
        } else if (reason == 120031) {
          readerApp.resetViewWidget();
        } else if (reason == 999) {
          new AlertDialog.Builder(ReadingActivity.this).setTitle(R.string.title_off_shelf_but_pay).setMessage(
          R.string.msg_into_coin).setPositiveButton(R.string.okay, null).setOnDismissListener(new DialogInterface
                  .OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              if (!isReadingDangEpubBook()) {
                readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
                readerApp.resetViewWidget();
              }
            }
          }).create().show();
        } else if (reason == 888) {
          showBuyDialog(true);
        } else if (reason == 120043) {
          new AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.price_change_try_buy_again)
                  .setPositiveButton(R.string.okay, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // After the price-change notice closes, the buy dialog opens again with false.
              showBuyDialog(false);
            }
          }).create().show();
        } else if (reason == 120046) {
          new AlertDialog.Builder(ReadingActivity.this).setTitle(R.string.order_being_processed).setMessage(R.string.order_being_processed_info)
                  .setPositiveButton(R.string.okay, null).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
          }).create().show();
        } else if (reason == 120023 || reason == 120026) {
          new AlertDialog.Builder(ReadingActivity.this)
                  .setTitle(R.string.purchase_succed)
                  .setMessage(R.string.order_may_be_available_later)
                  .setPositiveButton(R.string.okay, null)
                  .setCancelable(true)
                  .create()
                  .show();
        } else if (!isFinishing()) {// 服务器异常
          EBookUtils.showSingleButtonAlertDialog((Activity) context, null, null, getString(R.string.server_exception),
                  currentColorProfile(), null, false);
        }
        resetTtsState();
      }
    }

    @Override
    public void onException(String exception) {
      buyInProgress = false;
      if ((loadingDialog != null) && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
      // The pending showLoadingTask is removed too, so a delayed loading dialog cannot appear
      // after the error.
      handler.removeCallbacks(showLoadingTask);
      setProcessBuyEvent(false);
      // A null message shows no dialog.
      if (exception != null && !isFinishing()) {
        EBookUtils.showSingleButtonAlertDialog((Activity) context, null, null, exception, currentColorProfile(), null, false);
      }
    }

    @Override
    public void onAutoBuySuccess(long bookId, long chapterId, String exception) {
      dismissLoading();
      // Stats are sent only when a book model is loaded. The price falls back to 0 when the reader
      // cannot find the chapter. The coin flag uses count plus bonus, so 0 coins with a bonus of 5
      // reports true.
      if (readerApp.Model != null && readerApp.Model.Book != null) {
        MZBookReader reader = ((MZBook) readerApp.Model.Book).getReader();
        BookContentManager.Chapter chapterData = reader.findChapterById(chapterId);
        /**
         * add analysis data
         */
        StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                mBookDetail.currentTotalPrice,
                0, contextParam,
                1, 1, autoBuyEnabled, false);
        StatsUtils.orderPaySuccess(
                0,
                bookId, chapterData != null ? chapterData.getPrice() : 0,
                (bookCoinCount + bookCoinBonus) > 0,
                0, true,
                readerApp.getAutoBuyButtonState());
      }

      stopPlayback();
      resetTtsState();
      readerApp.clearAutoBuyFailedState();
      // The record is loaded before the buy task is finished. A new record here is saved without
      // createTime.
      AutoBuyBook autoBook = AutoBuyBook.load(bookId, authorityManager.getUid());
      EBookUtils.finishBuyBookTask(ReadingActivity.this);
      if (autoBook == null) {
        autoBook = new AutoBuyBook();
        autoBook.name = getBookName();
        autoBook.bookId = bookId;
        autoBook.uid = authorityManager.getUid();
        autoBook.save();
      }
      // This is set on every auto-buy success, whichever chapter was bought.
      actionHidden = true;
      //自动订购成功 如果当前阅读的章节是刚才订购的章节 则需要跳转刷新 否则跳过
      if (chapterId == readerApp.getCurrentMZChapterId()) {
        if (readerApp.Model != null && readerApp.Model.Book != null) {
          final MZBookReader chapterReader = ((MZBook) readerApp.Model.Book).getReader();
          final BookContentManager.Chapter chapter = chapterReader.getBuyingChapter();
          if (chapter != null && chapter.getId() == readerApp.getCurrentMZChapterId()) {
            readerApp.getTextView().setViewState(FBViewState.NORMAL);//恢复原有状态
            if(chapter.isDownloaded()) {
              chapterReader.gotoChapter(chapter);
            } else {
              chapterReader.setDownloadingChapter(chapter);
              chapterReader.reDownloadChapter();
            }
          }
        } else {
          LogUtils.w("null object when autoBuy success");
        }
      }
    }

    @Override
    public void onAutoBuyFailed(long bookId, long chapterId, int reason) {
      dismissLoading();
      StatsUtils.autoFailFail(reason);
      /**
       * add analysis data
       * mBookDetail may be empty
       */
      if (mBookDetail != null) {
        StatsUtils.purchaseBook(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                mBookDetail.currentTotalPrice,
                0, contextParam,
                2, 1, autoBuyEnabled, false);
      }

      resetTtsState();
      // These two codes drop the saved "argument:<uid>" entry from the auto_buy preferences.
      // commit writes it synchronously.
      if (reason == 120012 || reason == 120010) {
        SharedPreferences sharedPreferences = getSharedPreferences("auto_buy",
                Context.MODE_PRIVATE);
        String uid = authorityManager.getUid();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("argument:" + uid);
        editor.commit();
      }
      // Old failures are cleared first, then a failure is recorded only for the book the intent
      // opened. At most that book's chapter remains marked.
      readerApp.clearAutoBuyFailedState();
      if (mStartBookIntent != null && bookId == mStartBookIntent.getBookId()) {
        readerApp.addAutoBuyFailedChapter(chapterId, reason);
      }
      // The buy view appears only if the failing chapter is the one on screen.
      if (chapterId == readerApp.getCurrentMZChapterId()) {
        BookModel model = readerApp.Model;
        if (model != null) {
          MZBookReader reader = ((MZBook) model.Book).getReader();
          if (reader != null) {
            reader.showBuyView();
          }
        }
      }
      // Unlike the matching onFailed branch, this switches the view to OFFSHELF without checking
      // for a DangDang epub.
      if (reason == 120005) {
        readerApp.getTextView().setViewState(FBViewState.OFFSHELF);
        readerApp.resetViewWidget();
      }
    }
  };
  private MainThreadEventListener<AuthorityManager.FlymeAuthentication> authenticationListener = new MainThreadEventListener<AuthorityManager.FlymeAuthentication>() {
    @Override
    public void onEventMainThread(AuthorityManager.FlymeAuthentication authentication) {
      LogUtils.i("\u767b\u5f55\u8d26\u6237:" + authentication.getUserId());
      refreshAfterLogin();
    }
  };

  public boolean isProcessBuyEvent() {
    return processBuyEvent;
  }

  public void setProcessBuyEvent(boolean processBuyEvent) {
    this.processBuyEvent = processBuyEvent;
  }

  public void setReportBookInfo(ServerApi.UserShelfBook userShelfBook) {
    this.userShelfBook = userShelfBook;
  }

  /**
   * 修改阅读背景
   */
  @DebugLog
  private void applyReadingTheme(boolean isInNightMode, boolean isClickToast) {
    isNoticeShowing = true;
    dismissMenu();
    SharedPreferences preferences = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
            Context.MODE_PRIVATE);
    // The profile is read before runAction, so the theme stored is the one being left.
    ColorProfile currentCP = this.currentColorProfile();
    if (isInNightMode) {
      if (currentCP.getThemeType() == ColorProfile.ThemeType.NIGHT) {
        return;
      }
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("last_reading_theme", currentCP.getThemeType().toString());
      editor.commit();
      readerApp.runAction("night");
      nightThemeButton.setChecked(true);
      if (!isClickToast) {
        // This is kept in a field so the undo listener can cancel it; the restore branch uses a
        // final local instead.
        slideNotice = new SlideNotice(this);
        ContentToastLayout toastLayout = new ContentToastLayout(this);
        toastLayout.setText(getString(R.string.switch_to_night_mode));
        toastLayout.setActionText(getResources().getString(R.string.undo));
        toastLayout.setActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            slideNotice.cancelNotice();
            readerApp.setChangeReadingTheme(true);
            applyReadingTheme(false, true);
          }
        });
        slideNotice.setCustomView(toastLayout);
        slideNotice.setGravity(Gravity.BOTTOM);
        slideNotice.setDuration(3);
        slideNotice.setSlideType(2);
        slideNotice.showNotice(false);
      }
    } else {
      String lastThemeId = preferences.getString("last_reading_theme", "day_theme");
      if (currentCP.getThemeType().toString().equals(lastThemeId)) {
        return;
      }
      // An unrecognized stored value changes no theme, yet the exit notice is still shown.
      if (lastThemeId.equals("eye_protection_theme")) {
        readerApp.runAction("ep");
        eyeProtectionThemeButton.setChecked(true);
      } else if (lastThemeId.equals("retro_theme")) {
        readerApp.runAction("retro");
        retroThemeButton.setChecked(true);
      } else if (lastThemeId.equals("day_theme")) {
        readerApp.runAction("day");
        dayThemeButton.setChecked(true);
      }
      if (!isClickToast) {
        final SlideNotice notice = new SlideNotice(this);
        ContentToastLayout toastLayout = new ContentToastLayout(this);
        toastLayout.setText(getString(R.string.exit_night_mode));
        toastLayout.setActionText(getResources().getString(R.string.undo));
        toastLayout.setActionClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            notice.cancelNotice();
            readerApp.setChangeReadingTheme(true);
            applyReadingTheme(true, true);
          }
        });
        notice.setCustomView(toastLayout);
        notice.setGravity(Gravity.BOTTOM);
        notice.setDuration(3);
        notice.setSlideType(2);
        notice.showNotice(false);
      }
    }
    isNoticeShowing = false;
  }

  @Override
  public ZLViewWidget getViewWidget() {
    return androidWidget;
  }

  @Override
  public void close() {
    finish();
  }

  /**
   * Exceptions reported by the reader app are ignored here.
   */
  @Override
  public void processException(Exception e) {}

}
