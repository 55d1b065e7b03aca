/*
 * Static helpers that start Glide requests into an ImageView. Each request is built by request()
 * and optionally given RequestOptions: a placeholder, a size override, rounding from rounded(), or
 * circle crop. Resource-id loads that need no transform skip Glide and set the image directly,
 * which lets loadImage start an animated drawable at once. Tinting and animation helpers act on
 * the view's current drawable or background.
 */
package com.lanrera.zxbook.base.img;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide: plain, with a placeholder, with rounded corners (radius in
 * dp), circular, or from a resource; also tints icons and starts/stops animated drawables.
 */
public class ImageLoader {
    private static int px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static RequestBuilder<Drawable> request(ImageView view, Object model) {
        // Glide.with on the view's context ties the request to that context's lifecycle.
        return Glide.with(view.getContext()).load(model);
    }

    private static RequestOptions rounded(Context context, int radiusDp) {
        // A radius of 0 or less gives empty options. Otherwise the image is center-cropped first
        // and rounded after, so the corners fall on the part that is shown.
        return radiusDp > 0 ? new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(px(context, radiusDp))) : new RequestOptions();
    }

    public static void load(ImageView view, String url) {
        request(view, url).into(view);
    }

    public static void load(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void load(ImageView view, String url, int placeholder) {
        // The same drawable serves as the placeholder and as the error image.
        request(view, url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(view);
    }

    public static void load(ImageView view, String url, int placeholder, int error) {
        request(view, url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(view);
    }

    public static void load(Context context, ImageView view, String url, int radiusDp) {
        request(view, url).apply(rounded(context, radiusDp)).into(view);
    }

    public static void load(Context context, ImageView view, String url, int placeholder, int radiusDp) {
        // rounded() returns fresh options, so adding the placeholder here does not affect other
        // calls.
        request(view, url).apply(rounded(context, radiusDp).placeholder(placeholder).error(placeholder)).into(view);
    }

    /**
     * A cover of the given size in pixels; a placeholder of 0 means none.
     */
    public static void load(ImageView view, String url, int placeholder, int width, int height) {
        // override decodes at exactly width by height pixels, and centerCrop fills that box
        // without distortion.
        RequestOptions options = new RequestOptions().override(width, height).centerCrop();
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        request(view, url).apply(options).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }

    public static void loadImage(Context context, ImageView view, String url, int radiusDp) {
        load(context, view, url, radiusDp);
    }

    public static void loadImage(ImageView view, int resId, boolean animate) {
        // The drawable is set synchronously, so startAnimation can find it right away.
        view.setImageResource(resId);
        if (animate) {
            startAnimation(view);
        }
    }

    public static void loadWebP(ImageView view, int resId, boolean animate) {
        loadImage(view, resId, animate);
    }

    public static void loadWebp(ImageView view, String url, boolean responseOnLayout, boolean scaleForRtl) {
        load(view, url);
    }

    public static boolean isWebp(String url) {
        // The query string is dropped and the case is ignored before the suffix test:
        // "A.WEBP?w=100" gives true, and null gives false.
        return url != null && url.toLowerCase().split("\\?")[0].endsWith(".webp");
    }

    public static void loadCircleImage(ImageView view, String url) {
        // circleCropTransform crops the image to a circle inscribed in its shorter side.
        request(view, url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public static void loadResource(ImageView view, int resId, int radiusDp) {
        // The resource goes through Glide, unlike load(view, resId), so the rounding transform can
        // be applied.
        request(view, resId).apply(rounded(view.getContext(), radiusDp)).into(view);
    }

    public static void display(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void clear(ImageView view) {
        // Cancels any pending request for the view and releases the image it held.
        Glide.with(view.getContext()).clear(view);
    }

    public static Uri getResourceUri(Context context, int resId, String type) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + type + "/"
                + context.getResources().getResourceEntryName(resId));
    }

    public static void tint(ImageView view, int color) {
        // SRC_IN keeps the drawable's alpha and replaces its colour, so an icon's shape stays
        // while its colour changes.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTint(View view, int color) {
        // ImageViews are tinted through the view's colour filter. Other views get their background
        // tinted, and a view without a background is left unchanged.
        if (view instanceof ImageView) {
            tint((ImageView) view, color);
        } else if (view.getBackground() != null) {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyTint(View view, int color) {
        setTint(view, color);
    }

    public static void startAnimation(ImageView view) {
        // Only Animatable drawables, such as AnimationDrawable, react; any other drawable is
        // ignored.
        if (view.getDrawable() instanceof Animatable) {
            ((Animatable) view.getDrawable()).start();
        }
    }

    public static void stopAnimation(ImageView view) {
        if (view.getDrawable() instanceof Animatable) {
            ((Animatable) view.getDrawable()).stop();
        }
    }
}
