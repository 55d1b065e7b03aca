/*
 * Shows a chapter item as a vertical run of text views: an optional title followed by one view for
 * each non-blank line of the content.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChapterContentViewHolder extends BaseViewHolder<ChapterContentItem> {
    private LinearLayout container;

    public ChapterContentViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.ll_container);
    }

    @Override
    public void bind(ChapterContentItem item, int position) {
        // Cleared first because a recycled holder still holds views from its previous bind.
        container.removeAllViews();
        if (!TextUtils.isEmpty(item.title)) {
            TextView titleView = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_chapter_item_title, null);
            titleView.setText(item.title);
            container.addView(titleView);
        }
        if (!TextUtils.isEmpty(item.content)) {
            String[] split = item.content.split("\n");
            List<String> subTitles = new ArrayList<>();
            for (String s : split) {
                // Lines made only of whitespace are dropped and the rest are trimmed. For example,
                // content "  a ", " \t", " b" joined by newlines yields the two views "a" and "b".
                if (!TextUtils.isEmpty(s.replaceAll("\\s", ""))) {
                    subTitles.add(s.trim());
                }
            }
            for (String subTitle : subTitles) {
                TextView subTitleView = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_chapter_item_content, null);
                subTitleView.setText(subTitle);
                container.addView(subTitleView);
            }
        }
    }
}
