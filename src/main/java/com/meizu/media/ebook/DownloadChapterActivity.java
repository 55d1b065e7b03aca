/*
 * Hosts one of two screens in a single container, chosen by the launching intent's action: the
 * download screen for ACTION_DOWNLOAD, and the book-note screen for any other action. onCreate
 * styles the window from the current FBReaderApp color profile and saved brightness. It copies the
 * book id, name and context param extras into public fields, and binds the ebook service, which
 * onDestroy unbinds. Home always finishes through finishWithRepaintResult, and back does so only
 * for ACTION_BOOK_NOTE, handing mNeedRepaint to the caller. onStart and onStop report page start
 * and stop to StatsUtils.
 */
package com.meizu.media.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import flyme.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.fragment.BookNoteFragment;
import com.meizu.media.ebook.fragment.DownloadFragment;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatusbarColorUtils;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DownloadChapterActivity extends AppCompatActivity{

    /**
     * Only ACTION_DOWNLOAD is compared in onCreate, so an intent with any other action, or none,
     * opens the book-note screen.
     */
    public static final String ACTION_DOWNLOAD = "com.meizu.media.ebook.download";
    public static final String ACTION_BOOK_NOTE = "com.meizu.media.ebook.booknote";

    public long mBookId;
    public String mBookName;
    public String mBookPath;
    public ContextParam mContextParam;
    /**
     * Sent back to the caller as the REPAINT extra by finishWithRepaintResult; this class only
     * initializes it to false.
     */
    public boolean mNeedRepaint = false;
    private FBReaderApp readerApp;
    private String action;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_download_chapter);
        readerApp = (FBReaderApp) FBReaderApp.Instance();
        FrameLayout fArena = (FrameLayout) findViewById(R.id.arena_container);
        // With no reader instance, the container background and brightness are left at their
        // defaults.
        if (readerApp != null) {
            fArena.setBackgroundColor(getResources().getColor(readerApp.getColorProfile().mCDBackgroundColor));
            if(!readerApp.isUseSystemBrightNess()) {
                int brightness = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).getInt("screen_brightness", -1);
                // The stored value is on a 1..255 scale and is mapped to the 0..1 window range,
                // e.g. 128 becomes about 0.502; the default -1 and 0 leave the brightness
                // unchanged.
                if (brightness > 0) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
                    getWindow().setAttributes(lp);
                }
            }
        }
        mBookId = getIntent().getLongExtra("open_category_bookid", -1L);
        mBookName = getIntent().getStringExtra("bookname");
        mContextParam = (ContextParam) getIntent().getParcelableExtra("argument_context_param");
        // Kept so that onBackPressed can decide how to finish.
        action = getIntent().getAction();

        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on first creation to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            if(TextUtils.equals(getIntent().getAction(), ACTION_DOWNLOAD)) {
                showFragment(DownloadFragment.class, null, "DownloadFragment");
            }else{
                // The book path is read only on the book-note branch, so mBookPath stays null for
                // downloads.
                mBookPath = getIntent().getStringExtra("open_category_bookpath");
                showFragment(BookNoteFragment.class, null, "BookNoteFragment");
            }

        }

        // Paired with unbindEBookService in onDestroy.
        EBookUtils.bindEBookService(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes with a result whatever the action; break then falls through to the
                // super call for the return value.
                finishWithRepaintResult();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only the book-note screen returns a result; the download screen keeps default back
        // handling.
        if(TextUtils.equals(action, ACTION_BOOK_NOTE)) {
            finishWithRepaintResult();
            return;
        }
        super.onBackPressed();
    }

    private void finishWithRepaintResult() {
        Intent data = new Intent();
        data.putExtra("REPAINT", mNeedRepaint);
        // RESULT_OK is sent even when nothing changed; the REPAINT flag tells the caller whether
        // to redraw.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EBookUtils.unbindEBookService(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsUtils.pageStartDownloadActivity();
        if(readerApp != null) {
            // Dark status bar icons are used unless the profile is named night_theme.
            StatusbarColorUtils.setStatusBarDarkIcon(this,!"night_theme".equals(readerApp.getColorProfileName()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatsUtils.pageStopDownloadActivity();
    }

    /**
     * The fragment is created through its no-argument constructor and replaces the container's
     * content. It is pushed on the back stack only when something was already shown, so the first
     * fragment is not pushed and back leaves the activity instead of showing an empty container.
     * Instantiation failures are only printed, leaving the container empty.
     */
    private void showFragment(Class<? extends Fragment> clazz, Bundle arg, String tag) {
        try {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.arena_container);
            Fragment newFragment = clazz.newInstance();
            newFragment.setArguments(arg);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.arena_container, newFragment, tag);
            if (current != null) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
