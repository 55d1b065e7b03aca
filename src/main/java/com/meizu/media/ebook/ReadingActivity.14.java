package com.meizu.media.ebook;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.meizu.common.widget.Switch;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FontFactory;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.DiscreteSlider;
import com.meizu.media.ebook.widget.TtsSettingPopupHelper;

import javax.inject.Inject;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadingActivity extends Activity implements DangDangBookDownloadManager.OnDangDangBookStateChangedListener, ZLApplicationWindow, ZLTextView.OnViewStateChangedListener {

    private String bookFormat;
    private View topBar; // 亮度和字体调整选项面板
    private View bottomBar; // 底部菜单栏
    private View moreMenuView;//更多的内容面板
    private View bottomToolbar; // 顶部菜单栏
    private LinearLayout toolbarLayout;// 顶部菜单容器
    private View dialogPanel; // 进度面板
    private View brightnessPanelView; // 进度条面板
    private RelativeLayout.LayoutParams topBarParams;
    private RelativeLayout.LayoutParams bottomBarParams;
    private RelativeLayout.LayoutParams bottomMenuLayoutParams; // 底部菜单布局
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private Animation pagingAnimation;
    private Animation slideOutAnimation;
    private TextView pageIndicator;
    private RelativeLayout bottomBar2;
    private Button progressButton; // 显示书签
    private ImageButton backButton; // 返回键
    private TextView chapterTitleText;
    private TextView chapterPageText;
    private RelativeLayout rootLayout;
    private TextView chapterNameView;
    private TextView pageNumberView;
    private ImageButton menuToggleButton;
    private Button bookNoteMenuButton; // 本书笔记
    private Button bookDetailMenuButton;// 书籍详情（电子书的详情）
    private Button bookmarkMenuButton;//书签按钮
    private View bookDetailMenuDivider;//书籍详情中间的分割线
    private View bookMarkMenuDivider;//书签中间的分割线
    private View divider3;//显示书签的分割线
    private View bookNoteMenuDivider;//笔记中间的分割线
    private ImageButton downloadButton; // 下载
    private ImageButton addToBookshelfButton; // 加入书架
    private ImageButton displayMenuButton;//显示
    private ImageButton progressMenuButton;//进度
    private ImageButton ttsMenuButton;//听书
    private ImageButton moreMenuButton;//更多
    private ImageButton categoryMenuButton;//目录
    private TextView brightnessTitleView; // 亮度面板标题
    private TextView jumpText; // 撤销跳转标题
    private Button jumpButton; // 设置
    private SeekBar brightnessSeekBar; // 亮度SeekBar
    private ImageView brightnessIcon; // 亮度Icon
    private ProgressBar pagingProgressBar; // 进度条
    private ImageButton noteButton; // 重排
    private FBReaderApp readerApp;// 阅读
    private Button nextChapterButton;
    private Button prevChapterButton;
    private LinearLayout jumpLayout; // 撤销跳转
    private ImageView coverImage; // 撤销跳转图标
    private SeekBar progressSeekBar;
    private boolean isMenuShowing;
    private Context context;
    private boolean dialogShowing = false;
    private MuPDFCore muPdfCore;
    private MuPDFReaderView pdfReaderView;
    private int bookmarkScroll = -1;

    /**
     * Values in dp; they are multiplied by screen density where the more-menu is placed.
     */
    private static final int MENU_LEFT_RIGHT_MARGIN = 24;
    private static final int MENU_BOTTOM_MARGIN = 47;
    private boolean brightnessNotInitialized = true;
    private boolean autoBrightnessCheck = false; //默认不开启
    private TtsSettingPopupHelper ttsSettingPopup;
    boolean inTtsMode;
    private TtsClientHelper ttsClientHelper;
    private boolean brightnessPopupReady;
    private RadioGroup pageModeGroup;
    private RadioButton dayThemeButton;
    private RadioButton retroThemeButton;
    private RadioButton eyeProtectionThemeButton;
    private RadioButton nightThemeButton;
    private View brightnessDividerView;
    private RadioGroup fontFamilyRadioGroup;
    private RadioButton fontFamilyRadio1;
    private RadioButton fontFamilyFzssButton;
    private ImageView fontIcon;
    private ImageView fontDecreaseIcon;
    private DiscreteSlider fontSizeSlider;
    private ImageView brightnessIconBig;
    private Switch autoBrightnessSwitch;
    private int brightnessLevel;
    @Inject
    ChineseAllDownloadManager chineseAllDownloadManager;

    /**
     * Builds every popup panel, adds each one to rootLayout and hides it. rootLayout, readerApp,
     * context and ttsClientHelper must already be set, since each is used directly here. Later
     * children are drawn above earlier ones, so the order of addView calls sets the stacking.
     */
    private void initPopupViews() {

        topBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // For boolean rules RelativeLayout only checks for a non-zero value, so 1 turns the rule
        // on.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        // 适配多窗口模式下距离顶部距离
        if (EBookUtils.isAboveAndroidM() && isInMultiWindowMode()) {
            float top = getResources().getDimension(R.dimen.reader_top_header_offset);
            // The float dimension is truncated to whole pixels.
            topBarParams.setMargins(0, (int)top, 0, 0);
        } else {
            topBarParams.setMargins(0, 0, 0, 0);
        }
        bottomBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        // The main menu gets a fixed height from a dimension resource, not WRAP_CONTENT.
        bottomMenuLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.distance_54));
        bottomMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setDuration(300);

        fadeOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            // When the fade-out ends, the bookmark is shown again through hideBookMark(false). The
            // text view can be null, so it is checked first.
            public void onAnimationEnd(Animation animation) {
                if (readerApp.getTextView() != null) {
                    readerApp.getTextView().hideBookMark(false);
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

        });


        // These are loaded from context, so context must be set before this method runs.
        pagingAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        bottomBar = getLayoutInflater().inflate(R.layout.pop_bottom, null);
        categoryMenuButton = (ImageButton) bottomBar.findViewById(R.id.category_menu);
        categoryMenuButton.setOnClickListener(mainMenuClickListener);
        progressMenuButton = (ImageButton) bottomBar.findViewById(R.id.progress_menu);
        progressMenuButton.setOnClickListener(mainMenuClickListener);
        displayMenuButton = (ImageButton) bottomBar.findViewById(R.id.display_menu);
        displayMenuButton.setOnClickListener(mainMenuClickListener);
        moreMenuButton = (ImageButton) bottomBar.findViewById(R.id.more_menu);
        moreMenuButton.setOnClickListener(mainMenuClickListener);
        ttsMenuButton = (ImageButton) bottomBar.findViewById(R.id.tts_menu);
        ttsMenuButton.setOnClickListener(mainMenuClickListener);
        rootLayout.addView(bottomBar, bottomMenuLayoutParams);
        bottomBar.setVisibility(View.GONE);


        bottomToolbar = getLayoutInflater().inflate(R.layout.pop_top, null);
        backButton = (ImageButton) bottomToolbar.findViewById(R.id.menu_back);
        backButton.setOnClickListener(menuClickListener2);
        downloadButton = (ImageButton) bottomToolbar.findViewById(R.id.menu_download);
        downloadButton.setOnClickListener(menuClickListener2);
        chapterTitleText = (TextView) bottomToolbar.findViewById(R.id.pop_top_tips);
        chapterPageText = (TextView) bottomToolbar.findViewById(R.id.tts_remain_time_tips);
        addToBookshelfButton = (ImageButton) bottomToolbar.findViewById(R.id.menu_add_to_bookshelf);
        addToBookshelfButton.setOnClickListener(menuClickListener2);
        noteButton = (ImageButton) bottomToolbar.findViewById(R.id.menu_top_reflow);
        noteButton.setOnClickListener(menuClickListener2);
        toolbarLayout = (LinearLayout) bottomToolbar.findViewById(R.id.pop_top_menu_container);
        // Despite its name, bottomToolbar uses topBarParams and is anchored to the top of the
        // screen.
        rootLayout.addView(bottomToolbar, topBarParams);
        bottomToolbar.setVisibility(View.GONE);

        topBar = getLayoutInflater().inflate(R.layout.popup_brightness, null);
        brightnessTitleView = (TextView) topBar.findViewById(R.id.brightness_title);
        brightnessTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // This is set as soon as the brightness popup is inflated, before its children are wired
        // and before it is added to rootLayout.
        brightnessPopupReady = true;

        pageModeGroup = (RadioGroup)topBar.findViewById(R.id.theme_radio_group) ;
        dayThemeButton = (RadioButton)topBar.findViewById(R.id.theme_default_button) ;
        retroThemeButton = (RadioButton)topBar.findViewById(R.id.theme_retro_button) ;
        eyeProtectionThemeButton = (RadioButton)topBar.findViewById(R.id.theme_ep_button) ;
        nightThemeButton = (RadioButton)topBar.findViewById(R.id.theme_night_button) ;
        brightnessDividerView = topBar.findViewById(R.id.brightness_divider_view);

        // The TTS settings popup attaches to rootLayout and drives ttsClientHelper, so both must
        // exist by now.
        ttsSettingPopup = new TtsSettingPopupHelper(ttsClientHelper, rootLayout);
        ttsSettingPopup.setTtsTimerCallback(new TtsSettingPopupHelper.StopTimerSetCallback() {
            @Override
            public void onTimerSet(int duration) {
                // The duration is stored together with its start on the elapsedRealtime clock.
                // That clock keeps counting through deep sleep and ignores wall-clock changes, but
                // it restarts from zero on reboot.
                SharedPreferences.Editor editor = getSharedPreferences("tts_sp", MODE_APPEND).edit();
                editor.putInt("tts_stop_duration", duration);
                editor.putLong("tts_last_time", SystemClock.elapsedRealtime());
                editor.apply();
            }
            @Override
            public void onChapterFinishStop() {
                // Stopping at chapter end keeps TTS mode on; cancelling the timer at 230 turns it
                // off.
                inTtsMode = true;
            }
            @Override
            public void onCancelTimer() { // 关闭计时器
                inTtsMode = false;
                // -1 marks that no stop timer is set.
                getSharedPreferences("tts_sp", MODE_APPEND).edit().putInt("tts_stop_duration", -1).apply();
            }
        });

        //更多menu
        moreMenuView = getLayoutInflater().inflate(R.layout.pop_more, null);
        bookmarkMenuButton = (Button) moreMenuView.findViewById(R.id.bookmark_menu);
        progressButton = (Button) moreMenuView.findViewById(R.id.show_bookmark_menu);
        bookNoteMenuButton = (Button) moreMenuView.findViewById(R.id.book_note_menu);
        bookDetailMenuButton = (Button) moreMenuView.findViewById(R.id.book_detail_menu);
        jumpButton = (Button) moreMenuView.findViewById(R.id.setting_menu);
        bookDetailMenuDivider = moreMenuView.findViewById(R.id.book_detail_menu_divider);
        bookMarkMenuDivider = moreMenuView.findViewById(R.id.book_mark_menu_divider);
        divider3 =  moreMenuView.findViewById(R.id.book_show_book_mark_menu_divider);
        bookNoteMenuDivider = moreMenuView.findViewById(R.id.book_note_menu_divider);
        bookNoteMenuButton.setOnClickListener(menuClickListener);
        bookmarkMenuButton.setOnClickListener(menuClickListener);
        progressButton.setOnClickListener(menuClickListener);
        bookDetailMenuButton.setOnClickListener(menuClickListener);
        jumpButton.setOnClickListener(menuClickListener);
        // The more-menu wraps its content and is pinned to the bottom-right corner, inset by the
        // margins below.
        RelativeLayout.LayoutParams moreMenuViewlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreMenuViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        moreMenuViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // Margins are given in dp and converted to pixels, with the fraction truncated. At density
        // 3.0 that is 24 → 72 px and 47 → 141 px; at 1.5, 47 → 70 px.
        moreMenuViewlayoutParams.rightMargin = (int) (MENU_LEFT_RIGHT_MARGIN * ScreenUtils.getDensity(context));
        moreMenuViewlayoutParams.bottomMargin =  (int) (MENU_BOTTOM_MARGIN * ScreenUtils.getDensity(context));
        rootLayout.addView(moreMenuView,moreMenuViewlayoutParams);
        moreMenuView.setVisibility(View.GONE);

        // 设置面板各区域 clickable，拦截点击
        LinearLayout fontSizeContainer = (LinearLayout) topBar.findViewById(R.id.text_family_container);
        // setOnClickListener makes a view clickable even when the listener is null. Each panel
        // area therefore swallows taps instead of letting them reach the reader view underneath.
        // The same trick is used on the icons and the progress panel areas below.
        fontSizeContainer.setOnClickListener(null);
        RelativeLayout tenContainer = (RelativeLayout) topBar.findViewById(R.id.text_size_container);
        tenContainer.setOnClickListener(null);
        LinearLayout themeContainer = (LinearLayout)topBar.findViewById(R.id.theme_content_view);
        themeContainer.setOnClickListener(null);
        RelativeLayout brightnessContainer = (RelativeLayout)topBar.findViewById(R.id.brightness_view);
        brightnessContainer.setOnClickListener(null);
        LinearLayout brightnessDivider = (LinearLayout)topBar.findViewById(R.id.brightness_divider);
        brightnessDivider.setOnClickListener(null);
        RelativeLayout aoutoBrightnessContainer = (RelativeLayout)topBar.findViewById(R.id.brigitness_container);
        aoutoBrightnessContainer.setOnClickListener(null);
        LinearLayout popBrightnessContainer = (LinearLayout)topBar.findViewById(R.id.pop_brightness_container);

        popBrightnessContainer.setOnClickListener(null);

        // The theme button is checked before the listener is attached at 291, so restoring the
        // saved theme does not fire themeCheckListener.
        switch (currentThemeType()) {
            case RETRO:
                retroThemeButton.setChecked(true) ;
                break ;
            case EYE_PROTECTION:
                eyeProtectionThemeButton.setChecked(true) ;
                break ;
            case NIGHT:
                nightThemeButton.setChecked(true) ;
                break ;
            default:
                dayThemeButton.setChecked(true) ;
                break ;
        }

        pageModeGroup.setOnCheckedChangeListener(themeCheckListener);
        fontFamilyRadioGroup = (RadioGroup) topBar.findViewById(R.id.font_family_radio_group);
        fontFamilyRadio1 = (RadioButton) topBar.findViewById(R.id.font_family_system);
        // The bundled font may fail to load. The button then keeps its default typeface, but the
        // choice still works.
        Typeface typeTemp = FontFactory.getInstance(this).getFont("fonts/fang_zheng_song_san_jian_ti.ttf");
        fontFamilyFzssButton = (RadioButton) topBar.findViewById(R.id.font_family_fzss);
        if(typeTemp != null){
            fontFamilyFzssButton.setTypeface(typeTemp);
        }
        // The initial font choice is checked before the listener below exists, so it does not
        // clear caches or repaint.
        if (isSansSerifFont()) fontFamilyRadio1.setChecked(true);
        else  fontFamilyFzssButton.setChecked(true);
        fontFamilyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches write the family into four options, so body text, the loading
                // screen and chapter names use the same font. An unknown id leaves the options
                // alone but still clears and repaints.
                ZLTextBaseStyle baseStyle = ZLTextStyleCollection.Instance().getBaseStyle();
                String fontFamily;
                switch (checkedId) {
                    case R.id.font_family_system:
                        fontFamily = "sans-serif";
                        ZLTextStyleCollection.mFontFamilyOption.setValue(fontFamily);
                        baseStyle.FontFamilyOption.setValue(fontFamily);
                        readerApp.LoadingFontOption.setValue(fontFamily);
                        readerApp.ChapterNameFontOption.setValue(fontFamily);
                        break;

                    case R.id.font_family_fzss:
                        fontFamily = "FZSong III-Z05S";
                        ZLTextStyleCollection.mFontFamilyOption.setValue(fontFamily);
                        baseStyle.FontFamilyOption.setValue(fontFamily);
                        readerApp.LoadingFontOption.setValue(fontFamily);
                        readerApp.ChapterNameFontOption.setValue(fontFamily);
                        break;
                    default:
                        break;
                }
                onFontFamilyChanged();
                // Caches are cleared before reset and repaint so that text is laid out again with
                // the new font rather than drawn from old measurements.
                readerApp.clearTextCaches();
                ZLViewWidget viewWidget = readerApp.getViewWidget();
                // The view widget can be null here; the font options are still saved and take
                // effect when the view is next drawn.
                if (viewWidget != null) {
                    viewWidget.reset();
                    viewWidget.repaint();
                }
            }
        });

        // The same button was checked above, so this call fires the listener only if
        // isSansSerifFont() now gives a different answer.
        fontFamilyRadio1 = (RadioButton) topBar.findViewById(R.id.font_family_system);
        if (isSansSerifFont()) fontFamilyRadio1.setChecked(true);
        else  fontFamilyFzssButton.setChecked(true);

        fontIcon = (ImageView) topBar.findViewById(R.id.font_increase);
        fontDecreaseIcon = (ImageView) topBar.findViewById(R.id.font_decrease);
        // A null listener makes the icons clickable, so taps on them do not reach the slider or
        // the page.
        fontIcon.setOnClickListener(null);
        fontDecreaseIcon.setOnClickListener(null);

        fontSizeSlider = (DiscreteSlider) topBar.findViewById(R.id.font_size_slider);
        // The slider position is restored from the saved font size before its listener is
        // attached.
        setFontSizeSliderPosition(getFontSizeIndex()) ;
        fontSizeSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
            @Override
            public void onPositionChanged(int index) {
                onFontSizePositionChanged(index);
            }
        });

        brightnessSeekBar = (SeekBar) topBar.findViewById(R.id.brightness_seekbar);
        // Each key press moves brightness by 5.
        brightnessSeekBar.setKeyProgressIncrement(5);
        brightnessIcon = (ImageView) topBar.findViewById(R.id.brightness_icon_small);
        brightnessIconBig = (ImageView) topBar.findViewById(R.id.brightness_icon_big);
        brightnessIcon.setOnClickListener(null);
        brightnessIconBig.setOnClickListener(null);

        autoBrightnessSwitch = (Switch) topBar.findViewById(R.id.auto_brightness_button);
        brightnessLevel = readerApp.getCurrentBrightness();
        //没有保存过阅读时的亮度(亮度值为0)，则读取系统亮度
        if(brightnessLevel==0 && !readerApp.isChangeReadingBrightness()) {
            brightnessLevel = getScreenBrightness(this);
            SharedPreferences sp = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("screen_brightness", brightnessLevel);
            editor.apply();
        }
        brightnessSeekBar.setProgress(brightnessLevel);
        // While reading brightness is marked as changed, the seek bar shows the "off" drawable.
        // Touching it at 393 switches to the "on" drawable.
        if(readerApp.isChangeReadingBrightness()) {
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOff));
        } else {
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));
        }
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count. Programmatic setProgress calls, such as the one at 370,
                // must not mark the brightness as changed or overwrite the stored value.
                if (!fromUser){
                    return;
                }
                brightnessLevel = progress;
                // The order is: mark reading brightness as changed, store the level, then apply it
                // to the window.
                readerApp.changeReadingBrightness(true);
                readerApp.setCurrentBrightness(progress);
                setScreenBrightness(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                readerApp.changeReadingBrightness(true);
                // Dragging the bar dims the auto-brightness switch to the theme's light alpha.
                autoBrightnessSwitch.setAlpha(currentColorProfile().mLightPrimaryAlpha);
                brightnessSeekBar.setProgressDrawable(getResources().getDrawable(currentColorProfile().mSeekBarDrawableOn));

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatsUtils.clickBrightnessBar();
            }
        });

        // 设置自动亮度开关
        if (autoBrightnessCheck){
            autoBrightnessSwitch.setChecked(true);
        } else {
            autoBrightnessSwitch.setChecked(false);
        }
        autoBrightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoBrightnessCheck = isChecked;
                SharedPreferences sp = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("auto_brightness_check", isChecked);
                // commit writes synchronously, unlike apply used elsewhere in this method, so the
                // flag is on disk before the sensor is registered or removed.
                editor.commit();
                if (autoBrightnessCheck){
                    registerSensorListener();
                } else {
                    unregisterSensorListener();
                }
            }
        });

        // topBar, dialogPanel and brightnessPanelView share one bottomBarParams object. All three
        // sit bottom-aligned on top of each other, and changing a rule or margin on it moves all
        // of them.
        rootLayout.addView(topBar, bottomBarParams);
        topBar.setVisibility(View.GONE);

        dialogPanel = getLayoutInflater().inflate(R.layout.popup_progress, null);
        LinearLayout progressTextView = (LinearLayout) dialogPanel.findViewById(R.id.pop_progress_text);
        // null listener makes this area clickable so taps stop here.
        progressTextView.setOnClickListener(null);  // 拦截该区域的点击
        RelativeLayout revokeJumpView = (RelativeLayout) dialogPanel.findViewById(R.id.revoke_jump_view);
        revokeJumpView.setOnClickListener(null);  // 拦截该区域的点击

        RelativeLayout progressContainer = (RelativeLayout)dialogPanel.findViewById(R.id.popup_progress_container) ;
        progressContainer.setOnClickListener(null);

        RelativeLayout chapterContainer = (RelativeLayout)dialogPanel.findViewById(R.id.chapter_switch_container) ;
        chapterContainer.setOnClickListener(null);

        chapterNameView = (TextView) dialogPanel.findViewById(R.id.popup_progress_title);
        pageNumberView = (TextView) dialogPanel.findViewById(R.id.popup_progress_percent);
        nextChapterButton = (Button) dialogPanel.findViewById(R.id.popup_next_chapter);
        prevChapterButton = (Button) dialogPanel.findViewById(R.id.popup_prev_chapter);
        jumpLayout = (LinearLayout) dialogPanel.findViewById(R.id.revoke_jump_container);// 撤销跳转
        coverImage = (ImageView) dialogPanel.findViewById(R.id.revoke_jump_icon); // 跳转image
        jumpText = (TextView) dialogPanel.findViewById(R.id.revoke_jump_title); // 跳转text
        progressSeekBar = (SeekBar) dialogPanel.findViewById(R.id.popup_progress_seekbar);
        jumpLayout.setOnClickListener(chapterClickListener);
        nextChapterButton.setOnClickListener(chapterClickListener);
        nextChapterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        prevChapterButton.setOnClickListener(chapterClickListener);
        prevChapterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);
        progressSeekBar.setKeyProgressIncrement(0);

        rootLayout.addView(dialogPanel, bottomBarParams);
        dialogPanel.setVisibility(View.GONE);
        // This panel is inflated from popup_paging and holds pagingProgressBar.
        brightnessPanelView = getLayoutInflater().inflate(R.layout.popup_paging, null);
        pagingProgressBar = (ProgressBar) brightnessPanelView.findViewById(R.id.popup_paging_progressbar);
        rootLayout.addView(brightnessPanelView, bottomBarParams);
        brightnessPanelView.setVisibility(View.GONE);
    }
}
