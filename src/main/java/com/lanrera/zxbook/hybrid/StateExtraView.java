/*
 * Shows loading and error states for a hybrid page. The constructor inflates one layout that holds
 * a loading block, with an animated WebP image, and a state block, with an icon and a message.
 * Each state callback then picks which block is visible, starts or stops the loading animation and
 * sets the message. onFail and onNoNetwork show the same icon and text, and onEmpty leaves the
 * current view as it is.
 */
package com.lanrera.zxbook.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.view.WebPImageView;
import com.lanrera.zxbook.R;

public class StateExtraView extends HybridExtraView {
    private final LinearLayout loadingLayout;
    private final LinearLayout stateLayout;
    private final WebPImageView loadingImage;
    private final ImageView stateImage;
    private final TextView stateText;

    public StateExtraView(@NonNull Context context) {
        super(context);

        // The layout is inflated with attachToRoot false and then added by hand, so its root
        // becomes a child of this view. The findViewById calls below depend on that.
        View view = LayoutInflater.from(context).inflate(R.layout.zx_hybrid_extra_layout, this, false);
        addView(view);

        loadingLayout = findViewById(R.id.ll_loading);
        stateLayout = findViewById(R.id.ll_state);
        loadingImage = findViewById(R.id.wiv_loading);
        stateImage = findViewById(R.id.iv_state);
        stateText = findViewById(R.id.tv_state);
        // The loading image is loaded with animation turned off. onLoading starts the animation,
        // and onFail and onNoNetwork stop it, so it only plays while the loading block is visible.
        loadingImage.setAnimated(false);
        ImageLoader.loadImage(loadingImage, R.drawable.zx_loading_webp, false);
    }

    @Override
    public void onLoading() {
        // The loading block is shown and the state block is hidden, so the two never appear
        // together.
        loadingLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        stateText.setVisibility(VISIBLE);
        ImageLoader.startAnimation(loadingImage);
        stateText.setText(R.string.zx_loading_to_load);
    }

    @Override
    public void onFail() {
        loadingLayout.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
        ImageLoader.stopAnimation(loadingImage);
        stateImage.setImageResource(R.drawable.zx_icon_error_view);
        stateText.setText(R.string.zx_network_exception);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onNoNetwork() {
        loadingLayout.setVisibility(GONE);
        ImageLoader.stopAnimation(loadingImage);
        stateLayout.setVisibility(VISIBLE);
        stateImage.setImageResource(R.drawable.zx_icon_error_view);
        stateText.setText(R.string.zx_network_exception);
    }
}
