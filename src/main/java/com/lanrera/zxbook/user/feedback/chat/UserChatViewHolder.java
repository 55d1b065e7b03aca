/*
 * Binds a UserChatMessage to a chat row. It loads the avatar when a URL is present and shows or
 * hides the text. The image list's top margin is removed when there is no text and restored when
 * text returns. The images appear in a grid of up to three columns, with each URL decoded before
 * it is put in a ColumnBookModel for ChatImageViewHolder.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.img.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserChatViewHolder extends BaseViewHolder<UserChatMessage> {
    @BindView(R.id.iv_feedback_user_head)
    ImageView ivFeedbackUserHead;
    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;
    @BindView(R.id.feedback_img_list)
    RecyclerView feedbackImgList;
    /**
     * Holds the layout's original top margin for the image list. The value -1 means it has not
     * been captured yet. The first bind without text saves it.
     */
    private int imgListTopMargin = -1;

    public UserChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Each holder maps ColumnBookModel in the shared registry, so the nested image adapter can
        // create its rows.
        ViewHolderRegistry.getInstance().register(ColumnBookModel.class, R.layout.zx_item_feedback_chat_img, ChatImageViewHolder.class);
    }

    @Override
    public void bind(UserChatMessage data, int position) {
        if (!TextUtils.isEmpty(data.userIconUrl)) {
            Logger.d("UserChatViewHolder", "ImageUtils.loadCirImage(ivFeedbackUserHead, item.userIconUrl);");
            ImageLoader.loadCircleImage(ivFeedbackUserHead, data.userIconUrl);
        }

        if (!TextUtils.isEmpty(data.content)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(data.content);
            // For example, a layout margin of 8 is saved and set to 0 for a text-less message,
            // then set back to 8 when this recycled holder shows text.
            if (imgListTopMargin >= 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams();
                layoutParams.topMargin = imgListTopMargin;
                feedbackImgList.setLayoutParams(layoutParams);
            }
        } else {
            tvFeedbackContent.setVisibility(View.GONE);
            //消息content为空时，去掉图片列表的上间隙
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) feedbackImgList.getLayoutParams();
            // The margin is captured only once, before it is first set to 0. Otherwise a later
            // bind would save 0 as the original.
            if (imgListTopMargin < 0) {
                imgListTopMargin = layoutParams.topMargin;
            }
            layoutParams.topMargin = 0;
            feedbackImgList.setLayoutParams(layoutParams);
        }

        if (data.images != null && !data.images.isEmpty()) {
            feedbackImgList.setVisibility(View.VISIBLE);
            // Up to three columns. For example, 4 images give 3 columns over two rows.
            int spanCount = Math.min(data.images.size(), 3);
            feedbackImgList.setLayoutManager(new GridLayoutManager(feedbackImgList.getContext(), spanCount));
            ItemAdapter adapter = new ItemAdapter();
            for (String img : data.images) {
                ColumnBookModel model = new ColumnBookModel();
                try {
                    // Decoding turns percent escapes such as "%2F" back into "/", and also turns
                    // "+" into a space.
                    model.url = URLDecoder.decode(img, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    model.url = img;
                }
                adapter.addItem(model);
            }
            feedbackImgList.setAdapter(adapter);
        } else {
            feedbackImgList.setVisibility(View.GONE);
        }
    }
}
