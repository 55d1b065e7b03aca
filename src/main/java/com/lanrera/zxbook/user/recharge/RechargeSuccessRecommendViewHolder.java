/*
 * Renders one recommended book in the recharge-success grid: its cover, its name and an optional
 * corner mark. Tapping the item opens the book's route link. ButterKnife.bind in the constructor
 * fills the three @BindView fields before bind is first called.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder extends BaseViewHolder<RechargeRecommendItem> {

    @BindView(R.id.book_view)
    StrokeImageView mBookView;
    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.view_corner_mark)
    CornerMarkView mMarkView;

    public RechargeSuccessRecommendViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(RechargeRecommendItem item, int position) {
        ImageLoader.loadImage(itemView.getContext(), mBookView, item.coverUrl, 4);
        mName.setText(item.name);
        // Both branches set visibility because holders are recycled; otherwise a mark left visible
        // by an earlier book would show on a book without one.
        if (TextUtils.isEmpty(item.bookMark)) {
            mMarkView.setVisibility(View.GONE);
        } else {
            mMarkView.setVisibility(View.VISIBLE);
            mMarkView.setTip(item.bookMark);
            mMarkView.setGradientType(CornerMarkView.GradientType.PURPLE.name());
        }
        // Parsing and routing are wrapped together, so a null or malformed link or a failure
        // inside Router2 is logged instead of crashing the tap.
        itemView.setOnClickListener(v -> {
            try {
                Uri uri = Uri.parse(item.link);
                Router2.handleUri(itemView.getContext(), uri);
            } catch (Exception e) {
                Logger.w("RechargeSuccessRecommendViewHolder", e);
            }
        });
    }
}
