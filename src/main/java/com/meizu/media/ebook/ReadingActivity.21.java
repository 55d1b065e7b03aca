package com.meizu.media.ebook;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFAlert;
import com.artifex.mupdfdemo.MuPDFAlert.ButtonPressed;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.meizu.media.ebook.activity.ShareActivity;
import com.meizu.media.ebook.common.enums.FBViewState;
import com.meizu.media.ebook.entity.StartBookIntent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadingActivity extends Activity implements
        ZLApplicationWindow, DangDangBookDownloadManager.OnDangDangBookStateChangedListener,
        ZLTextView.OnViewStateChangedListener {
    private static final String TAG = ReadingActivity.class.getSimpleName();

    @Inject
    NetworkManager networkManager;

    @Inject
    ChineseAllDownloadManager chineseDownloadManager;

    @Inject
    AuthorityManager authorityManager;

    @Inject
    BookShelfManager bookShelfManager;

    private FBReaderApp readerApp;
    private ZLAndroidWidget androidWidget;

    public StartBookIntent mStartBookIntent;
    public ServerApi.BookDetail.Value mBookDetail;
    private volatile Book currentBook;

    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;
    private View overlayView;
    private View floatingView;
    private View panelView;
    private TextView pageIndicator;
    private ImageButton actionButton;
    private RelativeLayout bottomBar2;
    private ViewAnimator menuAnimator;
    private RelativeLayout rootLayout;
    private FrameLayout bookFrame;
    private int screenWidth;
    private int screenHeight;

    private ExecutorService executor;

    private boolean isBookLoaded;
    private boolean smartTouchEnabled = true;
    private String bookFormat;
    private boolean isFirstRead;
    private ObjectAnimator alphaAnimator;

    private com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert> alertTask;
    private AlertDialog alertDialog;
    AsyncTask<Void, Void, String> loadTask;
    private AlertDialog.Builder alertBuilder;
    private boolean alertWaiting = false;
    private boolean controlsVisible;

    private boolean isAutoPurchased = false;
    /**
     * A negative value means no progress is carried over. createUI only uses values of 0 or more.
     */
    public BigDecimal mProgressBeforeReflowChange = new BigDecimal(-1);
    private float mLightThresholdHigh = 20.0f;
    private boolean isFirstLaunch;
    private float lowPassAlpha = 0.25f;

    private int pageCount;
    private int currentPage;
    private SensorEventListener sensorListener;
    int counter = 0;
    private boolean actionHidden = false;

    private void shareBook() {
        String bookTitle = null;
        StringBuffer bookAuthor = new StringBuffer();
        if (mStartBookIntent != null) {
            // Type 2 takes authors and title from the opened book. For paths ending in "rtf" or
            // "RTF" only, the title comes from getBookName instead. Other spellings of the suffix,
            // such as "Rtf", use the parsed title.
            if (mStartBookIntent.getBookType() == 2) {
                if (currentBook != null && currentBook.authors() != null) {
                    for (Author author : currentBook.authors()) {
                        if (author != null) {
                            if (bookAuthor.length() > 0) {
                                bookAuthor.append(",");
                            }
                            bookAuthor.append(author.DisplayName);
                        }
                    }
                }
                if (currentBook != null && currentBook.getTitle() != null) {
                    String path = mStartBookIntent.getPath();
                    if (path.endsWith("rtf") || path.endsWith("RTF")) {
                        bookTitle = getBookName();
                    } else {
                        bookTitle = currentBook.getTitle();
                    }
                }
            }
        }

        // The server details are used only when the book gave no author or title. getBookName is
        // the last fallback for the title.
        if (bookAuthor.length() == 0 && mBookDetail != null && mBookDetail.authors != null) {
            for (ServerApi.BookDetail.Author author : mBookDetail.authors) {
                if (bookAuthor.length() > 0) {
                    bookAuthor.append(",");
                }
                bookAuthor.append(author.name);
            }
        }
        if (bookTitle == null && mBookDetail != null && mBookDetail.name != null) {
            bookTitle = mBookDetail.name;
        }
        if (bookTitle == null) {
            bookTitle = getBookName();
        }
        if (bookTitle != null) {
            Intent bookIntent = new Intent(this, ShareActivity.class);
            bookIntent.putExtra("book_title", bookTitle);
            // An author list equal to "unknown", in any case, is left out of the share.
            if (bookAuthor.length() > 0 && !bookAuthor.toString().equalsIgnoreCase("unknown")) {
                bookIntent.putExtra("book_author", bookAuthor.toString());
            }
            isBookLoaded = true;
            bookIntent.putExtra("book_content", readerApp.getTextView().getCurSelectedText());
            startActivity(bookIntent);
        }
        // The selection is cleared even when no title was found and nothing was shared.
        readerApp.getTextView().clearSelection();
    }

    /**
     * At most one waiter task and one alert dialog exist at a time. Any earlier ones are cancelled
     * before the new task is built.
     */
    public void createAlertWaiter() {
        alertWaiting = true;
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        alertTask = new com.artifex.mupdfdemo.AsyncTask<Void, Void, MuPDFAlert>() {
            @Override
            protected MuPDFAlert doInBackground(Void... params) {
                return waitForAlert(params);
            }

            @Override
            protected void onPostExecute(MuPDFAlert result) {
                showAlert(result);
            }

            protected MuPDFAlert waitForAlert(Void... arg) {
                // If waiting was switched off before the task ran, this returns null and showAlert
                // does nothing.
                return (!alertWaiting ? null : muPdfCore.waitForAlert());
            }

            protected void showAlert(final MuPDFAlert result) {
                // Nothing is shown for an empty result, a closing activity or a cancelled task. In
                // those cases the alert gets no reply from here.
                if (result == null || isFinishing() || isCancelled())
                    return;
                // All three slots start as None, so a button that no group sets still replies
                // None.
                final ButtonPressed buttonPressed[] = new ButtonPressed[3];
                for (int i = 0; i < buttonPressed.length; i++) {
                    buttonPressed[i] = ButtonPressed.None;
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is cleared first, so destroyAlertWaiter and createAlertWaiter
                        // do not cancel a dialog that has already closed.
                        alertDialog = null;
                        if (alertWaiting) {
                            int index = 0;
                            // This maps the dialog button constant to its slot in buttonPressed.
                            // Any other value of which keeps index 0.
                            switch (which) {
                                case AlertDialog.BUTTON1:
                                    index = 0;
                                    break;
                                case AlertDialog.BUTTON2:
                                    index = 1;
                                    break;
                                case AlertDialog.BUTTON3:
                                    index = 2;
                                    break;
                            }
                            result.buttonPressed = buttonPressed[index];
                            muPdfCore.replyToAlert(result);
                            // Each answered alert re-arms the waiter, so the core can raise the
                            // next alert.
                            createAlertWaiter();
                        }
                    }
                };
                alertDialog = alertBuilder.create();
                alertDialog.setTitle(result.title);
                alertDialog.setMessage(result.message);
                switch (result.iconType) {
                    default:
                        break;
                }
                // The missing breaks are deliberate fall-throughs. OkCancel sets Cancel on BUTTON2
                // and then takes the Ok branch for BUTTON1. YesNoCancel sets Cancel on BUTTON3 and
                // then takes the YesNo branch for BUTTON1 and BUTTON2.
                switch (result.buttonGroupType) {
                    case OkCancel:
                        alertDialog.setButton(AlertDialog.BUTTON2, ReadingActivity.this.getString(R.string.cancel), listener);
                        buttonPressed[1] = ButtonPressed.Cancel;
                    case Ok:
                        alertDialog.setButton(AlertDialog.BUTTON1, ReadingActivity.this.getString(R.string.okay), listener);
                        buttonPressed[0] = ButtonPressed.Ok;
                        break;
                    case YesNoCancel:
                        alertDialog.setButton(AlertDialog.BUTTON3, ReadingActivity.this.getString(R.string.cancel), listener);
                        buttonPressed[2] = ButtonPressed.Cancel;
                    case YesNo:
                        alertDialog.setButton(AlertDialog.BUTTON1, ReadingActivity.this.getString(R.string.yes), listener);
                        buttonPressed[0] = ButtonPressed.Yes;
                        alertDialog.setButton(AlertDialog.BUTTON2, ReadingActivity.this.getString(R.string.no), listener);
                        buttonPressed[1] = ButtonPressed.No;
                        break;
                }
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        alertDialog = null;
                        if (alertWaiting) {
                            result.buttonPressed = ButtonPressed.None;
                            muPdfCore.replyToAlert(result);
                            createAlertWaiter();
                        }
                    }

                });
                alertDialog.show();
            }

        };
        // The task runs only on a live executor. Otherwise it is kept in alertTask but never
        // started.
        if (executor != null && !executor.isShutdown()) {
            alertTask.executeOnExecutor(executor);
        }
    }

    /**
     * alertWaiting is cleared before the dialog is cancelled. The cancel listener then sends no
     * reply to the core and does not re-arm the waiter.
     */
    public void destroyAlertWaiter() {
        alertWaiting = false;
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if (alertTask != null) {
            alertTask.cancel(true);
            alertTask = null;
        }
    }

    /**
     * Any exception or OutOfMemoryError returns null. muPdfCore is only reassigned when
     * construction succeeds, and the outline data is cleared only in that case.
     */
    private MuPDFCore openDocument(String filepath) {
        try {
            muPdfCore = new MuPDFCore(this, filepath);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        } catch (OutOfMemoryError e) {
            System.out.println(e);
            return null;
        }
        return muPdfCore;
    }

    public void requestPassword() {
        final Dialog passwordDialog = new Dialog(this);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.request_password_layout);
        // Cancelling the dialog, for example with Back, closes the activity just as the cancel
        // button does.
        passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ReadingActivity.this.finish();
                dialog.dismiss();
            }
        });
        Button cancelReadPdf = (Button) passwordDialog.findViewById(R.id.cancel_read_pdf);
        cancelReadPdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                passwordDialog.dismiss();
                ReadingActivity.this.finish();
            }
        });
        final EditText password = (EditText) passwordDialog.findViewById(R.id.request_password);
        Button okReadPdf = (Button) passwordDialog.findViewById(R.id.ok_to_read_pdf);
        okReadPdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A wrong password opens a fresh dialog, and this one is dismissed. Only a correct
                // password builds the UI.
                if (muPdfCore.authenticatePassword(password.getText().toString())) {
                    createUI();
                } else {
                    requestPassword();
                }
                passwordDialog.dismiss();
            }
        });
        Window dialogWindow = passwordDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);
        passwordDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordDialog.show();
    }

    /**
     * Type 5 marks reflow. The PDF view is replaced by the text widget with bookFrame on top.
     */
    public void createPdfReflowUI() {
        if (mStartBookIntent != null) {
            mStartBookIntent.setBookType(5);
        }
        rootLayout.removeAllViews();
        rootLayout.addView(androidWidget);
        rootLayout.addView(bookFrame);
        setContentView(rootLayout);
        initPopupViews();
        onColorProfileChange(currentColorProfile(), false);
    }

    public void createUI() {
        // Without an open core there is nothing to display, so the UI is left unchanged.
        if (muPdfCore == null) {
            return;
        }
        pdfReaderView = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                // After onRetainNonConfigurationInstance clears the core, page changes no longer
                // update the indicator.
                if (muPdfCore == null) {
                    return;
                }
                // The indicator is 1-based: index 0 of 120 pages shows "1 / 120". currentPage uses
                // the same 1-based numbering.
                pageIndicator.setText(String.format("%d / %d", i + 1, muPdfCore.countPages()));
                pageCount = muPdfCore.countPages();
                currentPage = i + 1;
                super.onMoveToChild(i);

            }

            @Override
            protected void onTapMainDocArea() {
                if (!controlsVisible) {
                    showControls();
                } else {
                    fadeOutMenu();
                }
            }

            @Override
            protected void onDocMotion() {
                fadeOutMenu();
            }

            @Override
            protected void onTouchDown() {
                isFirstLaunch = true;
            }

            @Override
            protected void onTouchUp() {
                isFirstLaunch = false;
            }

            @Override
            protected void onHit(Hit item) {
                MuPDFView pageView = (MuPDFView) pdfReaderView.getDisplayedView();
                if (pageView != null)
                    pageView.deselectAnnotation();
            }
        };

        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        MuPDFPageAdapter adapter = new MuPDFPageAdapter(this, muPdfCore);
        adapter.setRenderCallback(renderStateCallback);
        pdfReaderView.setAdapter(adapter);
        SharedPreferences preferences = getSharedPreferences(
                "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        // A non-negative progress fraction takes precedence over the saved page. For example, 200
        // pages at 0.5 opens zero-based index 100. The result is truncated toward zero.
        if (mProgressBeforeReflowChange.floatValue() >= 0) {
            int pageCurrent = (int) (muPdfCore.countPages() * mProgressBeforeReflowChange.floatValue());
            pdfReaderView.setDisplayedViewIndex(pageCurrent);
        } else {
            // Without a progress fraction, the page saved under "page" + bookFormat is restored,
            // starting at 0 if none was saved.
            pdfReaderView.setDisplayedViewIndex(preferences.getInt("page" + bookFormat, 0));
        }


        // Views added later draw on top: first the document, then the overlay, then bookFrame.
        rootLayout.removeAllViews();
        rootLayout.addView(pdfReaderView);
        rootLayout.addView(overlayView);
        rootLayout.addView(bookFrame);
        setContentView(rootLayout);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The open core is handed over and the field is cleared, so this instance no longer refers
        // to it.
        MuPDFCore mycore = muPdfCore;
        muPdfCore = null;
        return mycore;
    }

    private void setReflowMode(boolean pdfReflow) {
        isAutoPurchased = pdfReflow;
        // Controls are hidden before the layout is swapped.
        hideControls();
        // isAutoPurchased serves as the reflow flag here. showControls also reads it to hide the
        // progress bar.
        if (isAutoPurchased) { // 开启流式模式
            createPdfReflowUI();
            // 存储页码，以便退出流式模式后跳转到流式前的页码
            SharedPreferences.Editor editor = getSharedPreferences(
                    "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
            // currentPage is 1-based, so page 12 is stored as index 11. This is the page shown
            // when reflow is switched off. If no page was ever shown, currentPage is 0 and -1 is
            // stored.
            editor.putInt("page" + bookFormat, currentPage - 1);
            editor.commit();
            mProgressBeforeReflowChange = new BigDecimal(0);//流式模式重置为0
            FBView fbView = readerApp.getTextView();
            if (fbView != null) {
                fbView.setViewState(FBViewState.RESETING);
                ZLViewWidget androidWidget = readerApp.getViewWidget();
                if (androidWidget != null) {
                    androidWidget.reset();
                    androidWidget.repaint();

                    // Only the newest conversion may finish. An earlier one is cancelled first.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return convertPagesToText(params);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            onTextReady(result);
                        }

                        protected String convertPagesToText(Void... arg) {
                            List<String> pageContent = new ArrayList<String>();
                            List<byte[]> pageReflowHtml = new ArrayList<byte[]>();
                            int pageNumber = 0;
                            File dir = new File(Abase.getContentPath());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File txtFile = new File(dir, bookFormat + mStartBookIntent.getBookId() + ".txt");
                            // The converted text is cached per format and book id. An existing
                            // file is reused without checking muPdfCore.
                            if (txtFile.exists()) {//txt已存在
                                return txtFile.getAbsolutePath();
                            } else if (muPdfCore != null) {//txt文件不存在
                                pageNumber = muPdfCore.countPages();
                                for (int i = 0; i < pageNumber; i++) {
                                    // Cancellation is checked once per page. A cancelled task
                                    // writes no file.
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    byte[] text = muPdfCore.html(i);
                                    pageReflowHtml.add(text);
                                }
                            }
                            if (!pageReflowHtml.isEmpty()) {
                                for (byte[] textHtml : pageReflowHtml) {
                                    XmlPullParser parser = Xml.newPullParser();
                                    try {
                                        // The page bytes are decoded with the platform default
                                        // charset.
                                        parser.setInput(new StringReader(new String(textHtml)));
                                        int eventType = parser.getEventType();
                                        StringBuffer buffer = new StringBuffer();
                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                            switch (eventType) {
                                                case XmlPullParser.START_DOCUMENT://文档开始
                                                    break;
                                                // Each <p> starts a new paragraph buffer. Text
                                                // chunks are joined with spaces, and each paragraph
                                                // ends with a newline. Text outside any <p> is only
                                                // written if a later </p> closes it.
                                                case XmlPullParser.START_TAG://开始标签
                                                    if ("p".equals(parser.getName())) {
                                                        buffer = new StringBuffer();
                                                    }
                                                    break;
                                                case XmlPullParser.END_TAG://结束标签
                                                    if ("p".equals(parser.getName())) {
                                                        pageContent.add(buffer.toString() + "\n");
                                                    }
                                                    break;
                                                case XmlPullParser.TEXT://文本
                                                    String text = parser.getText();
                                                    buffer.append(text);
                                                    buffer.append(" ");
                                                    break;
                                            }
                                            eventType = parser.next();
                                        }
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!pageContent.isEmpty()) {
                                // This guard keeps the division below from dividing by zero when
                                // no page count was taken.
                                if (pageNumber == 0) {
                                    return null;
                                }
                                // Integer division makes this a per-page paragraph average. For
                                // example, 30 paragraphs over 10 pages gives 3 and is rejected,
                                // while 60 over 10 gives 6 and is converted. At least 6 paragraphs
                                // per page on average are needed.
                                int avarage = pageContent.size() / pageNumber;
                                if (avarage <= 5) {//如果平均每页不超过5个段落，则认为该pdf没有文字，不转码
                                    return null;
                                }
                                // A failed create or write is only logged. The file is still
                                // returned below if it exists, even if only partly written.
                                try {
                                    txtFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileOutputStream fos = null;
                                try {
                                    fos = new FileOutputStream(txtFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (fos != null) {
                                    for (String line : pageContent) {
                                        try {
                                            // Lines are encoded with the platform default charset.
                                            fos.write(line.getBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (txtFile.exists()) {
                                return txtFile.getAbsolutePath();
                            }
                            return null;
                        }

                        protected void onTextReady(String result) {
                            // A task replaced by a newer one stops here, so it neither opens a
                            // file nor clears loadTask.
                            if (isCancelled()) {
                                return;
                            }
                            if (result != null) {
                                openTxtFile(result);
                            } else {
                                showReflowFailedNotice();
                            }
                            loadTask = null;
                        }
                    };
                    // The conversion starts only on a live executor.
                    if (executor != null && !executor.isShutdown())
                        loadTask.executeOnExecutor(executor);
                }
            }
        } else { // 关闭流式模式
            switchToTextMode();
        }
    }

    private void switchToTextMode() {
        // Progress is reset to 0. Type 4 reloads the document as a PDF.
        mProgressBeforeReflowChange = new BigDecimal(0);//退出流式模式重置为0
        applyAutoRotation();
        mStartBookIntent.setBookType(4);
        loadDocument();
    }

    private void showControls() {
        // Controls only show for types 4 and 5. Type 4 also needs the PDF view to exist, and
        // nothing happens if they are already visible.
        if (mStartBookIntent != null
                && (mStartBookIntent.getBookType() == 4 || mStartBookIntent.getBookType() == 5)
                && (mStartBookIntent.getBookType() != 4 || pdfReaderView != null) && !controlsVisible) {
            if (smartTouchEnabled) {
                forceHideSmartTouch(false);
            }
            controlsVisible = true;
            if (pdfReaderView != null) {
                updatePageNumber(pdfReaderView.getDisplayedViewIndex());
            }

            AlphaAnimation tabLoadAnimation = new AlphaAnimation(0f, 1.0f);
            tabLoadAnimation.setDuration(200);
            tabLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuAnimator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            menuAnimator.startAnimation(tabLoadAnimation);

            // In reflow only the menu fades in. Otherwise the bottom bar also fades in over 304
            // ms, and the page indicator is made visible when that fade ends.
            if (isAutoPurchased) {//流式模式隐藏进度条
                bottomBar2.setVisibility(View.INVISIBLE);
            } else {
                bottomBar2.setVisibility(View.VISIBLE);
                AlphaAnimation taskLoadAnimation = new AlphaAnimation(0f, 1.0f);
                taskLoadAnimation.setDuration(304);
                taskLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBar2.setVisibility(View.VISIBLE);
                        pageIndicator.setVisibility(View.VISIBLE);
                    }
                });
                bottomBar2.startAnimation(taskLoadAnimation);
            }
            if (actionHidden) {
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hiding is immediate, without an animation.
     */
    private void hideControls() {
        if (controlsVisible) {
            if (smartTouchEnabled) {
                forceHideSmartTouch(true);
            }
            controlsVisible = false;
            menuAnimator.setVisibility(View.INVISIBLE);
            bottomBar2.setVisibility(View.INVISIBLE);
        }
    }

}
