/*
 * Shows the feedback form's picked images as a grid of thumbnails, where an entry with an empty
 * url stands for the add-image tile. The host fills the list through images, addImage and
 * removeImage, and hears about taps through OnImageActionListener. The close button's handler
 * edits the list itself, puts the add tile back when needed and refreshes the whole list before it
 * reports the removal.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrera.zxbook.base.img.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImageAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the host, and getItemCount and binding read straight from it. addImage and
     * removeImage do not notify, so a caller must refresh the view after using them.
     */
    public List<ImageBean> images = new ArrayList<>();
    private OnImageActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        bindHolder(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void addImage(ImageBean imageBean) {
        images.add(imageBean);
    }

    public void removeImage(int pos) {
        images.remove(pos);

    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.zx_feedback_image_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindHolder(final ImageViewHolder holder, final int position) {
        ImageBean imageBean = images.get(position);
        // A null or empty url marks the add tile. It shows the add icon, hides the close button
        // and reports a tap with the holder's current adapter position.
        if (TextUtils.isEmpty(imageBean.url)) {
            holder.image.setImageResource(R.drawable.zx_ic_feedback_add_image);
            holder.closeButton.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick(holder.getAdapterPosition());
                    }

                }
            });
        } else {
            ImageLoader.load(holder.image, imageBean.url);
            // Clears any add-tile listener left on a recycled holder, so tapping a thumbnail does
            // nothing.
            holder.image.setOnClickListener(null);
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: four entries that all have urls means the grid was full with no add
                    // tile. After one is removed three remain, and a new empty ImageBean brings
                    // the add tile back. The && keeps images.get(3) from running on a shorter
                    // list.
                    boolean isFull = getItemCount() == 4 && !TextUtils.isEmpty(images.get(3).url);
                    removeImage(position);
                    // A list left empty by the removal also gets an add tile, so this path never
                    // leaves the grid blank.
                    if (getItemCount() == 0 || isFull) {
                        addImage(new ImageBean());
                    }
                    // The whole list is refreshed because entries shift and one may be appended.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onRemoveClick(position);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image, closeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            closeButton = (ImageView) itemView.findViewById(R.id.img_close);
        }
    }

    public interface OnImageActionListener {
        void onRemoveClick(int position);

        void onAddClick(int position);
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }
}
