/*
 * Binds one image of a chat message's grid by loading the item's url into the view's image.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageLoader;

/**
 * Shows one image of a chat message.
 */
public class ChatImageViewHolder extends BaseViewHolder<ColumnBookModel> {
    private final ImageView image;

    public ChatImageViewHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so each bind only loads a new url.
        image = itemView.findViewById(R.id.image);
    }

    @Override
    public void bind(ColumnBookModel item, int position) {
        ImageLoader.load(image, item.url);
    }
}
