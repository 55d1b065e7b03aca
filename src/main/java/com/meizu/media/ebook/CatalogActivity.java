/*
 * An activity that shows a NewBookMarkFragment inside a one-page ViewPager and themes itself from
 * the reader's current color profile. onCreate injects dependencies and binds views. It then reads
 * the book and position extras from the launching intent, or from the copy saved in
 * onSaveInstanceState, restores the last page from shared preferences and applies colors. onStop
 * writes the page index back. The back button and the back key both finish with RESULT_OK and
 * return the bookmark position and scroll fields. The BookReadingController methods forward to the
 * injected helper, so they rely on injection having run in onCreate.
 */
package com.meizu.media.ebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.fragment.NewBookMarkFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatusbarColorUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.TxtChapter;

public class CatalogActivity  extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, BookReadingController {

    /**
     * Bundle key under which onSaveInstanceState stores the launching intent and onCreate reads it
     * back.
     */
    public static final String START_INTENT = "start_intent";

    /**
     * Filled from the start intent in onCreate; numeric fields default to -1 when their extra is
     * absent, and strings to null.
     */
    public long mBookId;
    public int mBookType;
    public String mBookPath;
    public int mCurrentReadChapterIdx;
    public String mCurrentReadChapterName;
    public String mBookName;
    /**
     * Set only from the extras in this class; whatever these two hold when back is pressed goes
     * back to the caller unchanged.
     */
    public int mBookMarkPosition;
    public int mBookMarkScroolTop;
    /**
     * -1 means no brightness override; a stored 0 to 255 value is scaled to the window's 0.0 to
     * 1.0 range in onResume.
     */
    public int mScreenBrightness = -1;
    /**
     * Updated by onPageSelected and persisted under "chaptertab" in onStop, so the next launch
     * reopens the same page.
     */
    private int currentTab;
    /**
     * Kept so that a recreated activity reads the same extras it was first started with.
     */
    private Intent startIntent;
    /**
     * Can be null; every use checks it, and the null case falls back to layout colors and dark
     * status bar icons.
     */
    private FBReaderApp readerApp;

    @InjectView(R.id.catalog_viewpager)
    ViewPager mViewPager;
    @InjectView(R.id.catalog_activity_title)
    TextView mTitleView;
    @InjectView(R.id.content)
    View mContent;
    @InjectView(R.id.catalog_toolbar)
    Toolbar mToolbar;
    @InjectView(R.id.catalog_back_button)
    ImageView mBackButton;
    @InjectView(R.id.catalog_content_divider)
    View mContentDivider;
    /**
     * The adapter reads pages from this list by index, so it must be filled before setAdapter.
     */
    List<Fragment> fragments;
    private FragmentManager fragmentManager;

    /**
     * Assigned by InjectUtils.injects in onCreate; null until then.
     */
    @Inject
    BookReadingControllerHelper readingControllerHelper;
    @Inject
    AuthorityManager authorityManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out behind the system bars and hides the navigation bar in immersive
        // mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        InjectUtils.injects(this, this);
        setContentView(R.layout.activity_catalog_new);
        // Must follow setContentView, because the views are looked up in the inflated layout; a
        // missing id throws here.
        ButterKnife.inject(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        readerApp = FBReaderApp.Instance();
        // Only a reader that reports a changed reading brightness loads the saved value; otherwise
        // mScreenBrightness stays -1 and the system brightness is kept.
        if (readerApp != null && readerApp.isChangeReadingBrightness()) {
            SharedPreferences state = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                    Context.MODE_PRIVATE);
            mScreenBrightness = state.getInt("screen_brightness", -1);
        }

        // The saved copy wins after recreation; on a fresh start the launching intent is used and
        // later saved.
        if (savedInstanceState != null) {
            startIntent = savedInstanceState.getParcelable(START_INTENT);
        } else {
            startIntent = getIntent();
        }

        this.mBookId = startIntent.getLongExtra("open_category_bookid", -1);
        this.mBookType = startIntent.getIntExtra("open_category_booktype", -1);
        this.mBookPath = startIntent.getStringExtra("open_category_bookpath");
        this.mCurrentReadChapterIdx = startIntent.getIntExtra("open_category_chapterid", -1);
        this.mCurrentReadChapterName = startIntent.getStringExtra("open_category_chaptername");
        this.mBookName = startIntent.getStringExtra("bookname");
        this.mBookMarkPosition = startIntent.getIntExtra("bookmark_position", -1);
        this.mBookMarkScroolTop = startIntent.getIntExtra("bookmark_scroll", -1);

        mTitleView.setText(R.string.tap_bookmark);
        // Leaves with RESULT_OK and the two bookmark values, matching the back-key path in
        // onKeyDown.
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("bookmark_position", mBookMarkPosition);
                intent.putExtra("bookmark_scroll", mBookMarkScroolTop);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        fragments = new ArrayList<Fragment>();
        NewBookMarkFragment bookmarkFragment = new NewBookMarkFragment();
        fragments.add(bookmarkFragment);

