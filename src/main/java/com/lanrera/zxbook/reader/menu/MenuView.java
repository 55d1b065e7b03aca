/*
 * Builds the reader's overlay menu in code. It has a top bar of book actions and a bottom panel of
 * setting rows above a bar of navigation buttons. Every control writes straight to the shared
 * ReadingConfig and then calls refresh, which redraws the values, applies window brightness and
 * restyles the bars from the current theme. The host must supply the ReaderController and the
 * optional entries (bookmark, download, sync, score) through the setters. show and hide report
 * changes to the listeners. The context must be an Activity, because back and brightness cast it
 * to one.
 */
package com.lanrera.zxbook.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.catalog.CatalogFragment;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

/**
 * The reading menu over the page: on top back, the book's name (its details), bookmark, download,
 * sync and score; below the reading settings of ReadingConfig (font size, line spacing,
 * brightness, auto-read and its speed, reading aloud with its voice and speed), then the
 * catalog, day/night and the settings screen. A tap beside the bars hides it.
 */
public class MenuView extends FrameLayout {

    public interface OnShowListener {
        void onMenuShow(MenuView view);
    }

    public interface OnDismissListener {
        void onMenuHide(MenuView view);
    }

    /**
     * The bottom bar is nested at the end of the bottom panel; applyTheme reaches the panel
     * through its parent.
     */
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final TextView title;
    private final TextView bookmark;
    private final TextView download;
    private final TextView sync;
    private final TextView score;
    private final TextView night;
    private final TextView fontSize;
    private final TextView lineSpacing;
    private final SeekBar brightness;
    private final TextView brightnessSystem;
    private final TextView autoRead;
    private final TextView autoReadSpeed;
    private final TextView speech;
    private final TextView speechTone;
    private final TextView speechSpeed;
    private ReaderController reader;
    private OnShowListener onShowListener;
    private OnDismissListener onDismissListener;
    /**
     * Stays 0 until setBookDetailRequestCode is called.
     */
    private int bookDetailRequestCode;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topBar = bar(this, Gravity.TOP);
        LinearLayout bottom = bar(this, Gravity.BOTTOM);
        bottom.setOrientation(LinearLayout.VERTICAL);
        ReadingConfig config = ReadingConfig.getInstance();
        // Font size and line spacing step an index clamped to 0..6, so A+ at index 6 leaves it at
        // 6.
        LinearLayout row = row(bottom, R.string.zx_reader_menu_font_size);
        button(row, "A-", v -> step(() -> config.setFontSizeIndex(Math.max(0, config.getFontSizeIndex() - 1))));
        fontSize = button(row, "", null);
        button(row, "A+", v -> step(() -> config.setFontSizeIndex(Math.min(6, config.getFontSizeIndex() + 1))));
        row = row(bottom, R.string.zx_reader_menu_line_spacing);
        button(row, "-", v -> step(() -> config.setLineSpacingIndex(Math.max(0, config.getLineSpacingIndex() - 1))));
        lineSpacing = button(row, "", null);
        button(row, "+", v -> step(() -> config.setLineSpacingIndex(Math.min(6, config.getLineSpacingIndex() + 1))));
        row = row(bottom, R.string.zx_reader_menu_brightness);
        brightness = new SeekBar(context);
        brightness.setMax(100);
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so refresh's own setProgress does not write back
                // into the config; dragging also turns off following the system brightness.
                if (fromUser) {
                    config.setBrightness(progress);
                    config.setBrightnessFollowSystem(false);
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(brightness, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        brightnessSystem = button(row, context.getString(R.string.zx_reader_menu_brightness_system), v -> {
            config.setBrightnessFollowSystem(!config.isBrightnessFollowSystem());
            refresh();
        });
        row = row(bottom, R.string.zx_reader_menu_auto_read);
        autoRead = button(row, "", v -> toggleAutoRead());
        // the speed of a running auto-read (setting it turns auto-read on, so only while it runs)
        button(row, "-", v -> step(() -> setAutoReadSpeed(config.getAutoReadSpeed() - 3)));
        autoReadSpeed = button(row, "", null);
        button(row, "+", v -> step(() -> setAutoReadSpeed(config.getAutoReadSpeed() + 3)));
        row = row(bottom, R.string.zx_reader_menu_speech);
        speech = button(row, "", v -> toggleSpeech());
        speechTone = button(row, "", v -> {
            SpeechTone[] tones = SpeechTone.values();
            // Tones cycle in enum order and wrap, so the last tone is followed by the first.
            config.setSpeechTone(tones[(config.getSpeechTone().ordinal() + 1) % tones.length]);
            refresh();
        });
        // Speech speed steps by 10 and is clamped by setSpeechSpeed, which refreshes itself, so it
        // needs no step wrapper.
        button(row, "-", v -> setSpeechSpeed(config.getSpeechSpeed() - 10));
        speechSpeed = button(row, "", null);
        button(row, "+", v -> setSpeechSpeed(config.getSpeechSpeed() + 10));
        // The bottom bar is assigned only here, so buttons added to it from now on get weight 1
        // and share its width; earlier row buttons keep weight 0.
        bottomBar = bar(bottom, Gravity.BOTTOM);
        button(topBar, context.getString(R.string.zx_reader_menu_back), v -> ((Activity) getContext()).onBackPressed());
        title = button(topBar, "", v -> openDetail());
        // The title takes the free width, pushing the later top-bar buttons to the right edge.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        score = button(topBar, "", null);
        sync = button(topBar, "", null);
        download = button(topBar, context.getString(R.string.zx_reader_menu_download), null);
        bookmark = button(topBar, context.getString(R.string.zx_bookmark), null);
        button(bottomBar, context.getString(R.string.zx_reader_menu_catalog), v -> openCatalog());
        night = button(bottomBar, "", v -> toggleNight());
        button(bottomBar, context.getString(R.string.zx_reader_menu_settings), v -> ReaderSettingsActivity.start(getContext()));
        // Score, sync and download stay hidden until their setters give them a listener or state.
        for (TextView view : new TextView[]{score, sync, download}) {
            view.setVisibility(GONE);
        }
        // A tap on the frame outside the bars closes the menu; bars are clickable, so taps on
        // their empty space stop there.
        setOnClickListener(v -> hide());
        setVisibility(GONE);
    }

    private LinearLayout bar(ViewGroup parent, int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setClickable(true);
        // The frame layout's gravity pins top and bottom bars to their edges; inside the vertical
        // bottom panel it has no effect.
        parent.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    /** A settings row of the bottom panel, led by its name. */
    private LinearLayout row(LinearLayout panel, int name) {
        LinearLayout row = bar(panel, Gravity.NO_GRAVITY);
        button(row, getContext().getString(name), null);
        return row;
    }

    private TextView button(LinearLayout bar, String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        // Padding is 12dp in pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setOnClickListener(listener);
        // A button gets weight 1 only in the bottom bar; before that bar exists, bottomBar is null
        // and no row matches it.
        bar.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, bar == bottomBar ? 1 : 0));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setBookDetailRequestCode(int requestCode) {
        this.bookDetailRequestCode = requestCode;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // A second show is a no-op and does not call the listener again.
        if (isShowing()) {
            return;
        }
        // Values are refreshed before the menu becomes visible, so it never shows stale settings.
        refresh();
        setVisibility(VISIBLE);
        if (onShowListener != null) {
            onShowListener.onMenuShow(this);
        }
    }

    /** False when the menu was not showing. */
    public boolean hide() {
        if (!isShowing()) {
            return false;
        }
        setVisibility(GONE);
        if (onDismissListener != null) {
            onDismissListener.onMenuHide(this);
        }
        return true;
    }

    public void refresh() {
        BookModel book = reader == null ? null : reader.getBookInfo();
        title.setText(book == null ? "" : book.getTitle());
        ReadingConfig config = ReadingConfig.getInstance();
        fontSize.setText(String.valueOf(config.getFontSize()));
        // Font size shows the size itself, while line spacing shows its index plus 1 (1 to 7).
        lineSpacing.setText(String.valueOf(config.getLineSpacingIndex() + 1));
        brightness.setProgress(config.getBrightness());
        // Full opacity means the system brightness is followed; 0.4 means the slider's value is in
        // force.
        brightnessSystem.setAlpha(config.isBrightnessFollowSystem() ? 1f : 0.4f);
        autoRead.setText(config.isAutoReadEnabled() ? R.string.zx_reader_menu_stop : R.string.zx_reader_menu_start);
        autoReadSpeed.setText(String.valueOf(config.getAutoReadSpeed()));
        // The speech button reads the config's auto-read paused flag, the same one toggleSpeech
        // flips.
        speech.setText(config.isAutoReadPaused() ? R.string.zx_reader_menu_stop : R.string.zx_reader_menu_start);
        // The string array needs one entry per SpeechTone, in enum order.
        speechTone.setText(getResources().getStringArray(R.array.zx_reader_speech_tones)[config.getSpeechTone().ordinal()]);
        speechSpeed.setText(String.valueOf(config.getSpeechSpeed()));
        applyBrightness();
        applyTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brightness is applied when attached as well, so the window follows the config before the
        // menu is first shown.
        applyBrightness();
    }

    /** The window follows the reader's brightness, unless it follows the system's. */
    private void applyBrightness() {
        ReadingConfig config = ReadingConfig.getInstance();
        WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();
        params.screenBrightness = config.isBrightnessFollowSystem() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, config.getBrightness()) / 100f;
        ((Activity) getContext()).getWindow().setAttributes(params);
    }

