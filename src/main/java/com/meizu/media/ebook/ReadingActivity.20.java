package com.meizu.media.ebook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.InjectView;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.account.oauth.MzAuthListener;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.Switch;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsPluginDownloader;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatusbarColorUtils;
import com.meizu.media.ebook.widget.DiscreteSlider;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;

import javax.inject.Inject;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Reading screen that hosts the text reader widget and a PDF view, and drives their menus, theme
 * changes, bookshelf prompts and account authentication. It also listens for download state
 * changes and text view state changes.
 */
public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{
    private static final String TAG = ReadingActivity.class.getSimpleName();
    AsyncTask<Void, Void, String> loadTask;

    private boolean dialogShowing = false;
    private PopupMenuType popupMenuType = null;
    public StartBookIntent mStartBookIntent;

    private FBReaderApp readerApp;
    private Context context;
    private LoadingDialog loadingDialog;
    private SafeHandler handler;
    private boolean fromExternalFile;

    private MzAuthenticator authenticator;
    private Runnable pendingAction;// action to run once authentication succeeds
    private IEBookService bookService;

    private ZLAndroidWidget androidWidget;

    private MuPDFReaderView pdfReaderView;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean firstLoad = true;
    private boolean sensorRegistered = false;
    /**
     * True only while the theme fade overlay is on screen. isPlayingAnim reports this flag.
     */
    private boolean animating;

    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;

    ///////////////////////////////////////////////////////////////////////////
    // Inject
    ///////////////////////////////////////////////////////////////////////////
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    AuthorityManager authorityManager;

    @Inject
    BookShelfManager bookShelfManager;

    @InjectView(R.id.tts_btn_close)
    ImageView mTtsBtnClose;
    @InjectView(R.id.tts_btn_paly)
    ImageView mTtsBtnPaly;
    @InjectView(R.id.tts_btn_setting)
    ImageView mTtsBtnSetting;

    public void showAddToBookShelfDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.add_to_bookshelf);
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    addToBookShelf();
                    runCancelAction();
                    dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                runCancelAction();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // These calls come after show(), because the dialog's window content, message view and
        // buttons exist only once the dialog has been created.
        alertDialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(currentColorProfile().
                        mDialogBackground));
        TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
        tv.setTextColor(getResources().getColor(currentColorProfile().mPrimaryTextColorWithAlpha));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(currentColorProfile().mHighLightColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(currentColorProfile().mHighLightColor));

        // Cancelling, for example by touching outside, only dismisses the dialog and does not run
        // the cancel action. The cancel action runs only from the buttons and the back key
        // handler.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // Reset on every show so that each new dialog again ignores its own first key event.
        pageCounter = 0;
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the first key event is ignored
                pageCounter++;
                // The first key event is skipped, so only a later key reaches the check below.
                // Only the first back press, not an auto-repeat, dismisses the dialog and runs the
                // cancel action. Returning false lets the dialog's default key handling run as
                // well.
                if (pageCounter > 1) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                        dialog.dismiss();
                        runCancelAction();
                    }
                }
                return false;
            }
        });
    }


    private void saveContinueReading(){
        // Continue-reading info is saved only on devices with the force-touch feature.
        if (getPackageManager().hasSystemFeature("android.hardware.touchscreen.forcetouch")) {
            if (mStartBookIntent != null) {
                EBookUtils.ContinueReadingInfo lastRead = EBookUtils.getContinueReading(this);
                // For book type 1 the record is written when there is none yet, or when the last
                // one was local, or when it was for another book. It is written only if the book
                // is on this user's shelf.
                if(mStartBookIntent.getBookType() == 1){
                    if(lastRead == null || (lastRead.isLocal || lastRead.bookdId != mStartBookIntent.getBookId())){
                        if(BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid()) != null) {
                            EBookUtils.ContinueReadingInfo newLastRead = new EBookUtils.ContinueReadingInfo(mStartBookIntent.getBookId(),
                                    mStartBookIntent.getBookName(), false);
                            EBookUtils.saveContinueReading(getApplicationContext(), newLastRead);
                        }
                    }
                } else {
                    // For other types the record is rewritten when there is none yet, or when the
                    // last one was not local, or when it was for another book. Books opened from
                    // an external file are never recorded.
                    if(lastRead == null || (!lastRead.isLocal || lastRead.bookdId != mStartBookIntent.getBookId())) {
                        if(!fromExternalFile) {
                            // Only a type 6 book with a non-empty mCPBookId counts as not local.
                            // For example, type 6 with mCPBookId "x" gives isLocal = false, while
                            // type 6 with an empty id gives true.
                            boolean isLocal = !(mStartBookIntent.getBookType() == 6
                                    && !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
                            EBookUtils.ContinueReadingInfo newLastRead = new EBookUtils.ContinueReadingInfo(mStartBookIntent.getBookId(),
                                    mStartBookIntent.getBookName(), isLocal);
                            EBookUtils.saveContinueReading(getApplicationContext(), newLastRead);
                        }
                    }
                }
            }
        }
    }

    public void onColorProfileChange(ColorProfile colorProfile,boolean notify) {
        if (ttsPluginDownloader!=null){
            ttsPluginDownloader.setColorProfile(colorProfile);
        }
        // The snapshot of the old theme must be taken here, before any view below is re-themed.
        // Otherwise the fade would show the new colours over themselves.
        if (notify)
            animateThemeChange();
        // Every theme except NIGHT uses dark status bar icons.
        switch(colorProfile.getThemeType()) {
            case RETRO:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
            case EYE_PROTECTION:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
            case NIGHT:
                StatusbarColorUtils.setStatusBarDarkIcon(this, false);
                break;
            default:
                StatusbarColorUtils.setStatusBarDarkIcon(this, true);
                break;
        }
        Drawable cDrawable0 = getResources().getDrawable(colorProfile.mPopUpDialogBackgroundDrawable);
        Drawable cDrawable1 = getResources().getDrawable(colorProfile.mPopBottomBackGroundColor);
        getResources().getDrawable(colorProfile.mPopTopBackGroundColor);
        Drawable cDrawable3 = getResources().getDrawable(colorProfile.mPopMoreDialogBackgroundDrawable);
        refreshThemeViews();

        updateBrightnessSeekBar();
        bottomBar.setBackground(cDrawable1);
        bottomBackground.setBackground(cDrawable1);
        topBar.setBackground(cDrawable0);
        ttsSettingPopup.setBackground(cDrawable0);
        dialogPanel.setBackground(cDrawable0);
        moreMenuView.setBackground(cDrawable3);
        applyColorProfileToViews(colorProfile);
        androidWidget.setVSAPPaintColor(colorProfile.RegularTextOption.getValue().getIntValue(), colorProfile.mSelectionDividerLineAlpha.getValue(),colorProfile.mSelectionTextAlpha.getValue());
    }

    /**
     * Held so that a theme change made during a running fade can cancel it.
     */
    private ObjectAnimator alphaAnimator;

    // Fades out a snapshot of the old theme over the newly themed window.
    private void animateThemeChange() {

        if(alphaAnimator != null && alphaAnimator.isRunning())
            alphaAnimator.cancel();

        getWindow().getDecorView().setDrawingCacheEnabled(true);
        final Bitmap b = getWindow().getDecorView().getDrawingCache();
        final ImageView iv = new ImageView(this);
        iv.setImageBitmap(b);
        rootLayout.addView(iv);
        // The overlay starts fully opaque over the re-themed window and fades to transparent over
        // 800 ms. The animating flag is true for that whole time.
        alphaAnimator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0f);
        alphaAnimator.setDuration(800);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                rootLayout.removeView(iv);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                ReadingActivity.this.getWindow().getDecorView().setDrawingCacheEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                rootLayout.removeView(iv);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                ReadingActivity.this.getWindow().getDecorView().setDrawingCacheEnabled(false);
            }
        });
        alphaAnimator.start();
    }

    private void applyColorProfileToViews(ColorProfile colorProfile){
        progressButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookmarkMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookDetailMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        jumpButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        bookNoteMenuButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));

        if(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT){
            autoBrightnessSwitch.setStyleWhite();
        } else {
            autoBrightnessSwitch.setStyleDefault();
        }
        ZLColor zLColor = colorProfile.HighlightingOption.getValue();
        Drawable bgDrawableOn = getResources().getDrawable(R.drawable.mz_switch_anim_track_point_color_seagreen);
        autoBrightnessSwitch.setThumbDrawable(bgDrawableOn);
        autoBrightnessSwitch.setThumbOnColor(Color.rgb(zLColor.Red,zLColor.Green,zLColor.Blue));

        downloadButton.setImageResource(colorProfile.mDownloadButtonDrawable);
        downloadButton.setAlpha(colorProfile.mIconAlpha);

        categoryMenuButton.setImageResource(colorProfile.mCategoryMenuDrawable);
        categoryMenuButton.setAlpha(colorProfile.mIconAlpha);

        moreMenuButton.setImageResource(colorProfile.mMoreMenuDrawable);
        moreMenuButton.setAlpha(colorProfile.mIconAlpha);

        ttsMenuButton.setImageResource(colorProfile.mTtsMenuDrawable);
        ttsMenuButton.setAlpha(colorProfile.mIconAlpha);

        progressMenuButton.setImageResource(colorProfile.mProgressMenuDrawable);
        progressMenuButton.setAlpha(colorProfile.mIconAlpha);

        displayMenuButton.setImageResource(colorProfile.mDisplayMenuDrawable);
        displayMenuButton.setAlpha(colorProfile.mIconAlpha);

        noteButton.setImageResource(colorProfile.mReflowMenuDrawable);
        noteButton.setAlpha(colorProfile.mIconAlpha);

        chapterNameView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        chapterNameView.setAlpha(colorProfile.mPrimaryAlpha);

        pageNumberView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        pageNumberView.setAlpha(colorProfile.mSecondaryAlpha);

        brightnessTitleView.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        brightnessTitleView.setAlpha(colorProfile.mPrimaryAlpha);

        backButton.setImageResource(colorProfile.mBackButtonDrawable);
        // In the night theme the back icon is tinted white (-1 is 0xFFFFFFFF) at a fixed 0.8
        // alpha. Other themes tint it opaque black (-16777216 is 0xFF000000) and take the alpha
        // from the profile.
        if(isNightTheme()) {
            backButton.setAlpha(0.8f);
            backButton.setColorFilter(-1);
        }else {
            backButton.setAlpha(colorProfile.mIconAlpha);
            backButton.setColorFilter(-16777216);
        }

        prevChapterButton.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        nextChapterButton.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));

        jumpText.setTextColor(getResources().getColor(colorProfile.mMenuTextColor));
        coverImage.setImageResource(colorProfile.mRevokeJumpDrawable);

        addToBookshelfButton.setImageResource(colorProfile.mAddToBookShellMenuDrawable);

        fontIcon.setImageResource(colorProfile.mFontIncreaseButtonDrawable);
        fontDecreaseIcon.setImageResource(colorProfile.mFontDecreaseButtonDrawable);
        fontIcon.setAlpha(colorProfile.mIconAlpha);
        fontDecreaseIcon.setAlpha(colorProfile.mIconAlpha);

        chapterTitleText.setTextColor(getResources().getColor(colorProfile.mPrimaryTextColor));

        brightnessIcon.setImageResource(colorProfile.mBrightnessIconSmallDrawable);
        brightnessIconBig.setImageResource(colorProfile.mBrightnessIconLargeDrawable);
        brightnessIcon.setAlpha(colorProfile.mIconAlpha);
        brightnessIconBig.setAlpha(colorProfile.mIconAlpha);

        fontFamilyRadio1.setBackgroundResource(colorProfile.mFontFamilyBackground);
        fontFamilyFzssButton.setBackgroundResource(colorProfile.mFontFamilyBackground);
        fontFamilyRadio1.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));
        fontFamilyFzssButton.setTextColor(getResources().
                getColor(colorProfile.mPrimaryTextColorWithAlpha));

        fontSizeSlider.setThumb(getResources().getDrawable(colorProfile.mFontSliderThumbDrawable));
        fontSizeSlider.setBackdropStrokeColor(getResources().getColor(colorProfile.mFontSliderBackgroundColor));
        fontSizeSlider.setBackdropFillColor(getResources().getColor(colorProfile.mFontSliderBackgroundColor));

        brightnessDividerView.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookMarkMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        divider3.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookNoteMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
        bookDetailMenuDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));

        ttsSettingPopup.setColorProfile(colorProfile);

        if(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT) {
            ttsMenuButton.setColorFilter(Color.rgb(255,255,255));
            mTtsBtnClose.setColorFilter(Color.rgb(99,98,103));
            mTtsBtnPaly.setColorFilter(Color.rgb(99,98,103));
            mTtsBtnSetting.setColorFilter(Color.rgb(99,98,103));
            chapterPageText.setTextColor(Color.rgb(99,98,103));
        }else {
            int ttsIconColor = Color.rgb(0,0,0);
            ttsMenuButton.setColorFilter(ttsIconColor);
            mTtsBtnClose.setColorFilter(ttsIconColor);
            mTtsBtnPaly.setColorFilter(ttsIconColor);
            mTtsBtnSetting.setColorFilter(ttsIconColor);
            mTtsBtnPaly.setAlpha(colorProfile.mIconAlpha);
            mTtsBtnSetting.setAlpha(colorProfile.mIconAlpha);
            mTtsBtnClose.setAlpha(colorProfile.mIconAlpha);
            chapterPageText.setTextColor(getResources().getColor(R.color.text_color_black_30));
        }
    }
    private Animation pagingAnimation;
    private View topBar;
    private View bottomBar;
    private View moreMenuView;
    private View dialogPanel;
    private View pagingPanel;
    private RelativeLayout rootLayout;

    public void showPagingProgress() {
        // Does nothing if the paging panel is already open. If a different menu is open, this call
        // only closes that menu, so a second call is needed to open the paging panel.
        if (popupMenuType != PopupMenuType.MENU_PAGING) {
        if (popupMenuType != null) {
            dismissMenu();
            return;
        }
        popupMenuType = PopupMenuType.MENU_PAGING;
        // The download button appears only for MZBook books, and only while no dialog is showing.
        if (readerApp.Model.Book instanceof MZBook) {
            if (dialogShowing) {
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            downloadButton.setVisibility(View.GONE);
        }
        pagingPanel.startAnimation(pagingAnimation);
        pagingPanel.setVisibility(View.VISIBLE);
    }
    }

    /**
     * Counts key events reaching the add-to-bookshelf dialog, so that its first event can be
     * ignored.
     */
    private int pageCounter = 0;
    private View bottomBackground;
    private ImageButton categoryMenuButton;
    private ImageButton progressMenuButton;
    private ImageButton displayMenuButton;
    private ImageButton moreMenuButton;
    private ImageButton ttsMenuButton;
    private Button bookmarkMenuButton;

    boolean inTtsMode;

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Also drops a loading dialog that is still scheduled, so it cannot appear after loading
        // has finished.
        handler.removeCallbacks(showLoadingTask);
    }

    public void requestAutheticatedAction(Runnable action) { // check user authentication
        // A logged-in user with no network is sent to the account center instead. In that case the
        // action is dropped and never runs later.
        if (authorityManager.isLogin() && mNetworkType == NetworkManager.NetworkType.NONE) {
            EBookUtils.startAccountCenterActivity(this);
            return;
        }
        // When already authenticated, the action runs immediately on the caller's thread.
        if (authorityManager.isFlymeAuthenticated()) {
            action.run();
            return;
        }
        // Only one action is kept. A second request made before authentication ends replaces the
        // first.
        pendingAction = action;
        authenticate();
    }

    public void authenticate() {
        startAuthentication();
    }

    private void startAuthentication() {
        authenticator.getAuthToken(false, new MzAuthListener() {

            @Override
            public void onHandleIntent(Intent intent) {
                // The account flow's intent is started with request code 1.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onError(String error) {
                // On error the waiting action is discarded, so a later authentication will not run
                // it.
                pendingAction = null;
                Toast.makeText(ReadingActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String token) {
                new AsyncTask<Void, Void, Void>() {

                    private LoadingDialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = LoadingDialog.show(ReadingActivity.this, getString(R.string.authenticating),
                                null, true, new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the task means onPostExecute is skipped, so
                                        // the waiting action does not run from this attempt.
                                        cancel(true);
                                    }
                                });
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // If the service is not bound, no authentication happens here. The check
                        // in onPostExecute then decides whether the action runs.
                        if (bookService != null) {
                            try {
                                bookService.authenticate(token);
                            } catch (RemoteException e) {
                                // A remote failure is only logged. onPostExecute still runs and
                                // rechecks the authentication state.
                                Log.d(TAG, "authenticate error: " + e);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The action runs only if authentication actually took effect. It is
                        // cleared either way, so it can run at most once.
                        if (pendingAction != null && authorityManager.isFlymeAuthenticated()) {
                            pendingAction.run();
                        }
                        pendingAction = null;
                    }
                }.execute();
            }
        });
    }

    public boolean isPlayingAnim() {
        return animating;
    }

    public int getScreenWidth() {
        FBView textView = readerApp.getTextView();
        // Returns 0 while no text view exists yet, for example before a book is loaded.
        return textView != null ? textView.getContextWidth() : 0;
    }

    public int getScreenHeight() {
        FBView textView = readerApp.getTextView();
        return textView != null ? textView.getContextHeight() : 0;
    }

    public void reGetBookInfo() {
        // Only book types 1 and 6 are reopened.
        if (mStartBookIntent != null && (mStartBookIntent.getBookType() == 1 || mStartBookIntent.getBookType() == 6)) {
            getCollection().bindToService(this, new Runnable() {
                @Override
                public void run() {
                    // The book is reopened on a separate thread once the collection service is
                    // bound. If the text view is still missing afterwards, this is only logged.
                    new Thread() {
                        @Override
                        public void run() {
                            openBookFromIntent(getIntent(), false);
                            if (readerApp.getTextView() != null) {
                                readerApp.getTextView().setTappingOnButton(false);
                            } else {
                                LogUtils.e("myFBReaderApp.getTextView() is null.");
                            }
                        }
                    }.start();
                }
            });
        }
    }

    private Runnable bindRunnable;
    private boolean isLoaded;
    private Button progressButton;
    private Button bookNoteMenuButton;

    private Button bookDetailMenuButton;
    private View bookDetailMenuDivider;
    private View bookMarkMenuDivider;

    private View divider3;
    private View bookNoteMenuDivider;
    private Button jumpButton;
    private ImageButton backButton;
    private ImageButton downloadButton;
    private TextView chapterTitleText;
    private ImageButton addToBookshelfButton;
    private ImageButton noteButton;
    private Button nextChapterButton;
    private Button prevChapterButton;
    private ImageView coverImage;
    private TextView jumpText;
    private TextView chapterNameView;
    private TextView pageNumberView;
    private TextView brightnessTitleView;
    private ImageView brightnessIcon;
    private ImageView brightnessIconBig;
    private Switch autoBrightnessSwitch;
    private RadioButton fontFamilyRadio1;
    private RadioButton fontFamilyFzssButton;
    private ImageView fontIcon;
    private ImageView fontDecreaseIcon;
    private DiscreteSlider fontSizeSlider;
    private TtsSettingPopupHelper ttsSettingPopup;
    private TtsPluginDownloader ttsPluginDownloader;
    private View brightnessDividerView;
    private TextView chapterPageText;

}
