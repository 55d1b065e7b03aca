package com.meizu.media.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.dxplugin.PluginInitializer;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.ebooklibrary.SpeechData;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.fragment.BookLoadingFragment;
import com.meizu.media.ebook.model.BaseDownloadManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import java.util.ArrayList;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.formats.txt.TxtFile;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读详情界面
 */
public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {
    private static final String TAG = ReadingActivity.class.getSimpleName();
    private SafeHandler handler;
    private MediaPlayer mediaPlayer;
    public BookLoadingFragment mBookLoadingFragment;
    public StartBookIntent mStartBookIntent;
    AsyncTask<Void, Void, String> loadTask;
    public ServerApi.BookDetail.Value mBookDetail;
    private boolean dialogShowing = false;
    private FBReaderApp readerApp;
    private boolean ready = true;
    private int downloadState = -1;
    
    @Inject
    NetworkManager networkManager;

    @Inject
    DownloadManager downloadManager;
    
    @Inject
    ChineseAllDownloadManager chineseDownloadManager;
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;
    /**
     * This is -1F until the first positive progress arrives while no loading fragment is shown.
     */
    private float downloadProgress = -1F ;


    @Override
    public void onDangDangBookStateChanged(BaseDownloadManager.Message message) {
        // Only messages for the book this activity was started with are handled. Null messages, or
        // messages arriving before a start intent exists, are ignored.
        if (message == null || mStartBookIntent == null || message.bookId != mStartBookIntent.getBookId()) {
            return;
        }
        FBView fbview = readerApp.getTextView();
        switch (message.state) {
            // 下载进行中
            case 1000:
                if (handler != null) {
                    if (mBookLoadingFragment != null) {
                        // When the loading fragment is present, the raw progress value goes to
                        // message 22. Zero or negative progress is dropped in both branches.
                        if (message.progress > 0) {
                            Message msg = Message.obtain();
                            msg.what = 22;
                            msg.arg1 = message.progress;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (message.progress > 0) {
                            // The progress is stored as a fraction, for example 45 becomes 0.45F.
                            // It stays at -1F until a positive value arrives while no loading
                            // fragment is shown.
                            downloadProgress = message.progress / 100F;
                            // A progress of exactly 1 resets downloadState to -1 and raises
                            // dialogShowing. Any other positive value sets downloadState to 1.
                            if (message.progress == 1) {
                                dialogShowing = true;
                                downloadState = -1;
                            } else {
                                downloadState = 1;
                            }
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
                break;
            // 下载完成
            case 1001:
                Intent intent = getIntent();
                boolean isDifferentFile = false;
                // With no file path, the current intent is reopened unchanged and isDifferentFile
                // stays false.
                if (message.filePath != null) {
                    Bundle extras = intent.getExtras();
                    // If the start extra is missing, nothing is reopened and downloadState keeps
                    // its previous value.
                    if (extras == null || !extras.containsKey("open_book_intent")) {
                        break;
                    }
                    StartBookIntent startBookIntent = (StartBookIntent) extras.get("open_book_intent");
                    // The path comparison ignores case, so paths that differ only in letter case
                    // count as the same file and do not force a reread.
                    if (!message.filePath.equalsIgnoreCase(startBookIntent.getPath())) {
                        // 如果开始的文件名字和下载完成的文件名字不一样，需要重新读取文件
                        isDifferentFile = true;
                    }
                    if (startBookIntent != null) {
                        startBookIntent.setPath(message.filePath);
                        intent.putExtra("open_book_intent", startBookIntent);
                    }
                }
                if (mBookLoadingFragment == null) {
                    dialogShowing = true;
                    handler.sendEmptyMessage(4);
                }
                downloadState = -1;
                // The intent's extra was rewritten with the downloaded path, so it is stored back
                // on the activity. Later calls to getIntent() then see the new path rather than
                // the one the activity was started with.
                ReadingActivity.this.setIntent(intent);
                // Leaving speech mode is queued on the handler instead of running inline, and the
                // book is opened below without waiting for it.
                if (readerApp != null && readerApp.isInSpeechState()) {
                    handler.post(new Runnable() {
                        public void run() {
                            exitTtsMode(true);
                        }
                    });
                }
                // The second argument is true when the finished file's path differs from the one
                // the activity was started with, or when the message carries arg 2000; otherwise
                // it is false.
                openBookFromIntent(intent, isDifferentFile || message.arg == 2000);
                break;
            // 下载失败
            case 1002:
                // The error handling is skipped when there is no text view, but the log line below
                // still runs.
                if (fbview != null) {
                    // Codes 91100 to 91102 show the server error dialog and mark the view failed.
                    // Code 91103 only shows the off-shelf view. Every other code clears the model,
                    // marks the view failed and refreshes the reading UI.
                    switch (message.errorCode) {
                        case 91100:
                        case 91101:
                        case 91102:
                            showServerErrorDialog();
                            fbview.setViewState(FBViewState.DOWNLOADFAIL);
                            break;
                        case 91103:
                            showOffShelfView();
                            break;
                        default:
                            hideLoadingPercentage();
                            fbview.setModel(null);
                            fbview.setViewState(FBViewState.DOWNLOADFAIL);
                            readerApp.refreshReadingUI();
                            break;
                    }
                }
                // The tag is logged only when it is a Throwable or a String; other tag types are
                // not logged.
                if (message.tag instanceof Throwable || message.tag instanceof String) {
                    Log.d(TAG, "onDangDangBookStateChanged receive MESSAGE_FAILED error code: " + message.errorCode + " error json: " + message.tag.toString());
                }
                break;
            // This state only resets downloadState.
            case 1003:
                downloadState = -1;
                break;
        }
    }

    @Override
    public void onViewStateChanged(final FBViewState state) {
        // Message 21 and the runnable below are queued on the same handler in this order.
        Message msg = new Message();
        msg.what = 21;
        msg.obj = state;
        handler.sendMessage(msg);

        handler.post(new Runnable() {
            public void run() {
                // Nothing happens unless speech mode is active. Each handled state first leaves
                // speech mode, then plays a short sound, and only speaks its message once that
                // sound completes. States other than the four below do nothing.
                if (readerApp.isInSpeechState()) {
                    if (state == FBViewState.DOWNLOADFAIL) {
                        exitTtsMode(true);
                        // Each call replaces the mediaPlayer field, so stopPlayback() only reaches
                        // the most recently created player.
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        if (mNetworkType == NetworkManager.NetworkType.NONE) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    speakMessage("无网络连接，请检查网络设置");
                                }
                            });
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    speakMessage("网络异常，请稍重试");
                                }
                            });
                            mediaPlayer.start();
                        }
                    } else if (state == FBViewState.OFFSHELF) {
                        exitTtsMode(true);
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                speakMessage("图书已下架");
                            }
                        });
                        mediaPlayer.start();
                    } else if (state == FBViewState.END) {
                        exitTtsMode(true);
                        // The sound is chosen from the serializing flag now, but the spoken text
                        // re-reads the flag when playback ends.
                        boolean isSerializing = readerApp.BookTextView.isSerializingBook();
                        if (isSerializing) {
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        } else {
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_complete);
                        }
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (readerApp.BookTextView.isSerializingBook()) {
                                    speakMessage("未完待续");
                                } else {
                                    speakMessage("全书完");
                                }
                            }
                        });
                        mediaPlayer.start();
                    } else if (state == FBViewState.BUY) {
                        exitTtsMode(true);
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.audio_falied);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When mBookDetail is null, the sound plays but nothing is spoken.
                                // A payType of 1 gives the whole-book purchase prompt; any other
                                // value gives the chapter prompt.
                                if (mBookDetail != null) {
                                    if(mBookDetail.payType==1) {
                                        speakMessage("购买本书可继续朗读");
                                    }else {
                                        speakMessage("购买本章可继续朗读");
                                    }
                                }
                            }
                        });
                        mediaPlayer.start();
                    }
                }
            }
        });
    }

    private void stopPlayback() {
        // The player is stopped only if it exists and is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void speakMessage(String message) {
        IReaderPlayerControl mIReaderPlayerControl = PluginInitializer.getInstance(Abase.getContext()).getIReaderPlayerControl();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppId", MSecurity.getBaiduVoiceAppId(getApplicationContext()));
            jsonObject.put("ApiKey", MSecurity.getBaiduVoiceApiKey(getApplicationContext()));
            jsonObject.put("ApiSecrect", MSecurity.getBaiduVoiceApiSecretKey(getApplicationContext()));
            SharedPreferences preferences = getSharedPreferences("tts_sp", 32768);
            int voice_tyep = preferences.getInt("voice_type", -1);
            // A voice_type above 1 selects speech_model 4. Anything else, including -1 when the
            // key is absent, selects 5.
            if (voice_tyep > 1) {
                jsonObject.put("speech_model", 4);
            } else {
                jsonObject.put("speech_model", 5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IReaderManager iReaderManager = PluginInitializer.getInstance(Abase.getContext()).getIReaderManager();
        // If either plugin object is null, nothing is spoken.
        if (iReaderManager != null && mIReaderPlayerControl != null) {
            // init runs only while the manager is not yet inited, so the JSON built here matters
            // only on the first call.
            if (!iReaderManager.isInited()) {
                iReaderManager.init(getApplicationContext(), jsonObject);
            }
            // Playback is resumed before the new speech is queued.
            mIReaderPlayerControl.resume();
            mIReaderPlayerControl.speak(new SpeechData("233", message, new ArrayList<>()));
        }
    }


    /**
     * 点击书架上的pdf书籍,打开的时候
     */
    public static Intent makeStartIntentForPdf(Context context, BookshelfRecord book, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookType(4);
        startBookIntent.setPath(book.path);
        startBookIntent.setBookId(book.bookId);
        startBookIntent.setBookName(book.bookName);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        startBookIntent.setReadFromBegin(false);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        // setFlags replaces any flags already on the intent; every factory in this class leaves
        // exactly FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 点击本地书籍,打开的时候
     */
    public static Intent makeStartIntentForBookShelfLocal(Context context, BookshelfRecord book, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        // The txt check runs before the epub check. A path matching neither gets book type 2.
        if (isTxtBook(book.path)) {
            startBookIntent.setBookType(3);
        } else if (isEPubBook(book.path)) {
            startBookIntent.setBookType(6);
        } else {
            startBookIntent.setBookType(2);
        }
        startBookIntent.setPath(book.path);
        startBookIntent.setBookId(book.bookId);
        startBookIntent.setBookName(book.bookName);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        startBookIntent.setReadFromBegin(false);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 点击书架上的书籍,打开的时候
     */
    public static Intent makeStartIntentForBookShelf(Context context, BookshelfRecord book, ReadingRecord record, ContextParam.EntryType entryType, long entryId) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(book.bookId);
        // The record must be non-null: its current chapter becomes the start chapter.
        startBookIntent.setChapterId(record.currentChapterId);
        startBookIntent.setChapterName(record.currentChapterName);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(true);
        startBookIntent.setBookName(book.bookName);
        startBookIntent.setBookType(1);
        startBookIntent.setEntryType(entryType);
        startBookIntent.setEntryId(entryId);
        startBookIntent.setContentType(book.fromType);
        startBookIntent.setContextId(book.fromId);
        startBookIntent.mCPBookId = book.cpBookId;
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeStartIntent(Context context, long bookId, long chapterId, String chapterName, boolean readFromBegin, ContextParam param, CP cp, String cpBookId, String cpChapterId, String cpName) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookId);
        startBookIntent.setChapterId(chapterId);
        startBookIntent.setChapterName(chapterName);
        startBookIntent.setReadFromBegin(readFromBegin);
        startBookIntent.setCheckFirstRead(true);

        // Only DANGDANG stores the CP book and chapter ids and uses type 6. Any other cp uses type
        // 1, and those ids are not stored.
        if (cp == CP.DANGDANG) {
            startBookIntent.mCPBookId = cpBookId;
            startBookIntent.setBookType(6);
            startBookIntent.mCpChapterId = cpChapterId;
        } else {
            startBookIntent.setBookType(1);
        }
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setEntryName(param.getEntryName());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
        }

        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeStartIntent(Context context, long bookId, long chapterId, String chapterName, boolean readFromBegin, ContextParam param, CP cp, String cpBookId, String cpName) {
        // This is the same as the full overload, with an empty cpChapterId.
        return makeStartIntent(context, bookId, chapterId, chapterName, readFromBegin, param, cp, cpBookId, "", cpName);
    }

    public static Intent makeIntentForCatalog(Context context, BookContentManager.Chapter chapter, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setChapterId(chapter.getId());
        startBookIntent.setChapterName(chapter.getName());
        startBookIntent.setBookId(chapter.getBookId());
        // Catalog and chapter entries start from the beginning of the chapter and skip the
        // first-read check.
        startBookIntent.setReadFromBegin(true);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(1);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeIntentForChapter(Context context, DangEPubFile ePubFile, ContextParam param) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        // The chapter id comes from the file's indexInBook. No book id is set here.
        startBookIntent.setChapterId(ePubFile.indexInBook);
        startBookIntent.setChapterName(ePubFile.getName());
        startBookIntent.setReadFromBegin(true);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(6);
        if (param != null) {
            startBookIntent.setEntryType(param.getEntryType());
            startBookIntent.setEntryId(param.getEntryId());
            startBookIntent.setContentType(param.getContentType());
            startBookIntent.setContextId(param.getContentId());
            startBookIntent.setEntryName(param.getEntryName());
        }
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    /**
     * 创建小标签打开的intent对象
     */
    public static Intent makeIntentForPosition(Context context, ZLTextPosition position, BookThoughtData bookThoughtData) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookThoughtData.bookId);
        startBookIntent.setChapterId(bookThoughtData.chapterId);
        startBookIntent.setChapterName(bookThoughtData.chapterName);
        // The given position is the start point, so readFromBegin is false.
        startBookIntent.setStartPosition(position);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(1);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent makeIntentForBookmark(Context context, Bookmark bookmark) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookmark.getBookId());
        startBookIntent.setChapterId(bookmark.getMyChapterId());
        startBookIntent.setChapterName(bookmark.getMyChapterName());
        startBookIntent.setStartPosition(bookmark);
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        startBookIntent.setBookType(1);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     *  当当书城内章节
     * @param bookId 书籍id
     * @param cpBookId 当当书籍id
     * @param chapterIndex 当前章节的文件id
     * @param paragraphIndex 当前章节的paragraph索引
     * @param offset 当前章节的paragraph偏移
     * @param filePath 当前章节的文件路径
     */
    public static Intent makeIntentForDangChapterPosition(Context context, long bookId, String cpBookId,
                                                                String chapterIndex, int paragraphIndex, int offset, String filePath) {
        Intent intent = new Intent(context, ReadingActivity.class);
        StartBookIntent startBookIntent = new StartBookIntent();
        startBookIntent.setBookId(bookId);
        // The element index is fixed at 0. For example, paragraphIndex 12 and offset 30 give
        // position (12, 0, 30).
        startBookIntent.setStartPosition(new ZLTextFixedPosition(paragraphIndex, 0, offset));
        startBookIntent.setReadFromBegin(false);
        startBookIntent.setCheckFirstRead(false);
        // chapterIndex is stored as the file id, not as a chapter id.
        startBookIntent.setFileId(chapterIndex);
        startBookIntent.mCPBookId = cpBookId;
        startBookIntent.setPath(filePath);
        startBookIntent.setBookType(6);

        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("open_book_intent", startBookIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * This overload and the one below differ only in the last TxtFile argument: false here, true
     * there.
     */
    protected TxtFile txtFileFromIntent(long bookId, String bookName, String filePath) {
        return new TxtFile(bookId, bookName, filePath, false);
    }

    protected TxtFile txtFileFromIntent(StartBookIntent intent) {
        return new TxtFile(intent.getBookId(), intent.getBookName(), intent.getPath(), true);
    }

    public void resetStartIntentToRecord(BookContentManager.Chapter chapter, ZLTextPosition position) {
        // mStartBookIntent must be non-null. It is changed in place, and readFromBegin is cleared
        // so the given position stays in force.
        mStartBookIntent.setChapterId(chapter.getId());
        mStartBookIntent.setChapterName(chapter.getName());
        mStartBookIntent.setReadFromBegin(false);
        mStartBookIntent.setStartPosition(position);
    }
}
