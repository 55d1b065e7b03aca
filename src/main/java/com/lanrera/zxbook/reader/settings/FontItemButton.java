/*
 * Shows one font entry as a small centered label button with three looks. While the font is
 * missing it shows a download prompt or a live percentage. For the font the reading config
 * currently uses it shows a selected state, and for any other downloaded font a plain state.
 * refreshState reads the shared ReadingConfig and FontDownloader singletons to choose text,
 * background and color. onClick either starts a download keyed by url and md5 or stores the font
 * in ReadingConfig, then tells the optional listener.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.font.Font;
import com.lanrera.zxbook.reader.config.font.FontDownloader;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtils;

public class FontItemButton extends AppCompatTextView implements View.OnClickListener {
    /**
     * Key passed to FontDownloader for the download and for the isDownloading and getProgress
     * lookups, so it must be set before refreshState runs or an undownloaded entry is clicked.
     */
    private String url;
    private String md5;
    /**
     * Null means the font is not available yet, which sends both refreshState and onClick down the
     * download path.
     */
    private Font font;
    private OnFontChangedListener listener;

    public FontItemButton(Context context) {
        super(context);
        init(context);
    }

    public FontItemButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setFont(Font font) {
        this.font = font;
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setOnClickListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Each branch only picks a background id and a text color, and both are applied together at
     * the end. Call it again after download progress or a font change, because this class never
     * redraws itself.
     */
    public void refreshState() {
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        int bgId;
        int color;
        if (font == null) {
            bgId = R.drawable.zx_reader_font_item_button_bg_not_download;
            color = ResourceUtils.getColor(R.color.zx_color_white_100);
            // For example, a download at 42 percent shows "42%", and the button is disabled so the
            // same download can't be started twice.
            if (FontDownloader.getInstance().isDownloading(url)) {
                setText(FontDownloader.getInstance().getProgress(url) + "%");
                setEnabled(false);
                bgId = R.drawable.zx_reader_font_item_button_bg_downloading;
                color = ResourceUtils.getColor(R.color.zx_color_white_100);
            } else {
                setText(R.string.zx_reader_font_download);
                setEnabled(true);
            }
        } else {
            boolean isDay = theme instanceof DayTheme;
            bgId = isDay ? R.drawable.zx_reader_font_item_button_bg_download_day : R.drawable.zx_reader_font_item_button_bg_download_night;
            // Uses equals against the config's font, so an equal but separate Font instance still
            // counts as selected; the selected entry is disabled since picking it again changes
            // nothing.
            if (font.equals(ReadingConfig.getInstance().getFont())) {
                setText(R.string.zx_reader_font_selected);
                color = isDay ? ResourceUtils.getColor(R.color.zx_color_white_100) :
                        ResourceUtils.getColor(R.color.zx_color_white_20);
                setEnabled(false);
            } else {
                setText(R.string.zx_reader_font_normal);
                setEnabled(true);
                color = isDay ? ResourceUtils.getColor(R.color.zx_color_red_100) :
                        ResourceUtils.getColor(R.color.zx_color_white_100);
            }
        }
        setBackgroundResource(bgId);
        setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Switches to the downloading look at once with "0%" instead of waiting for refreshState,
        // and notifies the listener before the download call is made.
        if (font == null) {
            setText("0%");
            setEnabled(false);
            setBackgroundResource(R.drawable.zx_reader_font_item_button_bg_downloading);

            if (listener != null) {
                listener.onDownloadStarted();
            }
            FontDownloader.getInstance().download(md5, url);
        } else {
            // The button does not call refreshState after a selection, so its selected look
            // appears only when refreshState runs again.
            ReadingConfig.getInstance().setFont(font);
            if (listener != null) {
                listener.onFontSelected();
            }
        }
    }

    public void setOnFontChangedListener(OnFontChangedListener listener) {
        this.listener = listener;
    }

    public interface OnFontChangedListener {
        void onDownloadStarted();

        void onFontSelected();
    }
}
