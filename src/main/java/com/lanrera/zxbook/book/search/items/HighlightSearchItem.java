/*
 * Builds styled text for search rows: the first occurrence of keyword in text is colored red and
 * the parts before and after it use the normal text color. getHighlightedText applies this to the
 * item's own fields.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListItem;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TextStyleBuilder;

public abstract class HighlightSearchItem extends BaseListItem {
    public String text;
    public String keyword;

    public CharSequence getHighlightedText() {
        return highlight(text, keyword);
    }

    public static CharSequence highlight(String text, String keyword) {
        // Only the first match is styled; e.g. "ab ab" with "ab" gives start 0, so only the
        // leading "ab" is red and the rest stays plain.
        int start = text.indexOf(keyword);
        if (start < 0) {
            return text;
        }

        return TextStyleBuilder.of(text.substring(0, start))
                .color(ResourceUtils.getColor(R.color.zx_text_color))
                .text(keyword)
                .color(ResourceUtils.getColor(R.color.zx_text_color_red))
                .text(text.substring(start + keyword.length()))
                .color(ResourceUtils.getColor(R.color.zx_text_color))
                .build();
    }
}
