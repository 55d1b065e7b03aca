package com.meizu.media.ebook.fragment;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

import flyme.support.v7.widget.RecyclerView;

class ColumnDetailFragment2$HeaderViewHolder extends RecyclerView.ViewHolder
{

    @InjectView(R.id.header_foreground)
    View foreground;

    @InjectView(R.id.image)
    ImageView image;

    @InjectView(R.id.icon)
    ImageView icon;

    @InjectView(R.id.name)
    TextView name;

    @InjectView(R.id.summary)
    FoldableTextView summary;

    final ColumnDetailFragment2 fragment;

    public ColumnDetailFragment2$HeaderViewHolder(ColumnDetailFragment2 fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        ButterKnife.inject(this, view);
    }

    /**
     * Fills the header from columnInfo on every bind.
     */
    public void bind(ColumnDetailFragment2$ColumnInfo columnInfo)
    {
        this.name.setText(columnInfo.name);
        // The summary folds after 4 lines.
        this.summary.setFolding(4, null);
        this.summary.setFoldText(null, null, true);
        this.summary.setText(columnInfo.summary);
        // The background color shows until the image loads, and stays when the column has no
        // image.
        this.image.setBackgroundColor(this.fragment.columnInfo.backgroundColor);
        this.image.setImageDrawable(new ColorDrawable(this.fragment.columnInfo.backgroundColor));
        this.foreground.setBackgroundColor(this.fragment.columnInfo.backgroundColor);
        // Hands the wrapper this view on each bind, so it follows the header view currently shown.
        this.fragment.headerWrapper.setHeaderForeground(this.foreground);
        if (!TextUtils.isEmpty(columnInfo.image))
        {
            this.fragment.imageLoader.displayImage(columnInfo.image, this.image);
        }
        // Sets the placeholder only when nothing is shown, so a rebind does not cover an icon
        // already loaded.
        if (this.icon.getDrawable() == null)
            this.icon.setImageResource(2130838477);
        if (!TextUtils.isEmpty(columnInfo.icon))
        {
            this.fragment.imageLoader.displayImage(columnInfo.icon, this.icon);
        }
        // The title follows the server name, which can differ from the argument name.
        this.fragment.actionBar.setTitle(columnInfo.name);
    }
}
