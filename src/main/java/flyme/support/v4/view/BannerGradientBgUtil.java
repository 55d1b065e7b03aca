/*
 * Positions and fades a banner's gradient background view as the banner scrolls vertically or its
 * pages are swiped sideways, and tints it with a fixed or blended colour. setGradientBgPosition
 * must run first: on the banner's next layout it records the banner's top in bannerTopY and pads
 * the background to line up with the content view. dealBannerScrollY does nothing until that top
 * is recorded. All state is static, so every banner in the process shares one recorded top and one
 * maximum scroll distance.
 */
package flyme.support.v4.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import flyme.support.v4.viewpager.R;

public class BannerGradientBgUtil {
    /**
     * Pixel distance at which vertical scrolling has fully faded the background; it is overwritten
     * from a dimension on every setGradientBgPosition call.
     */
    private static int maxScrollY = 150;
    /**
     * -1 means not yet recorded; it stays -1 until the layout listener fires.
     */
    private static int bannerTopY = -1;
    /**
     * Half a page of horizontal swipe fades the background fully out.
     */
    private static float maxScrollFraction = 0.5f;
    public static final int DEFAULT_BG_COLOR = 0x1A000000;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static void setGradientBgPosition(View bannerView, View bgView, View contentView, final int topY) {
        if (bannerView == null || bgView == null || contentView == null) return;
        maxScrollY = bannerView.getResources().getDimensionPixelOffset(R.dimen.mz_banner_view_gradient_bg_scrolly_max);
        bannerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes the listener run only once, on the first layout
                // change after registration.
                v.removeOnLayoutChangeListener(this);
                int[] location = new int[2];
                // A topY of -1 asks for the banner's real screen position instead of a
                // caller-given value.
                if (topY == -1) {
                    v.getLocationOnScreen(location);
                    bannerTopY = location[1];
                } else {
                    bannerTopY = topY;
                }
                int newTopY = bannerTopY + v.getPaddingTop() ;
                int[] viewLocation = new int[2];
                contentView.getLocationOnScreen(viewLocation);
                int viewTopY = viewLocation[1];
                int serviceHeight = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
                int viewHeight = contentView.getHeight();
                // Falls back to a fixed height when the content view has not been measured yet.
                if (viewHeight <= 0) {
                    viewHeight = v.getResources().getDimensionPixelOffset(R.dimen.mz_banner_view_gradient_bg_height);
                }
                // Centres the content height within the banner's padded height, then makes that
                // offset relative to the content view. Example: a banner top of 100 with 20 top
                // padding, a padded height of 300, a content height of 200 and a content top of 90
                // give (300-200)/2 = 50, so the padding is 120+50-90 = 80.
                int paddingTop = (serviceHeight - viewHeight) / 2;
                paddingTop = newTopY + paddingTop - viewTopY;
                bgView.setPadding(0, paddingTop, 0, 0);
            }
        });
    }

    public static void setGradientBgPosition(View bannerView, View bgView, View contentView) {
        setGradientBgPosition(bannerView, bgView, contentView, -1);
    }

    public static void dealBannerScrollY(View bannerView, View bgView) {
        dealBannerScrollY(bannerView, bgView, null);
    }

    public static void dealBannerScrollY(View bannerView, View bgView, final Drawable bgColor) {
        if (bannerView == null || bgView == null || bannerTopY == -1) return;
        int[] location = new int[2];
        bannerView.getLocationOnScreen(location);
        int newTopY = location[1];
        // Distance moved in either direction from the recorded top, capped at maxScrollY.
        int scrollDis = Math.abs(newTopY - bannerTopY);
        scrollDis = scrollDis > maxScrollY ? maxScrollY : scrollDis;
        // With the 100 divisor the fade spans the last 100 pixels before the cap. With maxScrollY
        // 150, a distance of 40 gives 1.1, which is clamped to 1; 100 gives 0.5 and 150 gives 0.
        float alpha = (maxScrollY - scrollDis) / 100f;
        alpha = alpha > 1 ? 1 : alpha;
        alpha = alpha < 0 ? 0 : alpha;
        bgView.setAlpha(alpha);
        // The optional drawable fades in as the view fades out, so a view alpha of 0.5 gives it
        // 127.
        if (bgColor != null) {
            bgColor.setAlpha((int) (255 * (1 - alpha)));
        }
        // While the banner sits at or below its recorded top, the drawable is hidden whatever the
        // distance.
        if (newTopY >= bannerTopY && bgColor != null) {
            bgColor.setAlpha(0);
        }
    }

    public static void dealBannerScrollX(View bgView, float positionOffset, int position) {
        if (bgView == null) return;
        // A RIGHT swipe has its offset mirrored, so the background fades as the page leaves in
        // either direction.
        if (position == RIGHT) {
            positionOffset = 1 - positionOffset;
        }
        positionOffset = positionOffset > maxScrollFraction ? maxScrollFraction : positionOffset;
        // Offset 0 gives alpha 255, 0.25 gives 127, and anything from 0.5 up gives 0; bgView must
        // have a background.
        bgView.getBackground().setAlpha((int)(255 * (maxScrollFraction - positionOffset) / maxScrollFraction));
    }

    public static void setBannerGradientBgColor(View bgView, int color) {
        if (bgView == null) return;
        // SRC_IN keeps the background's own alpha shape and replaces its colour.
        bgView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setBannerGradientBgColor(View bgView, int from, int to ,float fraction) {
        if (bgView == null) return;
        int red1 = Color.red(from);
        int green1 = Color.green(from);
        int blue1 = Color.blue(from);
        int red2 = Color.red(to);
        int green2 = Color.green(to);
        int blue2 = Color.blue(to);
        // Each channel moves linearly and is truncated toward zero: red 200 to 100 at fraction
        // 0.25 gives 175. Color.rgb builds an opaque colour, so the inputs' alpha is dropped.
        int red = (int) (red1 + (red2 - red1) * fraction);
        int green = (int) (green1 + (green2 - green1) * fraction);
        int blue = (int) (blue1 + (blue2 - blue1) * fraction);
        setBannerGradientBgColor(bgView, Color.rgb(red, green, blue));
    }
}
