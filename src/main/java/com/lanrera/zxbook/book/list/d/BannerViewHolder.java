/*
 * Shows a banner made of a cover image, a formatted name and a description, and hides the name or
 * description view when its text is empty. Clicking the banner records its stat and routes
 * data.link through Router2.
 */
package com.lanrera.zxbook.book.list.d;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.utils.StringUtils;

public class BannerViewHolder extends BaseViewHolder<BannerItem>
        implements View.OnClickListener{
    private ImageView coverView;
    private TextView nameView;
    private TextView descView;
    private BannerItem data;

    public BannerViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_image);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BannerItem data, int position) {
        data.stat.expose();
        this.data = data;

        // The cover goes through ImageLoader's context-aware overload.
        ImageLoader.loadImage(coverView.getContext(), coverView, data.imageUrl, 4);
        String formatName = StringUtils.format(data.name);
        // Emptiness is tested after formatting, so a name that formats to an empty string also
        // hides the view.
        if (TextUtils.isEmpty(formatName)) {
            nameView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a reused holder may still hide the view
            // from an earlier banner.
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(formatName);
        }
        if (TextUtils.isEmpty(data.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(data.desc);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Clearing the cover on recycle stops a reused holder from briefly showing the previous
        // banner's image.
        ImageLoader.clear(coverView);

    }

    @Override
    public void onClick(View v) {
        data.stat.click();
        // data.link must be non-null, because Uri.parse throws NullPointerException on null.
        Uri link = Uri.parse(data.link);
        Router2.handleUri(v.getContext(), link);
    }
}
