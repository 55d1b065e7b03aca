package com.meizu.media.ebook;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.dangdang.formate.epub.DangEPubFile;
import com.meizu.media.ebook.data.BookFile;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.fragment.BottomBuyDialogActivity;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.util.EBookStatus;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.fbreader.library.MZBook;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class ReadingActivity extends Activity implements
        DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow,
        ZLTextView.OnViewStateChangedListener {
    private static final int REQUEST_CODE_SHOW_SETTING_DIALOG = 999;

    private FBReaderApp readerApp;
    private Context context;

    AsyncTask<Void, Void, String> loadTask;

    private SafeHandler handler;
    private boolean buyInProgress;

    private boolean enabled = true;

    private ContextParam contextParam;

    private boolean actionHidden = false;

    private boolean fromExternalFile;

    @Inject
    NetworkManager networkManager;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    PurchaseManager purchaseManager;

    @Inject
    AuthorityManager authorityManager;

    private BookContentManager.Chapter currentChapter;

    // 书籍的详细信息
    public ServerApi.BookDetail.Value mBookDetail;
    private int bookCoinCount;

    boolean inTtsMode;

    // 想法的公开/私密状态：0 公开，1 私密
    int lastState = 0;

    public StartBookIntent mStartBookIntent;

    private AlertDialog mAlertDialog;

    private MuPDFReaderView pdfReaderView;

    private boolean stateFlag;

    private int stateValue;

    private int savedIndex = -1;

    /**
     * -1 means no paragraph has been chosen for a paragraph note.
     */
    private int currentParagraph = -1;

    // 图书是否已经加入到书架
    public boolean isCurrentBookAddToBookShelf() {
        if (mStartBookIntent != null) {
            BookshelfRecord record;
            switch (mStartBookIntent.getBookType()) {
                case 1:
                    record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(),
                            authorityManager.getUid());
                    break;
                case 6:
                    if (TextUtils.isEmpty(mStartBookIntent.mCPBookId)) {
                        record = BookshelfRecord.loadLocalOnShelfBookByPath(mStartBookIntent.getPath());
                    } else {
                        record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(),
                                authorityManager.getUid());
                    }
                    break;
                default:
                    record = BookshelfRecord.loadLocalOnShelfBookByPath(mStartBookIntent.getPath());
                    break;
            }

            return record != null;
        }
        return true;
    }

    /**
     * Builds the note dialog. ispage notes on the whole current page, isGeshi on currentParagraph,
     * and otherwise on the current selection. startX and endX reach the Dang paragraph text and
     * addHighlightOrNote.
     */
    public void showEditNoteDialog(final boolean ispage, final boolean isGeshi,  final int startX, final int endX) {
        final FBView fbView = readerApp.getTextView();
        if (fbView == null) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        // The default visibility is public (0) for MZ books or online epub, and private (1) for
        // everything else.
        if(isMzBook() || readerApp.BookTextView.isReadOnlineEpub()) {
            lastState = 0;
        } else {
            lastState = 1;
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.editnote_dialog);
        final EditText edittext = (EditText) dialog.findViewById(R.id.edit_note_edit_text);
        final ImageButton ok = (ImageButton) dialog.findViewById(R.id.save_note_button);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, int id, KeyEvent keyEvent) {
                // Back is always consumed. Non-empty text asks before discarding, and otherwise
                // the selection is cleared and the dialog closed.
                if (id == KeyEvent.KEYCODE_BACK) {
                    if (ActivityManager.isUserAMonkey()) {
                        fbView.clearSelection();
                        dialogInterface.dismiss();
                    }
                    if (edittext.getEditableText().length() > 0) {
                        EBookUtils.showDoubleButtonAlertDialog((Activity) context, new Runnable() {
                            @Override
                            public void run() {
                                fbView.clearSelection();
                                dialogInterface.dismiss();
                            }
                        }, null, getResources().getString(R.string.sure_to_exit_edit_note), null,
                                R.string.give_up, R.string.cancel, currentColorProfile(), false);
                    } else {
                        fbView.clearSelection();
                        dialogInterface.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel_edit_note_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty here, so cancel closes without asking to
                // discard.
                if (edittext.getEditableText().toString().trim().length() > 0) {
                    EBookUtils.showDoubleButtonAlertDialog((Activity) context, new Runnable() {
                        @Override
                        public void run() {
                            fbView.clearSelection();
                            dialog.dismiss();
                        }
                    }, null, getResources().getString(R.string.sure_to_exit_edit_note), null,
                            R.string.give_up, R.string.cancel, currentColorProfile(), false);
                } else {
                    fbView.clearSelection();
                    dialog.dismiss();
                }
            }
        });
        TextView OriginalContent = (TextView) dialog.findViewById(R.id.edit_note_original_text);
        final ImageButton privateButton = (ImageButton) dialog.findViewById(R.id.edit_note_private_button);
        final TextView privateInfo = (TextView) dialog.findViewById(R.id.edit_note_private_tips);

        // Only MZ books and online Dang epubs can switch a note between public and private. For
        // other books the button is disabled and a local-book tip is shown.
        if(isMzBook() || (isReadingDangEpubBook() && readerApp.BookTextView.isReadOnlineEpub())) {
            privateButton.setEnabled(true);
            privateInfo.setText(R.string.set_public_note);
            privateButton.setImageResource(R.drawable.set_public_note);
            privateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastState == 0) {
                        privateInfo.setText(R.string.set_private_note);
                        privateButton.setImageResource(R.drawable.set_private_note);
                        lastState = 1;
                    } else {
                        privateInfo.setText(R.string.set_public_note);
                        privateButton.setImageResource(R.drawable.set_public_note);
                        lastState = 0;
                    }
                }
            });
        }
        else {
            privateInfo.setText(R.string.set_local_book_note);
            privateButton.setImageResource(R.drawable.ic_lock_unable);
            privateButton.setEnabled(false);
        }
        final TextView countview = (TextView) dialog.findViewById(R.id.edit_note_text_count_view);

        if (ispage) {
            String allText;
            if (!isReadingDangEpubBook()) {
                // For non-Dang books the text runs from the start of the paragraph holding the
                // page's first word to the page end. If the paragraph has no left position, it
                // starts at a fixed position in that paragraph instead.
                ZLTextWordCursor selectedFist = fbView.myCurrentPage.StartCursor;
                ZLTextPosition leftP = fbView.getLeftPositionOfParagraph(selectedFist.getParagraphIndex());
                ZLTextPosition rightP = fbView.myCurrentPage.EndCursor;
                if (leftP != null) {
                    allText = fbView.getText(new ZLTextFixedPosition(selectedFist.getParagraphIndex(),
                            leftP.getElementIndex(), leftP.getCharIndex()), rightP);
                } else {
                    allText = fbView.getText(new ZLTextFixedPosition(selectedFist.getParagraphIndex(), 2, 0), rightP);
                }
            } else {
                // Dang epub pages are selected whole without showing it, then read back as the
                // current selection.
                readerApp.BookTextView.selectWholePageSliently();
                allText = readerApp.BookTextView.getCurSelectedText();
            }
            // A page with no text, or only whitespace, shows a one-button notice and returns
            // before the note dialog is shown.
            if (TextUtils.isEmpty(allText) || (!TextUtils.isEmpty(allText) && TextUtils.getTrimmedLength(allText) == 0)) {
                AlertDialog dialogOneButton;
                dialogOneButton = new AlertDialog.Builder(this).setMessage(R.string
                        .no_thought_on_this_page).setPositiveButton(R.string.ok, null).show();
                return;
            } else {
                // A single leading newline is dropped from the displayed original text.
                if (!TextUtils.isEmpty(allText) && allText.startsWith("\n")) {
                    OriginalContent.setText(allText.substring(1));
                } else {
                    OriginalContent.setText(allText);
                }
            }
        } else {
            if (isGeshi) {
                if (isReadingDangEpubBook()) {
                    OriginalContent.setText(fbView.getParagraphText(currentParagraph, startX, endX));
                } else {
                    // With no chosen paragraph (-1) the original-text view is left unset.
                    if(currentParagraph != -1) {
                        OriginalContent.setText(fbView.getParagraphText(currentParagraph, 0, 0));
                    }
                }
            } else {
                String txt = fbView.getCurSelectedText();
                OriginalContent.setText(txt);
            }
        }

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatsUtils.clickPostilSaveFirst();
                String note = edittext.getEditableText().toString();
                note = note.trim();
                // A note that is empty after trimming saves nothing. The selection is still
                // cleared and the dialog closed. A saved note also puts the book on the shelf if
                // it is not there yet.
                if (note.isEmpty() || note.length() <= 0) {
                } else {
                    readerApp.addHighlightOrNote(note, lastState, ispage, isGeshi, currentParagraph, startX, endX);
                    if (!isBookOnShelf()) {
                        //只有在书架中没有这本书的时候，才添加到书架中
                        addToBookShelf();
                    }
                }
                fbView.clearSelection();
                dialog.dismiss();
            }

        });
        edittext.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // This sees the text before the edit. afterTextChanged runs later and sets the
                // final enabled state.
                if (s.length() > 0) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Editable edt = edittext.getText();
                int len = edt.length();
                // Truncates to readerApp.mThoughtLength and moves the cursor to the end. setText
                // re-enters this watcher, but the second pass sees exactly the limit and stops, so
                // this does not recurse further.
                if (len > readerApp.mThoughtLength) {
                    String str = edt.toString();
                    str = str.substring(0, readerApp.mThoughtLength);
                    edittext.setText(str);
                    edt = edittext.getText();
                    int newLen = edt.length();
                    edittext.setSelection(newLen);
                }

            }

            public void afterTextChanged(Editable e) {
                if (e.toString().trim().length() > 0) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
                // The counter appears only when 100 or fewer characters remain. It is gray above
                // 10 remaining and highlighted at 10 or fewer. For example, 100 left shows "100"
                // in gray, 101 left hides the counter, and 7 left shows "7" highlighted.
                if ((readerApp.mThoughtLength - e.toString().length()) <= 100) {
                    countview.setText(String.valueOf(readerApp.mThoughtLength - e.toString().length()));
                    if ((readerApp.mThoughtLength - e.toString().length()) > 10) {
                        countview.setTextColor(getResources().getColor(R.color.text_color_black_40));
                    } else {
                        countview.setTextColor(getResources().getColor(R.color.book_note_text_count_high_light_color));
                    }
                    countview.setVisibility(View.VISIBLE);
                } else {
                    countview.setVisibility(View.INVISIBLE);
                }
            }

        });
        // A new edit text starts empty, so OK starts disabled.
        if (edittext.getEditableText().length() > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }

        // The dialog is full screen width and content height, with the keyboard shown when it
        // opens.
        dialog.getWindow().setLayout(getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The dialog is shown 300 ms later through the handler. The statistics below run right
        // away, before it appears. An empty page returns earlier, so nothing is recorded in that
        // case.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 300);

        //统计代码开始
        int thoughtType;
        // thoughtType is 1 for a page note and 0 for a selection or paragraph note.
        if (ispage) {
            thoughtType = 1;
        } else {
            thoughtType = 0;
        }
        if (authorityManager != null && mStartBookIntent != null && readerApp != null) {
            String chapterId;
            // The chapter id comes from the MZ chapter for type 1, the Dang file id (null if no
            // file) for Dang epubs, and the local chapter id otherwise. The last argument is
            // whether a CP book id is set.
            if (readerApp.getStartIntentBookType() == 1) {
                chapterId = String.valueOf(readerApp.getCurrentMZChapterId());
            } else {
                if (readerApp.BookTextView != null && readerApp.BookTextView.isReadingDangEpubBook()) {
                    DangEPubFile curFile = readerApp.BookTextView.getCurrentDangFile();
                    if (curFile == null) {
                        chapterId = null;
                    } else {
                        chapterId = curFile.fileId;
                    }
                } else {
                    chapterId = String.valueOf(readerApp.getCurrentLocalChapterId());
                }
            }

            StatsUtils.startWriteThought(authorityManager.getUid(), mStartBookIntent.getBookId(),
                    chapterId, thoughtType, !TextUtils.isEmpty(mStartBookIntent.mCPBookId));
        }
        //统计代码结束
    }

    /**
     * Falls back to refreshUISafely whenever refreshReadingUIOnlyIdle returns false.
     */
    Runnable refreshUITask = new Runnable() {
        public void run() {
            if(!readerApp.refreshReadingUIOnlyIdle()) {
                refreshUISafely();
            }
        }
    };

    /**
     * Requires mStartBookIntent to be set. Type 1 is checked by id and user, and all other types
     * by local path.
     */
    private boolean isBookOnShelf() {
        BookshelfRecord record;
        if(this.mStartBookIntent.getBookType() == 1) {
            record = BookshelfRecord.loadUserMZBook(mStartBookIntent.getBookId(), authorityManager.getUid());
        }
        else {
            record = BookshelfRecord.loadLocalBookByPath(mStartBookIntent.getPath());
        }
        return record != null;
    }

    /**
     * Local file types (2 to 5, and 6 without a CP book id) are added from their path. All other
     * types are saved by book id. actionHidden makes the add happen at most once per activity,
     * while the steps after it run on every call.
     */
    public void addToBookShelf() {
        if(readerApp == null || readerApp.mBookReadingManager == null) {
            return;
        }
        if (mStartBookIntent == null) {
            LogUtils.e("mStartBookIntent is null, break addToBookShelf");
            return;
        }
        int startBookType = mStartBookIntent.getBookType();
        if(startBookType == 2
                || startBookType == 3
                || startBookType == 4
                || startBookType == 5
                || (startBookType == 6 && TextUtils.isEmpty(mStartBookIntent.mCPBookId))) {
            // A missing path or a missing file adds nothing and leaves progress unsaved.
            if (TextUtils.isEmpty(mStartBookIntent.getPath())) {
                return;
            }

            File file = new File(mStartBookIntent.getPath());
            if(!file.exists()) {
                return;
            }
            // The format is the lowercased text after the last dot, for example "Tale.EPUB" gives
            // "epub". A name with no dot uses the whole name.
            String format = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
            BookFile bookFile = new BookFile(file.getName(), file.getPath(), format, file.length(), false);
            if (!actionHidden) {
                actionHidden = true;
                readerApp.mBookReadingManager.addLocalBookFromFileManager(this, bookFile,
                        readerApp.getModelBookId());
            }
            saveReadingProgress();

            fromExternalFile = false;

            return;
        }
        if (!actionHidden) {
            actionHidden = true;
            readerApp.mBookReadingManager.saveToBookshelf(mStartBookIntent.getBookId(), contextParam, false);
        }
        readerApp.mBookReadingManager.finishAddShelfTask(this);
    }

    /**
     * 网络不能用的时候
     */
    private void showNetworkUnavailableDialog() {
        EBookUtils.showDoubleButtonAlertDialog(this, new Runnable() {
            @Override
            public void run() {
                startSetting();
            }
        }, null, getString(R.string.network_not_available_tip), null,
                R.string.setup_network_connect, R.string.cancel, currentColorProfile(), false);
    }

    public void startSetting() {
        Intent wirelessSettingIntent = new Intent();
        // Opens the system Settings main screen by explicit component. The tapping-on-button flag
        // is then cleared so the page responds again.
        wirelessSettingIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        wirelessSettingIntent.setAction(Intent.ACTION_VIEW);
        this.startActivity(wirelessSettingIntent);
        if (readerApp != null) {
            FBView fbView = readerApp.getTextView();
            if (fbView != null) {
                fbView.setTappingOnButton(false);
            }
        }
    }

    /**
     * The result comes back under REQUEST_CODE_SHOW_SETTING_DIALOG. "reconfirm" carries
     * showDialog.
     */
    private void startBuyActivity(long bookId, boolean showDialog) {
        Intent intent = new Intent(this, BottomBuyDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("book_title", mStartBookIntent.getBookName());
        bundle.putLong("book_id", bookId);
        bundle.putBoolean("reconfirm", showDialog);
        intent.putExtra("data_bundle", bundle);
        startActivityForResult(intent, REQUEST_CODE_SHOW_SETTING_DIALOG);
    }

    /**
     * Records a cancelled single-chapter order, but only for MZ books not sold as a whole (payType
     * other than 1) and only when a chapter is being bought.
     */
    public void cancelBuyAction() {
        if (readerApp.Model != null && readerApp.Model.Book instanceof MZBook) {
            ServerApi.BookDetail.Value bookDetail = readerApp.getBookDetail();
            if (bookDetail != null && bookDetail.payType != 1) {
                BookContentManager.Chapter buyingChapter = ((MZBook) readerApp.Model.Book).getReader().getBuyingChapter();
                if (buyingChapter != null) {
                    StatsUtils.purchaseOrderCreateAndCancel(
                            EBookStatus.getPayTypeFromPurchaseType(PurchaseType.SINGLE_CHAPTER),
                            mStartBookIntent.getBookId(), buyingChapter.getPrice(), buyingChapter.getId(),
                            getChapterPrice(buyingChapter), false, 1, bookCoinCount > 0);
                }
            }
        }
    }

    /**
     * processBuyEvent blocks reentry while a buy is being handled. Each early exit below resets it
     * and clears the tapping-on-button flag.
     */
    public void showBuyDialog(final boolean reconfirm) {
        final FBView fbView = readerApp.getTextView();
        if (fbView == null) return;
        if (isProcessBuyEvent()) {
            fbView.setTappingOnButton(false);
            return;
        }
        setProcessBuyEvent(true);
        dismissMenu();
        // A book with status 0 that the user has not paid for is treated as withdrawn, and nothing
        // is bought.
        if (mBookDetail != null && mBookDetail.status == 0 && !readerApp.mBookReadingManager.isBookPaid(mBookDetail.id)) {
            onBookWithdrawn();
            setProcessBuyEvent(false);
            return;
        }
        if (isNetworkAvailable()) {
            if (!buyInProgress) {
                requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        buyInProgress = true;
                        final ServerApi.BookDetail.Value bookDetail =
                                readerApp.mBookReadingManager.getBookDetail(mStartBookIntent.getBookId());
                        if (bookDetail != null) {
                            // payType 1 buys the whole book through the buy activity. payType 0
                            // buys the chapter the reader is stuck on.
                            if (bookDetail.payType == 1) {
                                final OrderRecordRepository instance =
                                        OrderRecordRepository.getInstance();
                                instance.loadRecord(bookDetail.id, authorityManager.getUid(),
                                        new BookOrderSource.GetRecordCallback() {
                                    @Override
                                    public void onRecordLoaded(BookOrderRecord record) {
                                        // An existing record that is already purchased opens
                                        // nothing.
                                        if (!record.isPurchased()) {
                                            startBuyActivity(record.bookId, reconfirm);
                                        }
                                    }

                                    @Override
                                    public void onDataNotAvailable() {
                                        // With no stored record the buy activity is always opened.
                                        // A free book also gets a purchased record with an empty
                                        // chapter list stored.
                                        startBuyActivity(bookDetail.id, reconfirm);
                                        if(readerApp.mBookReadingManager.isBookFree(bookDetail.id)) {
                                            final BookOrderRecord record = new BookOrderRecord(
                                                    bookDetail.id, authorityManager.getUid(),
                                                    true, new ArrayList());
                                            instance.saveRecord(record);
                                        }
                                    }
                                });
                            } else if (bookDetail.payType == 0 && readerApp.Model != null
                                    && readerApp.Model.Book != null) {
                            final Book book = readerApp.Model.Book;
                            if (book != null && book instanceof MZBook) {
                                BookContentManager.Chapter buyingChapter = ((MZBook) book).getReader().getBuyingChapter();
                                if (buyingChapter != null) {
                                    currentChapter = buyingChapter;
                                    purchaseManager.buy(PurchaseParams.buySingleChapter(bookDetail.id, buyingChapter.getId(), purchaseListener, ReadingActivity.this, false, buyingChapter.getPrice(), getChapterPrice(buyingChapter), contextParam));
                                    // The loading indicator appears only if the purchase takes
                                    // longer than 500 ms.
                                    handler.postDelayed(showLoadingTask, 500);
                                }
                            }
                        }
                    } else {
                        // No book detail means a load failure is shown and the buy flag released.
                        showLoadFailure();
                        setProcessBuyEvent(false);
                    }
                    fbView.setTappingOnButton(false);
                }
            });
        } else {
            // A buy is already running, so this request is dropped.
            setProcessBuyEvent(false);
            fbView.setTappingOnButton(false);
        }
    } else {
        fbView.setTappingOnButton(false);
        showNetworkUnavailableDialog();
        setProcessBuyEvent(false);
    }

}

}
