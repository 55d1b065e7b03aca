package com.meizu.media.ebook;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import com.artifex.mupdfdemo.MuPDFCore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.activity.BookThoughtsActivity;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.common.enums.ThemeMode;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import com.meizu.media.ebook.util.StatsUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow,
        ZLTextView.OnViewStateChangedListener{

    /**
     * Public name of the preferences file that holds the hide-other-thoughts flag.
     */
    public final static String EBOOK_STATE_SHARED_PREFERENCE = "com.meizu.media.ebook.ebook_state_preference";

    private final static String HIDE_OTHER_THOUGHT = "hide_other_thought";
    
    /** Manager **/
    @Inject NetworkManager networkManager;
    @Inject PurchaseManager purchaseManager;
    @Inject ChineseAllDownloadManager chineseDownloadManager;
    @Inject AuthorityManager authorityManager;
    @Inject HttpClientManager httpClientManager;
    @Inject BookShelfManager bookShelfManager;

    private boolean isFirstIn;
    private boolean isLoaded;

    private boolean recommendEnabled = true;
    /**
     * Starts as true. The count-loading paths align it with the stored HIDE_OTHER_THOUGHT
     * preference.
     */
    private boolean hideOtherThoughts = true;
    private boolean forceNoteRefresh = false;
    
    private int currentParagraph = -1;

    AsyncTask<Void, Void, String> loadTask;

    private GetRecommendBookAction recommendBookAction;

    private SafeHandler handler;
    private ContextParam contextParam;
    private ExecutorService executor;
    private AlertDialog mAlertDialog;
    private Dialog progressDialog;

    private FBReaderApp readerApp;
    private Context context;
    public ServerApi.BookDetail.Value mBookDetail;
    public StartBookIntent mStartBookIntent;
    private MuPDFCore muPdfCore;
    private int currentPage;

    /**
     * Returns 0 when no text view exists.
     */
    public int getSelectionClipTopMargin() {
        FBView bookView = readerApp.getTextView();
        return bookView != null ? bookView.getSelectionTopMargin() : 0;
    }

    /**
     * Returns 0 when no text view exists.
     */
    public int getSelectionClipBottomMargin() {
        FBView bookView = readerApp.getTextView();
        return bookView != null ? bookView.getSelectionBottomMargin() : 0;
    }

    public void updateReadingProgress() {
        handler.sendEmptyMessage(7);
    }

    /**
     * Progress is reported only while the text view is in the NORMAL state.
     */
    public void updatePageIndex(){
        FBView textView = readerApp.getTextView();
        if (textView != null && textView.getViewState() == FBViewState.NORMAL) {
            updateReadingProgress(textView.getViewState(), textView.getPageIndex(ZLView.PageIndex.current));
        }
    }

    public void remindReadingProgress() {
        handler.sendEmptyMessage(8);
    }

    /**
     * For a missing model or book this returns true. For an MZBook it defers to the text view, and
     * for any other book type it returns false.
     */
    public boolean isProcessChapterEvent() {
        return (readerApp.Model != null && readerApp.Model.Book != null) ? (
                readerApp.Model.Book instanceof MZBook) ? readerApp.getTextView()
                .isProcessChapterEvent() : false : true;
    }
    
    /**
     * The cp id is read from mBookDetail, not from bookData, so mBookDetail must be set whenever
     * bookData is non-null and the book is readable.
     */
    public void downloadAroundChapterContent(final List<BookContentManager.Chapter> chapterList, final ServerApi.BookDetail.Value bookData) {
        
        if(bookData != null) {
            if (isBookReadable()) {
                chineseDownloadManager.downloadBook(bookData.id, chapterList, 0, mBookDetail.cp_id, false);
            }
        }
    }

    /**
     * Listeners are keyed by the book id of the start intent. Without an intent, nothing is
     * registered.
     */
    public void addDownloadStateListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mStartBookIntent != null) {
            chineseDownloadManager.addBookListener((mStartBookIntent.getBookId()), listener);
        }
    }

    /**
     * Must use the same book id as addDownloadStateListener, or the listener stays registered.
     */
    public void removeDownloadStateListener(ChineseAllDownloadManager.DownloadStateListener listener) {
        if (mStartBookIntent != null) {
            chineseDownloadManager.removeBookListener((mStartBookIntent.getBookId()), listener);
        }
    }

    private void openParagraphThoughts(int paragraph) {
        Intent intent = new Intent(this, ParagraphThoughtsActivity.class);
        intent.putExtra("book_id", mStartBookIntent.mBookId);
        if (this.isMzBook()) {
            intent.putExtra("chapter_id", readerApp.getCurrentMZChapterId());
        } else if(isReadingDangEpubBook()) {
            // When no current Dang file exists, the intent carries no chapter_id or file_id.
            DangEPubFile dangEPubDocument = readerApp.BookTextView.getCurrentDangFile();
            if(dangEPubDocument != null) {
                intent.putExtra("chapter_id", dangEPubDocument.getEpubLinkChapter().serverChapterId);
                intent.putExtra("file_id", dangEPubDocument.fileId);
            }

            if(mStartBookIntent != null) {
                intent.putExtra("cp_book_id", mStartBookIntent.mCPBookId);
            }
        } else {
            intent.putExtra("chapter_id", readerApp.getCurrentLocalChapterId());
        }

        intent.putExtra("paragraph", paragraph);
        // Sent as an int, 1 to hide and 0 to show.
        intent.putExtra("hide_others", (hideOtherThoughts) ? 1 : 0);

        // Dang EPUB books are online only when read online, MZ books always are, and all other
        // books count as local.
        boolean isOnlineBook = false;

        if (isReadingDangEpubBook()) {
            isOnlineBook = readerApp.BookTextView.isReadOnlineEpub();
        } else if (isMzBook()) {
            isOnlineBook = true;
        }

        intent.putExtra("online_book", isOnlineBook);
        // Maps the reader theme to the ThemeMode passed to the thoughts screen. Any theme not
        // listed becomes Normal.
        ThemeMode themeMode;
        switch (currentThemeType()) {
            case RETRO:
                themeMode = ThemeMode.Brown;
                break;
            case EYE_PROTECTION:
                themeMode = ThemeMode.CareEyes;
                break;
            case NIGHT:
                themeMode = ThemeMode.Night;
                break;
            default:
                themeMode = ThemeMode.Normal;
                break;
        }
        intent.putExtra("prams_theme", themeMode);
        
        // Remembers which paragraph's thoughts were opened. The field starts at -1.
        currentParagraph = paragraph;
        startActivity(intent);

        // The tap flag is reset only after the activity has been started.
        readerApp.getTextView().setTappingOnButton(false);
    }

    public void gotoTotalBookNoteList() {
        if (mStartBookIntent != null && readerApp != null && context != null) {
            Intent intent = new Intent(context, BookThoughtsActivity.class);
            intent.putExtra("book_id", mStartBookIntent.getBookId());
            if(isMzBook()) {
                intent.putExtra("chapter_id", readerApp.getCurrentMZChapterId());
            } else if (isReadingDangEpubBook()) {
                intent.putExtra("chapter_id", readerApp.BookTextView.getCurrentDangFile().getEpubLinkChapter().serverChapterId);
            } else {
                intent.putExtra("chapter_id", readerApp.getCurrentLocalChapterId());
            }
            // -1 marks no particular paragraph, the same value clickBookNoteCount ignores.
            intent.putExtra("paragraph", -1);
            context.startActivity(intent);

            readerApp.getTextView().setTappingOnButton(false);
        }
    }

    /**
     * With a network, message 15 is sent only after requestAutheticatedAction runs the callback.
     * Without one, the dialog is shown and the tap state is reset.
     */
    public void autoDeduct() {
        if (isNetworkAvailable()) {
            requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(15);
                }
            });
        } else {
            showNetworkUnavailableDialog();
            readerApp.getTextView().setTappingOnButton(false);
        }
    }
    
    /**
     * Both the intent and the chapter must be non-null. This path buys through autoBuyChapter,
     * while the no-argument overload uses buySingleChapter.
     */
    public void autoBuy(final BookContentManager.Chapter chapter) {
        if (mStartBookIntent != null && chapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable runs later on the UI thread and the field
                    // may have changed by then.
                    if(mStartBookIntent != null) {
                        List<Long> chapterIds = new ArrayList<>();
                        chapterIds.add(chapter.getId());
                        purchaseManager.buy(PurchaseParams.autoBuyChapter(
                                chapter.getBookId(),
                                chapter.getId(),
                                purchaseListener,
                                ReadingActivity.this,
                                chapter.getPrice(),
                                getChapterPrice(chapter),
                                contextParam));

                        handler.postDelayed(showLoadingTask, 500);
                    }
                }
            });
        }
    }

    /**
     * Runs on the executor and casts the book to MZBook, so it assumes an MZBook is being read.
     * Nothing is bought when there is no next chapter or that chapter needs no payment.
     */
    public void autoBuy() {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BookModel model = readerApp.Model;
                    if (model != null && model.Book != null) {
                        MZBookReader bookReader = ((MZBook) model.Book).getReader();
                        final BookContentManager.Chapter chapter;
                        if (bookReader != null && bookReader.hasNextChapter()) {
                            chapter = bookReader.getNextChapter();
                        } else {
                            chapter = null;
                        }
                        if (chapter == null) {
                            return;
                        }
                        if (readerApp.mBookReadingManager.isChapterNeedPay(chapter.getBookId(), chapter)) {
                            // The purchase is started on the UI thread, and the loading task is
                            // posted 500 ms after it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    purchaseManager.buy(PurchaseParams.buySingleChapter(
                                            chapter.getBookId(),
                                            chapter.getId(),
                                            purchaseListener,
                                            ReadingActivity.this,
                                            true,
                                            chapter.getPrice(),
                                            getChapterPrice(chapter),
                                            contextParam
                                    ));
                                    handler.postDelayed(showLoadingTask, 500);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public void getRecommendBooks() {
        // Runs only once the book is loaded. While recommendBookAction stays set, later calls
        // start nothing.
        if (recommendBookAction == null && !executor.isShutdown() && isLoaded) {
            recommendBookAction = new GetRecommendBookAction();
            executor.execute(recommendBookAction);
        }
    }

    public void clickRecommend(long bookId) {
        dismissMenu();
        FBView bookView = readerApp.getTextView();
        if (bookView != null) {
            // -1 means no book was chosen. The tap flag below is reset in either case.
            if (bookId != -1) {
                ServerApi.Book book = bookView.getRecommendBookDetail(bookId);
                if (book != null) {
                    StatsUtils.clickLastPageBook(bookId);
                    Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
                    intent.putExtra("book_detail.id", book.id);
                    intent.putExtra("book_detail.name", book.name);
                    intent.putExtra("book_detail.rootCategory", book.rootCategoryId);
                    intent.putExtra("book_detail.category", book.category);
                    intent.putExtra("argument_context_param",
                            new ContextParam(ContextParam.EntryType.READING_LAST_PAGE,
                                    (isReadingOnlineBook()) ? mStartBookIntent.getBookId() : 0, null, getString(R.string.related_recommendation)));
                    intent.putExtra("argument_replace", true);
                    // Brings an existing detail screen to the front instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }

            bookView.setTappingOnButton(false);
        }
    }

    /**
     * A book counts as online when it is an MZBook or when its intent carries a non-empty CP book
     * id.
     */
    public boolean isReadingOnlineBook() {
        return isMzBook() || (mStartBookIntent != null && !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
    }

    public void initBookNoteCount() {
        final FBView bookView = readerApp.getTextView();
        if (bookView == null) {
            return;
        }
        // Counts are cleared before any branch, so every path, including the early return during
        // speech, starts from empty counts.
        bookView.clearBookNoteCount();// 清除书评数
        if (readerApp.isInSpeechState()) { // 语音播放中
            return;
        }
        // Held in a final local so the HTTP callbacks below can read the hide preference.
        final SharedPreferences sharedPreferences = getSharedPreferences(EBOOK_STATE_SHARED_PREFERENCE, MODE_PRIVATE);
        if (isMzBook() || isReadingDangEpubBook()) {
            // An offline Dang EPUB reads counts from the local database, with resetViewWidget
            // called both before and after the load.
            if (isReadingDangEpubBook() && !readerApp.BookTextView.isReadOnlineEpub()) {
                readerApp.resetViewWidget();
                readerApp.initBookNoteCountFromDB();
                readerApp.resetViewWidget();
            } else if (isNetworkAvailable() && isLoaded) {
                if (executor != null && !executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // MZ books send no request while the current chapter id is -1. Other
                            // book types always send one.
                            if (!isMzBook() || readerApp.getCurrentMZChapterId() != -1) {
                                new HttpRequestHelper(ServerApi.ParagraphBookThoughtCount.METHOD, false) {
                                    @Override
                                    public void onFailure(int statusCode, Object headers, Throwable throwable) {
                                        handleParagraphCountFailure(statusCode, (HttpResult<ServerApi.ParagraphBookThoughtCount.Value>) headers, throwable);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        handleParagraphCount(statusCode, (HttpResult<ServerApi.ParagraphBookThoughtCount.Value>) response);
                                    }

                                    @Override
                                    public String getUrl() {
                                        return ServerApi.ParagraphBookThoughtCount.getUrl(authorityManager.isFlymeAuthenticated());
                                    }

                                    @Override
                                    public AsyncHttpClient getAsyncHttpClient() {
                                        return authorityManager.isFlymeAuthenticated() ? httpClientManager.getUserAsyncClient() : httpClientManager.getAsyncHttpClient();
                                    }

                                    @Override
                                    public void getParams(RequestParams params) {
                                        super.getParams(params);
                                        params.put("book_id", mStartBookIntent.mBookId);
                                        if (isReadingDangEpubBook()) {
                                            params.put("file_id", readerApp.BookTextView.getDangChapterByPageIndex(ZLView.PageIndex.current).fileId);
                                            params.put("chapter_id", readerApp.BookTextView.getDangChapterByPageIndex(ZLView.PageIndex.current).getEpubLinkChapter().serverChapterId);
                                        } else {
                                            params.put("chapter_id",readerApp.getCurrentMZChapterId());
                                        }
                                        
                                        if(hideOtherThoughts) {
                                            params.put("hide_others", 1);
                                        }else {    
                                            params.put("hide_others", 0);
                                        }
                                    }

                                    public void handleParagraphCount(int statusCode, HttpResult<ServerApi.ParagraphBookThoughtCount.Value> response) {
                                        super.onSuccess(statusCode, response);
                                        bookView.clearBookNoteCount();
                                        // The response arrives later than the check in
                                        // initBookNoteCount, so speech state is tested again.
                                        // Counts already cleared above stay cleared if speech is
                                        // playing.
                                        if (readerApp.isInSpeechState()) { // 语音播放中
                                            return;
                                        }

                                        if (response != null
                                                && response.value != null
                                                && response.value.paragraphs.size() > 0) {
                                            java.util.HashMap<Integer, Integer> map = new java.util.HashMap<>();
                                            java.util.HashMap<Integer, Integer> positiveCntMap = new java.util.HashMap<>();
                                            java.util.HashMap<Integer, Boolean> hasOwnThought = new java.util.HashMap<>();

                                            for (ServerApi.ParagraphBookThoughtCount.ParagraphCount tmpParagraphCount : response.value.paragraphs) {

                                                // Paragraphs whose public and private counts are
                                                // both zero get no entry in any of the three maps.
                                                // For count 3 and private 2, map holds 5 and
                                                // positiveCntMap holds 3. For count 0 and private 2,
                                                // map holds 2 and positiveCntMap has no entry.
                                                if (tmpParagraphCount.count > 0 || tmpParagraphCount.private_thought_count > 0) {
                                                    if (tmpParagraphCount.count > 0) {
                                                        positiveCntMap.put(tmpParagraphCount.paragraph, tmpParagraphCount.count);
                                                    }
                                                    //该paragraph对应的书评总数，包含隐藏的书评
                                                    map.put(tmpParagraphCount.paragraph, tmpParagraphCount.count + tmpParagraphCount.private_thought_count);
                                                    //我的书评是否在该paragraph下
                                                    hasOwnThought.put(tmpParagraphCount.paragraph, tmpParagraphCount.has_own_thought);

                                                    // Each paragraph without the user's own thought is
                                                    // passed on as a BookThoughtData with startElement
                                                    // -1, endElement set to the paragraph and the
                                                    // server's fileId.
                                                    if (!tmpParagraphCount.has_own_thought) {
                                                        BookThoughtData bookThoughtData = new BookThoughtData();
                                                        bookThoughtData.endElement = tmpParagraphCount.paragraph;
                                                        bookThoughtData.startElement = -1;
                                                        bookThoughtData.fileId = tmpParagraphCount.fileId;
                                                        readerApp.updateBookThoughtOrHighLight(bookView, bookThoughtData);
                                                    }
                                                }
                                            }
                                            bookView.updateBooKNoteCount(map, positiveCntMap);
                                            bookView.initMyParagraphBookThought(hasOwnThought);

                                            if (bookView.needRefreshBookNote()) {
                                                refreshUISafely();
                                            }
                                        } else if (authorityManager.isFlymeAuthenticated()) {
                                            bookView.clearBookNoteCount();
                                            readerApp.initBookNoteCountFromDB();
                                            if (bookView.needRefreshBookNote()) {
                                                refreshUISafely();
                                            }
                                        }
                                    }

                                    public void handleParagraphCountFailure(int statusCode, HttpResult<ServerApi.ParagraphBookThoughtCount.Value> headers, Throwable throwable) {
                                        super.onFailure(statusCode, headers, throwable);
                                        bookView.clearBookNoteCount();
                                        if (readerApp.isInSpeechState()) { // 语音播放中
                                            return;
                                        }
                                        if (authorityManager.isFlymeAuthenticated()) {
                                            readerApp.initBookNoteCountFromDB();
                                        }
                                        // A pending forceNoteRefresh is consumed first. In that
                                        // call hideOtherThoughts is left alone even if it differs
                                        // from the stored preference. Otherwise a mismatch flips
                                        // the field, which makes it equal to the stored value.
                                        if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                                            if (forceNoteRefresh) {
                                                forceNoteRefresh = false;
                                            } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                                                hideOtherThoughts = (hideOtherThoughts) ? false : true;
                                            }
                                        }

                                        if (bookView.needRefreshBookNote()) {
                                            refreshUISafely();
                                        }
                                    }
                                }.doRequest();
                            }
                        }
                    });
                } else {
                    // With the pool shut down no counts are loaded, so the cleared counts stay
                    // empty.
                    Log.d("wtf","thread pool shut down");
                }
            } else {                
                readerApp.initBookNoteCountFromDB();//加载本地的书评数
                //check hide state
                if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                    if (forceNoteRefresh) {
                        forceNoteRefresh = false;
                    } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                        hideOtherThoughts = (hideOtherThoughts) ? false : true;
                    }
                }
                if (bookView.needRefreshBookNote()) {
                    refreshUISafely();
                }
            }
        } else {
            readerApp.initBookNoteCountFromDB();//从数据库加载paragraph的书评总数
            if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts || forceNoteRefresh) {
                if (forceNoteRefresh) {
                    forceNoteRefresh = false;
                } else if (sharedPreferences.getBoolean(HIDE_OTHER_THOUGHT, false) != hideOtherThoughts) {
                    hideOtherThoughts = (hideOtherThoughts) ? false : true;
                }
            }
            if (bookView.needRefreshBookNote()) {
                refreshUISafely();
            }
        }
    }

    /**
     * When refreshReadingUIOnlyIdle returns false, the task schedules itself again. It keeps
     * retrying every 200 ms until the refresh succeeds.
     */
    Runnable refreshUITask = new Runnable() {
        @Override
        public void run() {
            if(!readerApp.refreshReadingUIOnlyIdle()) {
                refreshUISafely();
            }
        }
    };

    /**
     * Each call cancels the pending refresh before posting a new one, so a burst of calls leads to
     * a single refresh 200 ms after the last call. Nothing happens while handler is null.
     */
    public void refreshUISafely() {
        if (handler != null) {
            handler.removeCallbacks(refreshUITask);
            handler.postDelayed(refreshUITask, 200);
        }
    }

    public void clickBookNoteCount(int paragraph) {
        if (paragraph != -1) {
            openParagraphThoughts(paragraph);
            if(authorityManager != null && mStartBookIntent != null && readerApp != null && this.isMzBook()) {
                StatsUtils.clickWonderfulThought(authorityManager.getUid(), mStartBookIntent.getBookId(), readerApp.getCurrentLocalChapterId());
            }
        }
    }

    public void clickAddBookComment(){
        FBView bookView = readerApp.getTextView();
        if (bookView != null) {
            bookView.setTappingOnButton(false);
            // The tap flag is reset before the network check, so it is cleared whether or not the
            // comment screen opens.
            if(isNetworkAvailable()){
                requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.meizu.media.ebook.writecommentfragment");
                        intent.putExtra("book_id",mStartBookIntent.getBookId());
                        intent.putExtra("book_name",mStartBookIntent.getBookName());
                        intent.putExtra("from_reading",true);
                        startActivity(intent);
                    }
                });
            }else{
                showNetworkUnavailableDialog();
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks. The dialog is built
     * once and reused. It cannot be cancelled, and pressing OK finishes the activity.
     */
    private void showServerErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new flyme.support.v7.app.AlertDialog.Builder(ReadingActivity.this).setMessage(R.string.appeal_error_server_error)
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                // Avoids showing the same dialog twice when several errors arrive.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
}
