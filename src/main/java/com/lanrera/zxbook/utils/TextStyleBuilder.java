package com.lanrera.zxbook.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a text of segments: of(first).color(c).text(second).color(c2)... where color() colours
 * the segment added last (or the one highlight() picked).
 */
public class TextStyleBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int segmentStart;
    private int segmentEnd = -1;

    public static TextStyleBuilder of(CharSequence text) {
        return new TextStyleBuilder().text(text);
    }

    public TextStyleBuilder text(CharSequence text) {
        segmentStart = builder.length();
        segmentEnd = -1;
        builder.append(text == null ? "" : text);
        return this;
    }

    /**
     * Makes the first occurrence of word in the text the segment that color() colours next.
     */
    public TextStyleBuilder highlight(String word) {
        int start = word == null || word.isEmpty() ? -1 : builder.toString().indexOf(word);
        segmentStart = start;
        segmentEnd = start < 0 ? -1 : start + word.length();
        return this;
    }

    public TextStyleBuilder color(int color) {
        int end = segmentEnd >= 0 ? segmentEnd : builder.length();
        if (segmentStart >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), segmentStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