    /** Auto-read turns the pages by itself; it starts with the menu closed. */
    private void toggleAutoRead() {
        ReadingConfig config = ReadingConfig.getInstance();
        if (config.isAutoReadEnabled()) {
            config.setAutoReadEnabled(false);
        } else if (reader != null && config.canAutoRead(reader.getBookInfo())) {
            hide();
            config.setAutoReadEnabled(true);
        } else {
            ToastUtil.showShort(R.string.zx_reader_menu_auto_read_unsupported);
        }
        refresh();
    }

    /** Reading aloud (the reader's speech mode) starts with the menu closed. */
    private void toggleSpeech() {
        ReadingConfig config = ReadingConfig.getInstance();
        if (config.isAutoReadPaused()) {
            config.setAutoReadPaused(false);
        } else {
            hide();
            config.setAutoReadPaused(true);
        }
        refresh();
    }

    /** A setting changed by a step button; the menu shows its new value. */
    private void step(Runnable change) {
        change.run();
        refresh();
    }

    private void setAutoReadSpeed(int speed) {
        if (ReadingConfig.getInstance().isAutoReadEnabled()) {
            // A speed step of 3 is clamped to 0..100, e.g. 99 + 3 gives 100.
            ReadingConfig.getInstance().setAutoReadSpeed(Math.max(0, Math.min(100, speed)));
        }
    }

