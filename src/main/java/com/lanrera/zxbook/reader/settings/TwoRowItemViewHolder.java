/*
 * Shows a TwoRowItem as a title over a subtitle. The views are looked up once in the constructor.
 * Each bind writes the item's texts, colours them from the reading theme current at that moment,
 * and hands the item's listener to the whole row.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

/**
 * A row with the setting's name and, under it, its stored value; the whole row takes the click.
 */
public class TwoRowItemViewHolder extends BaseViewHolder<TwoRowItem> {
    private final TextView tvTitle;
    private final TextView tvSubtitle;

    public TwoRowItemViewHolder(View itemView) {
        super(itemView);
        tvTitle = findView(R.id.tv_title);
        tvSubtitle = findView(R.id.tv_subtitle);
    }

    @Override
    public void bind(TwoRowItem item, int position) {
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        tvTitle.setText(item.getTitle());
        tvTitle.setTextColor(theme.getTitleColor());
        tvSubtitle.setText(item.getSubtitle());
        tvSubtitle.setTextColor(theme.getSecondaryTextColor());
        // A null listener from the item replaces any listener set by an earlier bind.
        itemView.setOnClickListener(item.getOnClickListener());
    }
}
