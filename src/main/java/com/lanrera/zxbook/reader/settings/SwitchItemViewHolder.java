/*
 * Binds a SwitchItem to a row with a title in the theme's title color and a switch showing the
 * item's checked state. Taps are handled by the item's listener on the whole row.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme;

public class SwitchItemViewHolder extends BaseViewHolder<SwitchItem> {

    @BindView(R.id.checkbox)
    Switch checkbox;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public SwitchItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(SwitchItem item, int position) {
        tvTitle.setText(item.getTitle());
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        tvTitle.setTextColor(theme.getTitleColor());
        checkbox.setChecked(item.isChecked());
        // Forces a redraw so the recycled switch shows the new checked state.
        checkbox.invalidate();
        itemView.setOnClickListener(item.getOnClickListener());
        // The switch can't toggle itself when tapped; its state comes only from the item on each
        // bind, and clicks go to the row listener.
        checkbox.setClickable(false);
    }
}
