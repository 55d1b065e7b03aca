/*
 * Binds one timer banner page: cover, name, description, a countdown view and a rounded gradient
 * background. The background comes from the item's cached gradient or, on first bind, from the
 * cover's dark muted swatch sampled on an IO thread. Only one color load per holder is tracked,
 * and it is disposed on rebind and recycle, so a late result cannot paint over a newer item. The
 * timer is started on bind and stopped on recycle.
 */
package com.lanrera.zxbook.book.list.banner;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BannerTimerView;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

public class BannerTimerItemViewHolder extends BaseViewHolder<BannerTimerItem> implements View.OnClickListener {
    private View container;
    private BookView bookView;
    private TextView nameView;
    private TextView descView;
    private BannerTimerView timerView;
    private BannerTimerItem item;
    /**
     * The color load still running for this holder, or null when none is pending.
     */
    private Disposable colorDisposable;

    public BannerTimerItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.rl_container);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        timerView = itemView.findViewById(R.id.banner_timer);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BannerTimerItem item, int position) {
        this.item = item;
        // Cancels a color load left from the previous item before this item's views are set.
        disposeColorLoad();
        bookView.setImageUrl(item.imageUrl);
        nameView.setText(item.name);
        descView.setText(item.desc);
        // Only the first entry of timerColors is used, so the array must hold at least one color.
        timerView.setColor(item.timerColors[0]);
        timerView.setTime(item.time);
        timerView.start();
        // A cached gradient is drawn at once; otherwise the background changes only when sampling
        // finishes.
        if (item.gradientColors == null) {
            loadBackgroundColor(item.imageUrl, item);
        } else {
            GradientDrawable drawable = createBackground();
            drawable.setColors(item.gradientColors);
            container.setBackground(drawable);
        }
    }


    @Override
    public void recycle() {
        super.recycle();
        timerView.stop();
        bookView.recycle();
        disposeColorLoad();
    }

    private void disposeColorLoad() {
        if (colorDisposable != null) {
            colorDisposable.dispose();
            colorDisposable = null;
        }
    }

    @Override
    public void onClick(View v) {
        item.statistics.click();
        Router2.handleUri(v.getContext(), Uri.parse(item.linkUrl));
    }

    private GradientDrawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(ResourceUtils.getDimension(R.dimen.zx_distance_8));
        // The drawable takes the item view's current size, which is 0 by 0 before the first
        // layout.
        drawable.setSize(itemView.getWidth(), itemView.getHeight());
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

    @SuppressLint("CheckResult")
    public void loadBackgroundColor(final String image, final BannerTimerItem item) {
        disposeColorLoad();
        // Glide's blocking get() has to run off the main thread, so the map step runs on the IO
        // scheduler and results are applied on the main thread.
        colorDisposable = Single.just(true).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean aBoolean) throws Exception {
                return Palette.from(Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(image)
                        .submit()
                        .get())
                        .generate().getDarkMutedSwatch().getRgb();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer color) throws Exception {
                // The gradient is cached on the item before drawing, so a rebind of the same item
                // skips sampling.
                if (container != null) {
                    // The second color keeps the RGB values at 80% alpha; a fully opaque color
                    // with alpha 255 gives 204.
                    int startColor = Color.argb((int) (Color.alpha(color) * 0.8f), Color.red(color), Color.green(color), Color.blue(color));
                    item.gradientColors = new int[]{color, startColor};
                    GradientDrawable drawable = createBackground();
                    drawable.setColors(item.gradientColors);
                    container.setBackground(drawable);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e("BannerTimerItemViewHolder", "updateTabBackground exception : " + throwable);
                if (container != null) {
                    // Fixed fallback colors are cached on the item, so a failed sample is not
                    // retried on later binds.
                    item.gradientColors = new int[]{Color.parseColor("#B9A088"), Color.parseColor("#CDBCA7")};
                    GradientDrawable drawable = createBackground();
                    drawable.setColors(item.gradientColors);
                    container.setBackground(drawable);
                }
            }
        });
    }
}
