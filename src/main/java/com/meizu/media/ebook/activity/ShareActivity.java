/*
 * Renders the title, author and content passed in the launch extras as a picture in an
 * EBShareView, with Share and Save buttons. onCreate fills the view and pushes its scroller below
 * the action and status bars. When the reader has changed the reading brightness, onCreate also
 * applies the stored brightness to this window. onClick guards both buttons with a clickInProgress
 * flag, either saving a PNG named from the title and a timestamp into the public pictures folder
 * or handing off to the view's share, and onResume clears the flag.
 */
package com.meizu.media.ebook.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBShareView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Share picture of book content.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String ARGUMENT_BOOK_TITLE = "book_title";
    public static final String ARGUMENT_BOOK_AUTHOR = "book_author";
    public static final String ARGUMENT_BOOK_CONTENT = "book_content";
    private String bookTitle;
    private String bookAuthor;
    private String bookContent;
    public EBShareView mShareView;
    /**
     * The public pictures directory is resolved once, when the class loads, and every saved image
     * is written there.
     */
    public static final String mPicturePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        setContentView(R.layout.share_fragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookTitle = bundle.getString(ARGUMENT_BOOK_TITLE);
            bookAuthor = bundle.getString(ARGUMENT_BOOK_AUTHOR);
            bookContent = bundle.getString(ARGUMENT_BOOK_CONTENT);
        }

        mShareView = (EBShareView) findViewById(R.id.share_view);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) findViewById(R.id.share_scroller).getLayoutParams();
        // The top margin is the action bar height plus the status bar height, so the scrolling
        // picture starts below both bars.
        layoutParams.topMargin = EBookUtils.getActionBarHeight() +
                EBookUtils.getStatusHeight(getApplicationContext());

        // Any of the three values is null if its extra was absent or if the intent had no extras.
        mShareView.setData(bookTitle, bookAuthor, bookContent);

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        FBReaderApp fbreader = FBReaderApp.Instance();
        // Brightness is copied only when the reader changed it; a stored 0, or the default -1,
        // leaves the system brightness in place. Example: 128 becomes 128 × (1/255), about 0.50.
        if (fbreader != null && fbreader.isChangeReadingBrightness()) {
            SharedPreferences sharedPreference = getSharedPreferences(
                    "com.meizu.media.ebook.ebook_state_preference", MODE_PRIVATE);
            int screenBrightness = sharedPreference.getInt(
                    "screen_brightness", -1);
            if (screenBrightness > 0) {
                final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                windowParams.screenBrightness = (Float.valueOf(screenBrightness) * (1f / 255f));
                getWindow().setAttributes(windowParams);
            }
        }
    }

    /**
     * Called from onCreateOptionsMenu, so the title, the up arrow and the white background are set
     * when the menu is built; a null action bar is ignored.
     */
    private void setupActionBar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(R.string.share_pic);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupActionBar(getSupportActionBar());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The up arrow finishes the screen, and any other item goes to the default handling.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Further clicks are dropped until this flag is cleared. Save clears it straight away, while
     * Share leaves it set until onResume, so a second tap cannot start another share in between.
     */
    boolean clickInProgress = false;
    @Override
    public void onClick(View v) {
        if (clickInProgress) {
            return;
        }
        clickInProgress = true;
        switch (v.getId()) {
            case R.id.save:
                if (mShareView != null) {
                    StatsUtils.clickSave();
                    // save the share image
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date();
                    String timeStamp = sdf.format(date);
                    // yyyyMMddHHmmss gives a 14-digit stamp at one-second resolution; a null title
                    // is concatenated as the text "null".
                    String filename = bookTitle + '_' + timeStamp + ".png";
                    mShareView.saveToFile(mPicturePath, filename, true);
                    clickInProgress = false;
                }
                break;
            case R.id.share:
                if (mShareView != null) {
                    StatsUtils.clickShare();
                    mShareView.share();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs the action of the new intent; the extras are not read again, so the picture
        // keeps the content from onCreate.
        LogUtils.d(intent.getAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example after the share flow, enables both buttons again.
        clickInProgress = false;
    }
}
