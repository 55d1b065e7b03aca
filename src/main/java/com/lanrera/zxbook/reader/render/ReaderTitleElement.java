/*
 * A chapter title element for the reader. measure splits the title into at most two lines that fit
 * the width, using the reader's current font and size. draw paints those lines from a fixed top
 * margin and records each line's bounds for getRectList. Because draw clears the lines afterwards,
 * measure must run before every draw; otherwise nothing is drawn and the rect list is left empty.
 * getHeight reports a fixed dimension minus the reader's line spacing.
 */
package com.lanrera.zxbook.reader.render;

import com.lanrera.zxbook.R;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.DensityUtils;
import com.lanrera.zxbook.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTitleEntry;
import org.geometerplus.zlibrary.text.view.ZLTextTitleElement;

public class ReaderTitleElement extends ZLTextTitleElement {

	private final String title;
	private final List<String> lines = new ArrayList<>();
	private Paint paint = new Paint();
	private List<Rect> rects = new ArrayList<>();
	private char[] titleChars;
	private int lineSpacing;
	private int maxLines;

	public ReaderTitleElement(ZLTitleEntry entry) {
		title = entry.getTitle();

		titleChars = new char[title.length()];
		title.getChars(0, titleChars.length, titleChars, 0);
		lineSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_6);
		maxLines = 2;
		paint.setUnderlineText(false);
		paint.setStrikeThruText(false);
		paint.setLinearText(false);
		paint.setAntiAlias(true);
	}

	private int getTopMargin() {
		// In portrait the margin is passed through DensityUtils.scale; in landscape the raw
		// dimension is used.
		return ReadingConfig.getInstance().isLandscape() ? ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_56) :
				DensityUtils.scale(ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_56));
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void measure(int width) {
		clearLines();
		Typeface typeface = ReadingConfig.getInstance().getFont().getTypeface();
		paint.setTypeface(typeface);
		// The reader's font size is in density-independent units, so multiplying by density gives
		// pixels.
		float textSize = ReadingConfig.getInstance().getFontSizeAlt() * ReadingConfig.getInstance().getDensity();
		paint.setTextSize(textSize);
		String word = String.valueOf(titleChars);
		List<String> strings = BitmapPool.splitLines(word, width, maxLines, paint);
		lines.addAll(strings);
	}

	@Override
	public void draw(ZLPaintContext context, int x, int y, int pixelLength) {
		paint.setColor(ReadingConfig.getInstance().getThemeStyle().getTextColor());
		// The title is always laid out from the top margin, not from the given y.
		int lineY = (int) (getTopMargin() + paint.getTextSize());

		rects.clear();
		// ascent is negative, so top sits above the baseline and bottom below it.
		int top = (int) paint.ascent();
		int bottom = (int) paint.descent();
		int left = ReadingConfig.getInstance().getPaddingLeft();
		for (String line : lines) {
            Rect rect = new Rect();
            rect.left = left;
            rect.right = rect.left + (int) paint.measureText(line);
            rect.top = lineY + top;
            rect.bottom = lineY + bottom;
            rects.add(rect);
            context.drawString(left, lineY, line.toCharArray(), 0, line.length(), paint);
            // Each line advances by the text size plus the fixed line spacing.
            lineY += (int) paint.getTextSize();
			lineY += lineSpacing;
		}
		clearLines();
	}

	@Override
	public int getHeight() {
		// Adding 0.5 rounds: a spacing of 4.2 at density 3 gives 12.6 + 0.5, which truncates to
		// 13.
		int lineSpacingValue = (int) (ReadingConfig.getInstance().getLineSpacing() * ReadingConfig.getInstance().getDensity() + 0.5f);
		return ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_122) - lineSpacingValue;
	}

	@Override
	public List<Rect> getRectList() {
		return rects;
	}

	private void clearLines() {
		lines.clear();
	}

	/**
	 * Lets the text view create ReaderTitleElement for each title entry.
	 */
	static public class ReaderTitleElementFactory extends ZLTextTitleElement.Factory {

		@Override
		public ZLTextTitleElement create(ZLTitleEntry entry) {
			return new ReaderTitleElement(entry);
		}
	}
}
