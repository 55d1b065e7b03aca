/*
 * Binds a SelectItem to a radio-style row: the title text, the theme's text color, the theme's
 * radio drawable showing the choice, and the item's click listener on the whole row.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

public class SelectItemViewHolder extends BaseViewHolder<SelectItem> {
    @BindView(R.id.iv_selected)
    ImageView ivSelected;
    @BindView(R.id.tv_text)
    TextView tvText;

    public SelectItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(SelectItem item, int position) {
        tvText.setText(item.getTitle());
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        tvText.setTextColor(theme.getSecondaryTextColor());
        ivSelected.setBackground(theme.getRadioSelectedDrawable());
        // The drawable is set as the background, and setSelected switches its state, so the mark
        // changes without swapping images.
        ivSelected.setSelected(item.isSelected());
        // Set on every bind because holders are reused, which replaces any listener a previous
        // item left.
        itemView.setOnClickListener(item.getOnClickListener());
    }
}
