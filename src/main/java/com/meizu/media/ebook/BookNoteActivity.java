/*
 * Hosts BookNoteFragment in a full-screen container. When the caller asks it to follow the
 * reader's theme, it takes the background and an optional screen brightness from the shared
 * FBReaderApp instance. onCreate reads the book's id, name, path and ContextParam from the
 * launching Intent into public fields and passes the whole extras Bundle to the fragment as its
 * arguments. Leaving through the home button or Back ends with RESULT_OK and a REPAINT extra
 * carrying mNeedRepaint. The ebook service is bound in onCreate and unbound in onDestroy, and page
 * stats start and stop with onStart and onStop.
 */
package com.meizu.media.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.fragment.BookNoteFragment;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatusbarColorUtils;

import flyme.support.v7.app.AppCompatActivity;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BookNoteActivity extends AppCompatActivity {

    public static String ARGUMENT_FOLLOW_NIGHTMODE = "BookNoteActivity.FollowTheme";
    public static String ARGUMENT_CP_BOOK_ID = "cp_book_id";
    public static String ARGUMENT_CP_TYPE = "cp";
    public boolean mFollowNightMode;
    public long mBookId;
    public String mBookName;
    public String mBookPath;
    public boolean mNeedRepaint = false;
    public ContextParam mContextParam;

    private Intent intent;

    private FBReaderApp fbReaderApp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView because window features cannot be
        // added once content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        setContentView(R.layout.activity_ebook);

        intent = getIntent();
        mFollowNightMode = intent.getBooleanExtra(ARGUMENT_FOLLOW_NIGHTMODE, false);
        fbReaderApp = FBReaderApp.Instance();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        if (fbReaderApp != null && mFollowNightMode) {
            ColorProfile colorProfile =  fbReaderApp.getColorProfile();
            // mCDBackgroundColor is used as a drawable resource for the RETRO theme and as a color
            // resource for every other theme.
            if (colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                frameLayout.setBackground(getResources().getDrawable(colorProfile.mCDBackgroundColor));
            } else {
                frameLayout.setBackgroundColor(getResources().getColor(colorProfile.mCDBackgroundColor));
            }
            // 如果设置屏幕亮度，读取设置
            if (fbReaderApp.isChangeReadingBrightness()) {
                SharedPreferences ebookStateSpf = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                int brightness = ebookStateSpf.getInt("screen_brightness", -1);
                // The stored value is on a 0 to 255 scale with -1 meaning unset; only positive
                // values are applied, e.g. 128 becomes 128 × (1/255) ≈ 0.502 window brightness,
                // while 0 or -1 leave the window's brightness unchanged.
                if (brightness > 0) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
                    getWindow().setAttributes(lp);
                }
            }
        }
        mBookId = intent.getLongExtra("open_category_bookid", -1);
        mBookName = intent.getStringExtra("bookname");
        mContextParam = intent.getParcelableExtra("argument_context_param");
        mBookPath = intent.getStringExtra("open_category_bookpath");

        // On recreation the FragmentManager restores the fragment itself, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            showFragment(BookNoteFragment.class, intent.getExtras(), "BookNoteFragment");
        }
        EBookUtils.bindEBookService(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never pops the fragment back stack; it always
        // ends the activity with the result.
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("REPAINT", mNeedRepaint);
        setResult(Activity.RESULT_OK, intent);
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
        if (fbReaderApp != null) {
            // Dark status bar icons are used for every theme except night_theme.
            StatusbarColorUtils.setStatusBarDarkIcon(this, !"night_theme".equals(fbReaderApp.getColorProfileName()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatsUtils.pageStopDownloadActivity();
    }

    private void showFragment(Class<? extends Fragment> cls, Bundle bundle, String tag) {
        try {
            // Whether the container already holds a fragment decides if the replacement goes on
            // the back stack; the first fragment placed in an empty container does not.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            Fragment f = cls.newInstance();
            f.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, f, tag);
            if (fragment != null) {
                ft.addToBackStack(tag);
            }

            ft.commit();

        } catch (java.lang.InstantiationException e) {
            // Reflection failures are only printed, leaving the container without the fragment.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
