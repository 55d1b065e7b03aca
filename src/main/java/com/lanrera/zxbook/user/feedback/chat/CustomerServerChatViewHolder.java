/*
 * Binds one customer-service ChatMessage to a chat row. The text view is shown only when the
 * message has content. Messages of type 3 or 4 show an upload button that sends a FEEDBACK_UPLOAD
 * item event, with the message and its position, to the adapter's listener. All other messages
 * with images get a nested grid of up to three columns. In that grid each image URL becomes a
 * ColumnBookModel, drawn by ChatImageViewHolder.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;

public class CustomerServerChatViewHolder extends BaseViewHolder<ChatMessage> {

    @BindView(R.id.tv_feedback_content)
    TextView tvFeedbackContent;
    @BindView(R.id.btn_upload)
    TextView btnUpload;
    @BindView(R.id.img_list)
    RecyclerView imgList;

    public CustomerServerChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Runs for every holder that is built. It maps ColumnBookModel to the chat image layout in
        // the shared registry, so the nested adapters created in bind can inflate image rows.
        ViewHolderRegistry.getInstance().register(ColumnBookModel.class, R.layout.zx_item_feedback_chat_img, ChatImageViewHolder.class);
    }

    @Override
    public void bind(ChatMessage data, int position) {
        // Rows are recycled, so both branches set visibility. An empty message must hide text left
        // over from an earlier bind.
        if (!TextUtils.isEmpty(data.content)) {
            tvFeedbackContent.setVisibility(View.VISIBLE);
            tvFeedbackContent.setText(data.content);
        } else {
            tvFeedbackContent.setVisibility(View.GONE);
        }

        // 3：上传失败需重传，4：等待选择图片上传
        boolean needUploadImg = data.type == 3
                || data.type == 4;
        btnUpload.setVisibility(needUploadImg ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so that the click reports this bind's data and
        // position, not those of a recycled row.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServerChatViewHolder.this.dispatchItemEvent(ItemClickListener.ItemEvent.FEEDBACK_UPLOAD, data, position);
            }
        });

        // While an upload is pending (type 3 or 4), images are hidden even if the list is
        // non-empty.
        if (!needUploadImg && data.images != null && !data.images.isEmpty()) {
            imgList.setVisibility(View.VISIBLE);
            // The column count is capped at three. For example, 2 images give 2 columns, and 5
            // images give 3 columns over two rows. A fresh grid manager and adapter are built on
            // every bind.
            int spanCount = Math.min(data.images.size(), 3);
            imgList.setLayoutManager(new GridLayoutManager(imgList.getContext(), spanCount));
            ItemAdapter adapter = new ItemAdapter();
            for (String img : data.images) {
                ColumnBookModel model = new ColumnBookModel();
                model.url = img;
                adapter.addItem(model);
            }
            imgList.setAdapter(adapter);
        } else {
            imgList.setVisibility(View.GONE);
        }

    }
}
