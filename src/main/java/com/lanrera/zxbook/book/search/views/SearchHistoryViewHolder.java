/*
 * Renders search history as clickable labels, one per non-empty keyword; each label dispatches
 * CHARGE_TO_SEARCH_HISTORY with the keyword's list index instead of the adapter position.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.LabelLayout;

public class SearchHistoryViewHolder extends BaseViewHolder<SearchHistoryItem> {

    @BindView(R.id.label_layout)
    LabelLayout labelLayout;

    public SearchHistoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Set once here, so the same limit of 3 is in force for every later bind.
        labelLayout.setMaxLine(3);
    }

    @Override
    public void bind(final SearchHistoryItem item, int position) {
        // The holder is reused across binds, so old labels must be removed before the new ones are
        // added.
        labelLayout.removeAllViews();

        for (int i = 0; i < item.keywords.size(); i += 1) {
            String history = item.keywords.get(i);
            if (TextUtils.isEmpty(history)) {
                continue;
            }
            TextView textView = labelLayout.createLabel(history, ResourceUtils.getColor(R.color.zx_color_black_40));
            // i counts every entry, empty ones too, so for ["a", "", "b"] the "b" label sends
            // index 2, matching its place in item.keywords.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_HISTORY, item, index);
                }
            });
            labelLayout.addLabel(textView);
        }
    }
}
