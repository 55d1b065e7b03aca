package com.lanrera.zxbook.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.CatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ThemeMode;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

/**
 * The reading menu over the page: on top back, the book's name (its details), bookmark, download,
 * sync and score; below the catalog, day/night and the settings. A tap beside the bars hides it.
 */
public class MenuView extends FrameLayout {

    public interface OnShowListener {
        void onMenuShow(MenuView view);
    }

    public interface OnDismissListener {
        void onMenuHide(MenuView view);
    }

    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final TextView title;
    private final TextView bookmark;
    private final TextView download;
    private final TextView sync;
    private final TextView score;
    private final TextView night;
    private ReaderController reader;
    private OnShowListener onShowListener;
    private OnDismissListener onDismissListener;
    private int bookDetailRequestCode;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topBar = bar(Gravity.TOP);
        bottomBar = bar(Gravity.BOTTOM);
        button(topBar, context.getString(R.string.zx_reader_menu_back), v -> ((Activity) getContext()).onBackPressed());
        title = button(topBar, "", v -> openDetail());
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        score = button(topBar, "", null);
        sync = button(topBar, "", null);
        download = button(topBar, context.getString(R.string.zx_reader_menu_download), null);
        bookmark = button(topBar, context.getString(R.string.zx_bookmark), null);
        button(bottomBar, context.getString(R.string.zx_reader_menu_catalog), v -> openCatalog());
        night = button(bottomBar, "", v -> toggleNight());
        button(bottomBar, context.getString(R.string.zx_reader_menu_settings), v -> ReaderSettingsActivity.start(getContext()));
        for (TextView view : new TextView[]{score, sync, download}) {
            view.setVisibility(GONE);
        }
        setOnClickListener(v -> hide());
        setVisibility(GONE);
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setClickable(true);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private TextView button(LinearLayout bar, String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setOnClickListener(listener);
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
        if (isShowing()) {
            return;
        }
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
        applyTheme();
    }

    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        boolean dark = theme.isDarkMode();
        night.setText(dark ? R.string.zx_reader_menu_day : R.string.zx_reader_menu_night);
        for (LinearLayout bar : new LinearLayout[]{topBar, bottomBar}) {
            bar.setBackgroundColor(theme.getBoxColor());
            for (int i = 0; i < bar.getChildCount(); i++) {
                ((TextView) bar.getChildAt(i)).setTextColor(theme.getTextColor());
            }
        }
    }

    public void setBookmarkAction(boolean hasBookmark, OnClickListener listener) {
        bookmark.setText(hasBookmark ? R.string.zx_reader_menu_delete_bookmark : R.string.zx_bookmark);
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
        CatalogActivity.startCatalogWithPath(getContext(), book.getBookId(), book.getTitle(),
                chapter == null ? 0 : chapter.getChapterId(), 1, book.getBookPath(), 0, 0);
        hide();
    }

    private void toggleNight() {
        ReadingConfig config = ReadingConfig.getInstance();
        config.setTheme(config.getThemeStyle().isDarkMode() ? config.getLastDayTheme() : ThemeMode.NIGHT);
    }
}
