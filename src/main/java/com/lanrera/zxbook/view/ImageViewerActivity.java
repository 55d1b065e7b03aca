/*
 * Full-screen viewer that loads one image from the URL passed at launch and closes when its
 * container is tapped; the swipe-back base activity supplies the layout hookup and the initViews
 * and initData calls.
 */
package com.lanrera.zxbook.view;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class ImageViewerActivity extends SwipeBackActivity {
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.container)
    View mContainer;

    /**
     * The URL travels in the "img_url" extra, which initViews reads back.
     */
    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("img_url", imgUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_image_viewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Bundle bundle) {
        // A missing or empty URL skips loading and leaves the image view blank, but tapping still
        // closes the screen.
        String imgUrl = getIntent().getStringExtra("img_url");
        Logger.d(tag, "ImageViewerActivity --- initView(), imgUrl = " + imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.load(mImageView, imgUrl);
        }

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