        fragmentManager = this.getSupportFragmentManager();
        FragmentAdapter adapter = new FragmentAdapter(fragmentManager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);

        SharedPreferences state = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",Context.MODE_PRIVATE);
        // Restores the page last recorded in onStop; 0 on first use.
        currentTab = state.getInt("chaptertab", 0);
        mViewPager.setCurrentItem(currentTab);

        // Runs last because it touches views bound by ButterKnife.inject above.
        applyColorProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(START_INTENT, startIntent);
    }

    /**
     * Serves pages straight from the activity's fragments list; getCount follows the list size,
     * currently one.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Colors the background, divider, back button and title from the reader's active profile; with
     * no reader app nothing changes. For the RETRO theme the background resource is set as a
     * drawable, for all other themes as a color. The NIGHT theme tints the back button white at
     * 0.8 alpha, other themes tint it black with the profile's alpha.
     */
    private void applyColorProfile() {
        if (readerApp != null) {
            ColorProfile colorProfile = readerApp.getColorProfile();
            if (colorProfile.getThemeType() == ColorProfile.ThemeType.RETRO) {
                mContent.setBackground(getResources().getDrawable(colorProfile.mCDBackgroundColor));
                mViewPager.setBackground(getResources().getDrawable(colorProfile.mCDBackgroundColor));
            } else {
                mContent.setBackgroundColor(getResources().getColor(colorProfile.mCDBackgroundColor));
                mViewPager.setBackgroundColor(getResources().getColor(colorProfile.mCDBackgroundColor));
            }
            mContentDivider.setBackgroundColor(getResources().getColor(colorProfile.mContentDividerColor));
            if (colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT) {
                mBackButton.setAlpha(0.8f);
                mBackButton.setColorFilter(0xffffffff);
            } else {
                mBackButton.setAlpha(colorProfile.mBackButtonAlpha);
                mBackButton.setColorFilter(0xff000000);
            }
            mBackButton.setImageResource(colorProfile.mBackButtonDrawable);
            mTitleView.setTextColor(getResources().getColor(colorProfile.mPrimaryTextColor));
            mTitleView.setAlpha(colorProfile.mRegularTextTextAlpha);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only records the index; it is written to preferences in onStop.
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies only positive values, so -1 and 0 leave the window default; for example 128
        // gives 128 / 255 ≈ 0.50.
        if(mScreenBrightness>0) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = Float.valueOf(mScreenBrightness) * (1f / 255f);
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsUtils.pageStartCatalogActivity();
        if (readerApp != null) {
            // Dark status bar icons for every profile except the one named "night_theme", whose
            // dark background needs light icons.
            StatusbarColorUtils.setStatusBarDarkIcon(this, !"night_theme".equals(readerApp.getColorProfileName()));
        } else {
            StatusbarColorUtils.setStatusBarDarkIcon(this, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatsUtils.pageStopCatalogActivity();
        // apply saves the page index asynchronously, so onStop does not block on disk.
        getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", MODE_PRIVATE)
                .edit()
                .putInt("chaptertab", currentTab)
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each overload passes this activity as the context and leaves launching the reader to the
     * helper.
     */
    @Override
    public void startBookReadingActivity(Bookmark bookmark) {
        readingControllerHelper.startBookReadingActivity(this, bookmark);
    }

    @Override
    public void startBookReadingActivity(BookContentManager.Chapter chapter, ContextParam contextParam) {
        readingControllerHelper.startBookReadingActivity(this, chapter, contextParam);
    }

    @Override
    public void startBookReadingActivity(TOCTree.Reference reference) {
        readingControllerHelper.startBookReadingActivity(this, reference);
    }

    @Override
    public void startBookReadingActivity(TxtChapter txtChapter) {
        readingControllerHelper.startBookReadingActivity(this, txtChapter);
    }

    @Override
    public void startBookReadingActivityMZBook(BookshelfRecord bookshelfRecord) {
        // Routes to the same helper method as startBookReadingActivityLocal.
        readingControllerHelper.startBookReadingActivityLocal(this, bookshelfRecord);
    }

    @Override
    public void startBookReadingActivityLocal(BookshelfRecord bookshelfRecord) {
        readingControllerHelper.startBookReadingActivityLocal(this, bookshelfRecord);
    }

    @Override
    public void startBookReadingActivity(long bookId, @Nullable Long chapId, boolean fromOnline, ContextParam contextParam) {
        // Adds the current user id from authorityManager, which the other overloads do not pass.
        readingControllerHelper.startBookReadingActivity(this, bookId, chapId, fromOnline, contextParam, authorityManager.getUid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the on-screen back button; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("bookmark_position", mBookMarkPosition);
            intent.putExtra("bookmark_scroll", mBookMarkScroolTop);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
