package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.PermissionDialogBuilder;
import com.meizu.common.widget.CompleteToast;
import com.meizu.compaign.task.CompaignTaskManager;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.PopupMenuType;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookPageIndex;
import com.meizu.media.ebook.data.BookToClear;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.data.tts.SpeechWord;
import com.meizu.media.ebook.dxplugin.PluginManager;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.event.AddNoteFinishEvent;
import com.meizu.media.ebook.event.BookNoteChangedEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.event.PagingProgressEvent;
import com.meizu.media.ebook.event.ScrollFinishEvent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.tts.TtsPlayer;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;

import hugo.weaving.DebugLog;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class ReadingActivity extends Activity  implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener,ZLApplicationWindow, ZLTextView.OnViewStateChangedListener{
	private final static String TAG = ReadingActivity.class.getSimpleName();


	private Intent mStartIntent;

	private View mMoreMenuView;
	private Runnable mBindRunnable;
	private int mBookmarkPosition = -1;
	private boolean mControlsVisible;
	private boolean mIsLoaded;
	private boolean mDownloadPayPending;


	private boolean mFromExternalFile;
	private boolean mDialogShowing = false;
	private boolean mReflowEnabled = true;

	private PopupMenuType mPopupMenuType = null;

	private String bookPath;
	private int pageIndex;
	private int actionType;

	private MuPDFCore muPdfCore;
	private MuPDFReaderView mMuPdfReaderView;

	private FBReaderApp mFBReader;
	private Context mContext;
	private RelativeLayout mRRootView;
	private ZLAndroidWidget mAndroidWidget;
	private FrameLayout mBookFrame;
	private View bottomBackground;
	private boolean mBookLoadEnabled;

	private TextView mPageIndicator;
	private TtsSettingPopupHelper ttsSettingPopup;
	private TextView mChapterPageText;
	private ProgressBar mPagingProgressBar;


	private SafeHandler mHandler;
	private ExecutorService mThreadExecutor;
	/**
	 * Written on the main thread and read from the pool threads, so it is volatile for visibility.
	 */
	private volatile Book mCurrentBook;
	AsyncTask<Void, Void, String> mLoadTask;

	boolean inTtsMode;
	private TtsClientHelper ttsClientHelper;

	private boolean mHideOtherThoughts = true;
	private boolean mAutoBrightnessCheck = false;

	private boolean mForceNoteRefresh = false;
	@InjectView(R.id.tts_btn_paly)
	ImageView mTtsBtnPaly;

	@Inject
	DangDangBookDownloadManager dangDangDownloadManager;

	@Inject
	BookShelfManager bookShelfManager;

	@Inject
	BookContentManager bookContentManager;

	@Inject
	ChineseAllDownloadManager chineseDownloadManager;

	private MzAuthenticator mAuthenticator;

	private AlertDialog.Builder alertBuilder;

	private IEBookService bookService;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	protected SharedPreferences mPreference;
	public StartBookIntent mStartBookIntent;

	private MainThreadStickyEventListener<PagingProgressEvent> pagingProgressListener;
	private MainThreadStickyEventListener<NetworkEvent> mNetworkEventListener;
	private MainThreadStickyEventListener<ScrollFinishEvent> mScrollFinishListener;
	private MainThreadStickyEventListener<BookNoteChangedEvent> bookNoteChangedListener;
	private MainThreadEventListener<AddNoteFinishEvent> addNoteFinishListener;
	private MainThreadEventListener<DeleteCommentThoughtEvent> deleteCommentListener;
	private MainThreadEventListener<BookContentSource.LoadNxtChapterEvent> loadNextChapterListener;
	private MainThreadEventListener<TtsPlayer.OnSpeechEvent> mSpeechListener;
	private MainThreadEventListener<TtsPlayer.TtsPlayerEvent> ttsPlayerListener;

	private IntentFilter batteryFilter = new IntentFilter();
	private IntentFilter addThoughtFilter = new IntentFilter("action_add_paragraph_thought");

	@Override
	@DebugLog
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Immersive mode with the navigation bar hidden; a swipe from the edge brings the bars
		// back.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_read);
		ButterKnife.inject(this);

		StatsUtils.setStatSource(this, null);

		StatsUtils.recordSrcStart(this, null, "reading_activity");
		//固定为纵向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ttsClientHelper = new TtsClientHelper(this);
		ttsClientHelper.bindEBookService();

		mPreference = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
		mIsLoaded = mPreference.getBoolean("permission_confirmed", false);
		// This static flag mirrors the stored consent so code outside this activity sees the same
		// answer.
		EBookUtils.sNetworkPermitted = mIsLoaded;

		// Declining finishes the activity. Accepting enables network use for this session only,
		// and it is persisted only when "always allow" is chosen.
		if(!mIsLoaded) {
			PermissionDialogBuilder builder = new PermissionDialogBuilder(this);
			builder.setMessage(getString(R.string.ebook_permission_info));
			builder.setOnPermissonListener(new PermissionDialogBuilder.OnPermissionClickListener() {

				@Override
				public void onPerMisssionClick(DialogInterface dialog, boolean isAlwaysAllow,
						boolean isOk) {
					Log.d(TAG, "isAlwaysAllow: " + isAlwaysAllow + ", isOk: " + isOk);
					if (isOk) {
						mIsLoaded = true;
						EBookUtils.sNetworkPermitted = mIsLoaded;
						if (isAlwaysAllow) {
							mPreference.edit().putBoolean("permission_confirmed", mIsLoaded).apply();
						}

					}else{
						finish();
					}
				}
			});
			builder.show();
		}

		mDownloadPayPending = false;
		InjectUtils.injects(this, this);
		dangDangDownloadManager.addOnDangDangBookStateChangedListener(this);

		mFBReader = FBReaderApp.Instance();

		pageIndex = EBookUtils.getCompaignType();
		bookPath = EBookUtils.getCompaignParam();
		actionType = EBookUtils.getActionType();
		// The campaign values are reset to null and -1 after reporting, so the try-reading task is
		// finished only once.
		if(actionType == EBookUtils.TASK_TRY_READING){
			//阅读一页任务
			CompaignTaskManager.finishTask(this, pageIndex, bookPath);

			EBookUtils.setCompaignParam(null);
			EBookUtils.setCompaignType(-1);
			EBookUtils.setActionType(-1);
		}

		// The shared reader is pointed at this activity before any of its views are looked up.
		mFBReader.setActivity(this);

        FBView fbv = mFBReader.getTextView();
        fbv.registerViewStateChangedListener(this);
        if (fbv != null){
            fbv.setTappingOnButton(false);
            fbv.setBookNameAndAuthor(null, null);//setBookName
        }

		mRRootView = (RelativeLayout) findViewById(R.id.root_view);
		bottomBackground = findViewById(R.id.tts_control_panel);

		ScreenUtils.getDensityDpi(this);

		mAndroidWidget = (ZLAndroidWidget) findViewById(R.id.main_view);
		mAndroidWidget.setFBActivity(this);
		mBookFrame =  (FrameLayout) findViewById(R.id.book_loading_container);

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		mContext = this;

		mHandler = new SafeHandler(this);

		mAuthenticator = new MzAuthenticator(getApplicationContext(), "basic");
		bookService = EBookUtils.bindEBookService(this);
		prefs = getSharedPreferences("readsettings", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		mBookLoadEnabled = true;
		mCurrentBook = null;
		// Core and maximum size are both ten, so the pool never grows past ten threads and extra
		// tasks wait in the unbounded queue. Because the queue never fills, CallerRunsPolicy only
		// applies once the pool is shut down, and then it drops the task instead of running it.
		mThreadExecutor = new ThreadPoolExecutor(10, 10, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());

		mFBReader.setWindow(this);


		registerReadingActions();

		mFBReader.setAutoBuyButtonState(true);
		mFBReader.setNeedResetCurrentPage(false);

		Intent startIntent = null;
		// Restored state wins over getIntent(), so a recreated activity reopens what it was
		// showing. A missing saved intent falls back to the launch intent.
		if (savedInstanceState != null) {
			startIntent = (Intent) savedInstanceState.getParcelable("start_intent");
			if (startIntent == null) {
				startIntent = getIntent();
			}
		} else {
			startIntent = getIntent();
		}

		mStartIntent = startIntent;

		if (startIntent != null) {
			Bundle bundle = startIntent.getExtras();
			if (bundle != null && bundle.containsKey("open_book_intent")) {
				mStartBookIntent = (StartBookIntent) bundle.get("open_book_intent");
			}
		}
		if(startIntent != null) {
			if (startIntent.getAction() != null &&
					startIntent.getAction().equals("com.meizu.media.ebook.continuereading") ) {
				mFBReader.getTextView().clearSelection();
			}
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
		mIsLoaded = prefs.getBoolean("permission_confirmed", false);
		mAutoBrightnessCheck = prefs.getBoolean("auto_brightness_check", false);
		mHideOtherThoughts = prefs.getBoolean("hide_other_thought", false);

		//字号校正
		boolean shouldRefreshSize = prefs.getBoolean("reset_default_font_size", false);
		// One-time font reset. The flag is written synchronously before the sizes are applied, so
		// this runs once per preference store. Density is rounded first: 2.75 becomes 3, giving
		// font 51, chapter leading 888 and line leading 36.
		if(!shouldRefreshSize){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("reset_default_font_size", true);
			editor.commit();
			final ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
			float density = Math.round(ScreenUtils.getDensity(mContext));
			baseStyle.FontSizeOption.setValue((int)(17 * density));
			baseStyle.ChapterNameLeadingOption.setValue((int)(296 * density));
			mFBReader.LeadingOption.setValue((int)(12 * density));
		}

		Runnable runnable = new Runnable() {
			public void run() {
				Thread.currentThread().setName(
						Thread.currentThread().getName()
								+ " --- OpenBook Thread");
				if (mStartBookIntent != null && mStartBookIntent.getBookType() == 4) {
					// muPdfCore may still be null here, in which case no alert waiter is started
					// for this book type.
					if (muPdfCore != null) {
						muPdfCore.startAlerts();
						createAlertWaiter();
					}
				} else {
					mHandler.sendEmptyMessage(17);
				}

				SharedPreferences prefs =  getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
				boolean shouldRemove = prefs.getBoolean("remove_book", false);
				// The view is put into RESETING and the widget is reset before books are removed.
				// The flag is removed even when the list is empty, so the cleanup runs once per
				// request.
				if(shouldRemove){
					FBView textView = mFBReader.getTextView();
					if(textView != null){
						textView.setViewState(FBViewState.RESETING);
						mFBReader.resetViewWidget();
						List<BookToClear> books = BookToClear.loadAllBook();

						if(!books.isEmpty()){
							mFBReader.removeBooks(books);
							books.clear();
							BookToClear.removeAllBook();
						}
						prefs.edit().remove("remove_book").apply();
                    }
				}
				openBookFromIntent(getIntent(), false);
			}
		};

		getBookCollection().checkServiceConnected();
		getBookCollection().bindToService(this, new Runnable() {
			public void run() {
				// The bind callback may run when the pool is null or shut down. The guard keeps
				// the open-book task from being submitted then.
				if (mThreadExecutor != null && !mThreadExecutor.isShutdown()){
					mThreadExecutor.execute(runnable);
				}
			}
		});
		initPopupViews();

		pagingProgressListener = new MainThreadStickyEventListener<PagingProgressEvent>() {

			@Override
			public void onEventMainThread(PagingProgressEvent event) {
				if(mPagingProgressBar != null ) {
					mPagingProgressBar.setProgress(event.process);
					if(event.process == 100){
						if(mPopupMenuType == PopupMenuType.MENU_PAGING){
							// Message 3 is sent 300 ms after paging reaches 100, and only while
							// the paging menu is open.
							mHandler.sendEmptyMessageDelayed(3, 300);
						}
					}
				}
			}
		};

		mNetworkEventListener = new MainThreadStickyEventListener<NetworkEvent>(){

			@Override
			public void onEventMainThread(NetworkEvent event) {
				onNetworkChanged(event.getNetworkType());
			}
		};

		bookNoteChangedListener = new MainThreadStickyEventListener<BookNoteChangedEvent>() {
			@Override
			public void onEventMainThread(BookNoteChangedEvent event) {
				long bookId = event.getBookId();
				//仅当修改为当前正在阅读的book id
				if (mStartBookIntent != null && bookId == mStartBookIntent.getBookId()) {
					mFBReader.setBookmarkHighLight(mFBReader.getTextView());
					initBookNoteCount();
				}
			}
		};

		mScrollFinishListener = new MainThreadStickyEventListener<ScrollFinishEvent>() {
			@Override
			public void onEventMainThread(ScrollFinishEvent event) {
				// A scroll that finishes while a finger is still down leaves the selection panel
				// alone.
				if(!mAndroidWidget.myScreenIsTouched ){
					hideSelectionPanel();
					mFBReader.BookTextView.notifyShowSelectionPanel();
				}
			}
		};

		addNoteFinishListener = new MainThreadEventListener<AddNoteFinishEvent>() {

			@Override
			public void onEventMainThread(AddNoteFinishEvent event) {
				if(event.succeed){
					// Highlights succeed silently; only other notes get a toast. A failure forces
					// a note refresh and shows the event's message.
					if(event.bookNote != null && event.bookNote.isHighlight != 1){
						CompleteToast.makeText(getApplicationContext(), R.string.comment_succeed, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(fbv != null){
						mForceNoteRefresh = true;
						initBookNoteCount();
					}
					EBookUtils.showSingleButtonAlertDialog((Activity) mContext, null,
							null, event.message, currentColorProfile(),
							getResources().getString(R.string.ok), true);
				}
			}
		};

		deleteCommentListener = new MainThreadEventListener<DeleteCommentThoughtEvent>(){

			@Override
			public void onEventMainThread(DeleteCommentThoughtEvent commentThoughtEvent) {
				if(commentThoughtEvent.getType() == 3){
					mForceNoteRefresh = true;
				}
			}
		};
		deleteCommentListener.startListening();

		loadNextChapterListener = new MainThreadEventListener<BookContentSource.LoadNxtChapterEvent>() {
			@Override
			public void onEventMainThread(BookContentSource.LoadNxtChapterEvent event) {
				// In TTS mode this only leaves TTS mode and does not change chapter. Otherwise
				// speech is restarted before the move, and direction 2 selects the forward
				// chapter.
				if(inTtsMode){
					exitTtsMode(true);
					return;
				}
				if(!mFBReader.isInSpeechState()){
					stopPlayback();
					ttsClientHelper.stop();
					enterTtsMode();
					intiTtsContentPos();
					ttsClientHelper.initTts();
				}
				gotoNextChapter(event.getDirection() == 2, null, true);
			}
		};
		loadNextChapterListener.startListening();


		mSpeechListener = new MainThreadEventListener<TtsPlayer.OnSpeechEvent>() {
			@Override
            public void onEventMainThread(TtsPlayer.OnSpeechEvent event) {
				// Events without speech data carry nothing to highlight or turn, so they are
				// dropped.
				if(event == null || event.speechData == null) return;

				if(event.isStartState() ) {
					// The title is refreshed only for non-blank text that is not a lone "?".
					if(event.speechData.getData() != null && event.speechData.getData().trim().length() > 0 && !event.speechData.getData().equals("?")){
						mChapterPageText.setText(currentChapterTitle());
					}
					mFBReader.BookTextView.addTtsHightlight(event.speechData);
				} else if(event.isTurnPage()){

					Log.d("wtf", event.speechData.getData() + " id : " +  event.speechData.getParentId() + " start: " + event.speechData.getStartElement() + " end :" + event.speechData.getEndElement());

					// Page turning follows speech only while the view is in the NORMAL state.
					if(mFBReader.BookTextView.getViewState() == FBViewState.NORMAL){

						if(isReadingDangEpubBook()){
							DangEPubFile epubFile = mFBReader.BookTextView.getDangEPubModel().findEPubFileById(
									event.speechData.getParentId());
							
							if (epubFile != null) {
								List<ZLTextMark> chapterList = epubFile.getMarkList();
								if(!chapterList.isEmpty()){
								    // The chapter ends where its last mark ends. A mark at offset
								    // 900 with length 100 ends at 1000, so speech whose end
								    // element is below 1000 is still inside this chapter.
								    ZLTextMark mark = chapterList.get(chapterList.size()-1);
								    int start = mark.Offset;
								    int length = mark.Length;

								    int end = start + length;

								    if (event.speechData.getEndElement() < end) {
								    	//单章tts尚未读完
								    } else{
								    	if(event.speechData == SpeechWord.EOF){
								    		gotoNextChapter(true, null, false);
								    	}
										return ;
								    }
								}
							} else {
								if(event.speechData == SpeechWord.EOF){
						    		gotoNextChapter(true, null, false);
						    		return ;
						    	}
							}
							
						} else {
							if(isMzBook()){//魅族书籍
								if(mFBReader.getModel() != null && mFBReader.getModel().getTextModel() != null){
									ZLTextModel curModel = mFBReader.getModel().getTextModel();									

									// This stays -1 when the parent id is not numeric. -1 is never
									// at or above the paragraph count, so a bad id cannot trigger
									// the chapter-end branch.
									int paragraphIndex = -1;
									try {
										paragraphIndex = Integer.valueOf(event.speechData.getParentId());
									} catch (NumberFormatException e) {
										Log.d("wtf", "bad format pos id ");
									}

									// A paragraph index at or beyond the model's paragraph count
									// means the loaded chapter has been spoken to its end.
									if(paragraphIndex >= curModel.getParagraphsNumber()){
										//single chapter end
										gotoNextChapter(true, null, false);
										return;
									} else{
										if(event.speechData == SpeechWord.EOF){
											gotoNextChapter(true, null, false);
											return;
										}
									}
								}
                            }else{
								// For other books, EOF scrolls one page forward and shows the end
								// view instead of loading a chapter.
								if (event.speechData == SpeechWord.EOF) {
									mFBReader.BookTextView.onScrollingFinished(ZLView.PageIndex.next);
									showEndView();
									return;

								}
							}
						}

						//页面跳转
						if(mFBReader.isInSpeechState() && event.speechData != SpeechWord.EOF){

							if(isReadingDangEpubBook()){
								//当前page
								int currentPage = mFBReader.BookTextView.myCurrentPage.getDangIndexInChapter();
								//获取page
								DangEPubFile epubFile = mFBReader.BookTextView.getDangEPubModel().findEPubFileById(event.speechData.getParentId());

								if (epubFile != null) {
									List<ZLTextMark> chapterList = epubFile.getMarkList();

									int targetPage = -1;
									for(int i=0; i<chapterList.size(); i++){
									    ZLTextMark mark = chapterList.get(i);
									    int start = mark.Offset;
									    int length = mark.Length;

									    int end = start + length;

									    int startNode = event.speechData.getStartElement();
										// Both bounds are inclusive, so a start element equal to
										// one mark's end matches that earlier mark. targetPage is
										// zero-based, while the page index within the chapter is
										// compared one-based.
										if(startNode >= start && startNode <= end){
									    	targetPage = i;
									    	break;
									    }
									}

									if(targetPage != -1){
										//同一页面
										if(targetPage+1 == currentPage) return;

										mFBReader.BookTextView.gotoPage(epubFile.indexInBook, targetPage + 1);

									}
								}
							}else if(isMzBook()){

								List<BookPageIndex> indexs = mFBReader.BookTextView.getPageIndexes();
								if(event.speechData.getBookPageIndex() != null && event.speechData.getBookPageIndex().size() > 0){
									// pop() consumes the index. The jump goes to the page after it
									// and only if that page exists: popping 4 with six indexes
									// jumps to index 5, while popping 5 does nothing.
									int pageIndex = (Integer)event.speechData.getBookPageIndex().pop();

									if(pageIndex != -1 && indexs.size() > (pageIndex+1)){

										pageIndex ++;
										BookPageIndex pageIndex_ = indexs.get(pageIndex);
										mFBReader.BookTextView.gotoPosition(pageIndex_.mStartParagraph, pageIndex_.getStartElementIndex(), pageIndex_.getStartCharIndex());

										mFBReader.refreshReadingUI();
									}
								}



							}else{
								if(event.speechData.getTurnPageIndexs() != null && event.speechData.getTurnPageIndexs().size() > 0 ){
									// For other books, the popped entry's end position is where
									// reading continues.
									BookPageIndex index = event.speechData.getTurnPageIndexs().pop();

									mFBReader.BookTextView.gotoPosition(index.mEndParagraph, index.getEndElementIndex(), index.getEndCharIndex());
									mFBReader.refreshReadingUI();
								}
							}
						}

					}

				} else if (event.isFinishState()) {
					SharedPreferences sp = getSharedPreferences("tts_sp", Context.MODE_APPEND);

					int stopType = sp.getInt("tts_stop_duration", -1);
					long lastTime = sp.getLong("tts_last_time", -1);

					// -1 marks an unset timer. Both values are milliseconds on the elapsedRealtime
					// clock: a last time of 1000000 with a duration of 600000 exits TTS once the
					// clock reaches 1600000.
					if(stopType != -1 && lastTime != -1){
						if(SystemClock.elapsedRealtime() >= stopType + lastTime) {
							ttsSettingPopup.cancelStopTimer();
							ttsSettingPopup.hidePopupImmediate();
							exitTtsMode(true);
						}
					}
				}
            }
		};

		ttsPlayerListener = new MainThreadEventListener<TtsPlayer.TtsPlayerEvent>() {
			@Override
			public void onEventMainThread(TtsPlayer.TtsPlayerEvent event) {
				switch (event.getState()) {
					// State 0 shows the pause icon and starts TTS from the current position, but
					// only when the view is normal and speech is not already running.
					case 0:
						ZLViewWidget mViewWidget = mFBReader.getViewWidget();
						if (mViewWidget instanceof ZLAndroidWidget) {
							((ZLAndroidWidget) mViewWidget).dismissLabelPopup();
						}
						mTtsBtnPaly.setImageResource(R.drawable.tts_ic_pause);
						if (mFBReader.getTextView().getViewState() == FBViewState.NORMAL && !mFBReader.isInSpeechState()) {
							stopPlayback();
							ttsClientHelper.stop();
							enterTtsMode();
							intiTtsContentPos();
							ttsClientHelper.initTts();
						}
						break;
					case 1:
						mTtsBtnPaly.setImageResource(R.drawable.tts_ic_play);
						break;
					case 2:
						exitTtsMode(false);
						break;
					case 3:
						exitTtsMode(true);
					break;
				}
			}
		};
		ttsPlayerListener.startListening();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The balance refresh waits for stored consent, because it needs the network.
		if(mIsLoaded) {
			refreshLeftCurrency(true);
		}
		EBookUtils.mPreferences = prefs;
		
		LocalBroadcastManager.getInstance(this).registerReceiver(thoughtReceiver, addThoughtFilter);

		// The instance is created even when plugins are unavailable; initialisation happens only
		// when they are available.
		PluginManager.getInstance(Abase.getContext());
		if (TtsUtils.isPluginAvailable(this)) {
			PluginManager.getInstance(Abase.getContext()).initPlugins();
        }
		// mFBReader is a shared instance, so speech state can carry over from an earlier session;
		// it is cleared before the activity finishes creating.
		if(mFBReader.isInSpeechState()){
			exitTtsMode(true);
		}
		afterCreate();
	}

}