    private void setSpeechSpeed(int speed) {
        ReadingConfig.getInstance().setSpeechSpeed(Math.max(10, Math.min(100, speed)));
        refresh();
    }

    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        boolean dark = theme instanceof NightTheme;
        night.setText(dark ? R.string.zx_reader_menu_day : R.string.zx_reader_menu_night);
        // The top bar and the whole bottom panel get the theme; the bottom panel includes the
        // setting rows.
        for (View bar : new View[]{topBar, (View) bottomBar.getParent()}) {
            // the bars lie over the page, on its background
            Drawable page = theme.getBackgroundDrawable();
            // Each bar gets its own copy of the drawable from its constant state, so the two views
            // do not share one Drawable's bounds and state; without a constant state the same
            // drawable is used for both.
            bar.setBackground(page.getConstantState() != null ? page.getConstantState().newDrawable() : page);
            tint(bar, theme.getTitleColor()); // the night theme's text colour is black
        }
    }

    private static void tint(View view, int color) {
        // Tinting recurses through LinearLayouts only; the SeekBar is neither a TextView nor a
        // LinearLayout and keeps its colours.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                tint(((LinearLayout) view).getChildAt(i), color);
            }
        }
    }

    /**
     * Text and icon follow the current theme at the time of the call, and the click listener is
     * replaced each time.
     */
    public void setBookmarkAction(boolean hasBookmark, OnClickListener listener) {
        bookmark.setText(hasBookmark ? R.string.zx_reader_menu_delete_bookmark : R.string.zx_bookmark);
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        bookmark.setCompoundDrawablesWithIntrinsicBounds(hasBookmark ? theme.getBookmarkAddedDrawable() : theme.getBookmarkRemovedDrawable(), null, null, null);
        bookmark.setOnClickListener(listener);
    }

    public void setDownloadListener(OnClickListener listener) {
        download.setVisibility(listener == null ? GONE : VISIBLE);
        download.setOnClickListener(listener);
    }

    /** 1 offers a sync, 2 syncing, 3 synced; anything else hides it. */
    public void setSyncState(int state, OnClickListener listener) {
        int[] texts = {R.string.zx_reader_menu_sync, R.string.zx_reader_menu_syncing, R.string.zx_reader_menu_synced};
        sync.setVisibility(state >= 1 && state <= 3 ? VISIBLE : GONE);
        if (state >= 1 && state <= 3) {
            // For example, state 2 shows the syncing text from texts[1]; the listener is set even
            // when the entry is hidden.
            sync.setText(texts[state - 1]);
        }
        sync.setOnClickListener(listener);
    }

    public void setScoreEntrance(OnClickListener listener, String text) {
        score.setVisibility(listener == null ? GONE : VISIBLE);
        score.setText(text);
        score.setOnClickListener(listener);
    }

    private void openDetail() {
        BookModel book = reader == null ? null : reader.getBookInfo();
        // A book whose id is 0 opens nothing.
        if (book != null && book.getBookId() != 0) {
            BookDetailActivity.startForResult(getContext(), book.getBookId(), "reader", bookDetailRequestCode);
        }
    }

    private void openCatalog() {
        BookModel book = reader == null ? null : reader.getBookInfo();
        if (book == null) {
            return;
        }
        Chapter chapter = book.getCurrentChapter();
        CatalogFragment.setReaderBook(book); // a local book's catalog is listed from the book open here
        // The chapter id is 0 when the book has no current chapter.
        CatalogActivity.startCatalogWithPath(getContext(), book.getBookId(), book.getTitle(),
                chapter == null ? 0 : chapter.getChapterId(), 1, book.getBookPath(), 0, 0);
        hide();
    }

    private void toggleNight() {
        ReadingConfig config = ReadingConfig.getInstance();
        // Night switches back to the last day theme, and any other theme switches to night; the
        // button's label is updated by applyTheme.
        config.setTheme(config.getThemeStyle() instanceof NightTheme ? config.getLastDayTheme() : ThemeMode.NIGHT);
    }
}
