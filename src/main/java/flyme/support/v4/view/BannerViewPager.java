/*
 * Shows banner pages with their neighbours peeking in from the sides. Left and right padding, with
 * padding clipping off, leave room for those neighbours, and a page transformer shrinks and slides
 * each page by its distance from the centred slot. On API 21 and later the transformer also
 * overlaps side pages under the centre page using elevation; older devices get a transformer that
 * never sets Z. The scale setters forward to whichever transformer init picked, and
 * startAdvertAnimation plays a one-off entrance effect on the centre page and its two neighbours.
 */
package flyme.support.v4.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import flyme.support.v4.viewpager.R;

public class BannerViewPager extends LayerAniViewPager {

    /**
     * Advert animations use this plus 32, so they last 480 ms.
     */
    public static final int AUTO_PLAY_DURATION = 448;
    public static final long AUTO_PLAY_DELAY = 4500;
    private BannerPageTransformerInterface pageTransformer;
    /**
     * Pixels by which side pages slide toward the centre page. It is read on every transform, and
     * only by the API 21 transformer.
     */
    private float overlapWidth = 40;
    private static final Interpolator defaultScrollInterpolator = PathInterpolatorCompat.create(0.33f, 0, 0.2f, 1);
    private static final Interpolator fastOutInterpolator = PathInterpolatorCompat.create(0.1f,0.415f, 0.08f,1);
    private static final Interpolator slowInInterpolator = PathInterpolatorCompat.create(0.08f,0, 0.1f,1);
    private static final Interpolator bounceInterpolator = PathInterpolatorCompat.create(0.086f,0.357f, 0.1f,1);
    private static final Interpolator standardInterpolator = PathInterpolatorCompat.create(0.4f,0, 0.1f,1);
    private static final Interpolator overshootInterpolator = PathInterpolatorCompat.create(0.086f,0.635f, 0.1f,1);
    private static final Interpolator gentleInterpolator = PathInterpolatorCompat.create(0.08f,0, 0.1f,1);

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The side padding, taken from dimensions, is what keeps neighbouring pages visible once
     * clipping to padding is off. The transformers subtract the left padding from each position
     * for the same reason.
     */
    private void init() {
        setFlipMode(FlipMode.FLIP_MODE_DEFAULT);
        setInterpolator(defaultScrollInterpolator);
        // setZ exists only from API 21, so older devices get the transformer that does not call
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageTransformer = new ZoomOutPageTransformerL();
        } else {
            pageTransformer = new ZoomOutPageTransformer();
        }
        setPageTransformer(true, (PageTransformer)pageTransformer);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.mz_banner_viewpager_padding_left), getPaddingTop(),
                getContext().getResources().getDimensionPixelOffset(R.dimen.mz_banner_viewpager_padding_right), getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateAfterLayout();
    }

    /**
     * Forces a fresh layout after reattaching, so onLayout and updateAfterLayout run again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    /**
     * Both transformers derive their slide distance once, on their first transform, from the
     * scales in effect then. Set these before pages are first laid out so the slide matches the
     * new scales.
     */
    public void setMinScaleLager(float minScaleLager) {
        pageTransformer.setMinScaleLager2(minScaleLager);
    }

    public void setMinScaleSmall(float minScaleSmall) {
        pageTransformer.setMinScaleSmall2(minScaleSmall);
    }

    public void setOverlap(float overlap) {
        overlapWidth = overlap;
    }

    public void startAdvertAnimation() {
        int x = getScrollX();
        // pageX is the width of one page slot, and positionOffset is the left padding expressed in
        // pages, the same shift the transformers remove.
        int pageX = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();
        float positionOffset = (float)getPaddingLeft() / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int trX = getContext().getResources().getDimensionPixelOffset(R.dimen.mz_banner_view_advert_translate_x);
        final Interpolator interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.7f, 1f);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Decor children are not pages and stay still.
            if (lp.isDecor) continue;
            // Example: a pager 1080 wide with 60 padding on each side gives pageX 960 and
            // positionOffset 0.0625. A child whose left is 60 past scrollX gets 0.0625-0.0625 = 0,
            // the centre page; one 900 before scrollX gets -0.9375-0.0625 = -1, the left
            // neighbour.
            float offset = (float)(child.getLeft() - x) / pageX;
            offset = offset - positionOffset;
            // The 0.1 window tolerates small misalignment, and pages further away are not
            // animated.
            if (offset > -0.1f && offset < 0.1f) {
                // The centre page grows from 95 percent to full size.
                Animation scale = new ScaleAnimation(0.95f, 1f, 0.95f, 1f, getWidth() / 2, getHeight() / 2);
                scale.setDuration(AUTO_PLAY_DURATION + 32);
                scale.setInterpolator(interpolator);
                child.startAnimation(scale);
            } else if (offset > -1.1f && offset < -0.9f) {
                // The left neighbour slides in from trX pixels away, and the right one below
                // slides in from -trX.
                Animation translate = new TranslateAnimation(trX, 0, 0, 0);
                translate.setDuration(AUTO_PLAY_DURATION + 32);
                translate.setInterpolator(interpolator);
                child.startAnimation(translate);
            } else if (offset > 0.9f && offset < 1.1f) {
                Animation translate = new TranslateAnimation(-trX, 0, 0, 0);
                translate.setDuration(AUTO_PLAY_DURATION + 32);
                translate.setInterpolator(interpolator);
                child.startAnimation(translate);
            }
        }
    }

    /**
     * Lets the pager pass scale settings on without knowing which transformer is active.
     */
    interface BannerPageTransformerInterface {
        void setMinScaleLager2(float minScaleLager);
        void setMinScaleSmall2(float minScaleSmall);
    }

    /**
     * realPos below is 0 for the page in the centred slot, -1 for its left neighbour and 1 for the
     * right one. pageOffsetX is half the width a page loses when shrinking from minScaleLager to
     * minScaleSmall, so a 900-wide page at scales 1 and 0.914 gives 38.7.
     */
    class ZoomOutPageTransformer implements BannerPageTransformerInterface, ViewPager.PageTransformer {

        private float minScaleLager = 1f;
        private float minScaleSmall = 0.914f;
        private float pageOffsetX = 0;
        private int pageWidth = 0;

        private ZoomOutPageTransformer() {}

        @Override
        public void transformPage(View view, float position) {
            float realPos = position - (float)getPaddingLeft() / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            // Width and slide distance come from the first page transformed and are not recomputed
            // afterwards.
            if (pageWidth == 0) {
                pageWidth = view.getWidth();
                pageOffsetX = pageWidth * (2 - minScaleLager - minScaleSmall) / 2;
            }
            // Pages one slot or more to the left rest at the small scale, shifted inward by the
            // lost width.
            if (realPos <= -1) {
                view.setTranslationX(pageOffsetX);
                view.setScaleX(minScaleSmall);
                view.setScaleY(minScaleSmall);
            } else if (realPos <= 1) {
                float scale = minScaleLager - minScaleSmall;
                // Scale falls linearly with distance, so realPos 0.5 gives 0.914 + 0.086 × 0.5 =
                // 0.957 with the default scales.
                scale = scale * Math.abs(1 - Math.abs(realPos));
                float translationX = -pageOffsetX * realPos;
                if (realPos <= -0.5) {
                    view.setTranslationX(translationX);
                } else if (realPos <= 0) {
                    view.setTranslationX(translationX);
                } else if (realPos >= 0.5) {
                    view.setTranslationX(translationX);
                } else {
                    view.setTranslationX(translationX);
                }
                view.setScaleX(minScaleSmall + scale);
                view.setScaleY(minScaleSmall + scale);
            } else {
                view.setScaleX(minScaleSmall);
                view.setScaleY(minScaleSmall);
                view.setTranslationX(-pageOffsetX);
            }
        }

        @Override
        public void setMinScaleLager2(float minScaleLager) {
            this.minScaleLager = minScaleLager;
        }

        @Override
        public void setMinScaleSmall2(float minScaleSmall) {
            this.minScaleSmall = minScaleSmall;
        }
    }

    /**
     * Same scaling as the transformer above, plus an overlapWidth slide for side pages and
     * elevation that draws the centre page over them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class ZoomOutPageTransformerL implements BannerPageTransformerInterface, ViewPager.PageTransformer {

        private float minScaleLager = 1f;
        private float minScaleSmall = 0.914f;
        private float pageOffsetX = 0;

        private ZoomOutPageTransformerL() {}

        @Override
        public void transformPage(View view, float position) {
            float realPos = position - (float)getPaddingLeft() / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            // A computed 0, for example from a page not yet measured, leaves the field at 0, so
            // the next call tries again.
            if (pageOffsetX == 0) {
                pageOffsetX = view.getWidth() * (2 - minScaleLager - minScaleSmall) / 2;
            }
            if (realPos <= -1) {
                view.setTranslationX(pageOffsetX + overlapWidth);
                view.setScaleX(minScaleSmall);
                view.setScaleY(minScaleSmall);
                view.setZ(1);
            } else if (realPos <= 1) {
                float scale = minScaleLager - minScaleSmall;
                scale = scale * Math.abs(1 - Math.abs(realPos));
                float translationX = -pageOffsetX * realPos;
                if (realPos <= -0.5) {
                    // The extra slide grows from 0 at -0.5 to overlapWidth at -1, meeting the
                    // resting value used at -1 and below. At -0.75 it adds half of overlapWidth.
                    view.setTranslationX(translationX + overlapWidth * Math.abs(0.5f - Math.abs(realPos)) / 0.5f);
                } else if (realPos <= 0) {
                    view.setTranslationX(translationX);
                } else if (realPos >= 0.5) {
                    // Mirrors the left case, pulling right-side pages left by up to overlapWidth.
                    view.setTranslationX(translationX - overlapWidth * Math.abs(0.5f - Math.abs(realPos)) / 0.5f);
                } else {
                    view.setTranslationX(translationX);
                }

                // Pages within half a slot of the centre get Z 10 and draw above side pages at Z
                // 1.
                if (realPos >= -0.5  && realPos <= 0.5) {
                    view.setZ(10);
                } else {
                    view.setZ(1);
                }
                view.setScaleY(minScaleSmall + scale);
                view.setScaleX(minScaleSmall + scale);
            } else {
                view.setZ(1);
                view.setScaleX(minScaleSmall);
                view.setScaleY(minScaleSmall);
                view.setTranslationX(-pageOffsetX - overlapWidth);
            }
        }

        @Override
        public void setMinScaleLager2(float minScaleLager) {
            this.minScaleLager = minScaleLager;
        }

        @Override
        public void setMinScaleSmall2(float minScaleSmall) {
            this.minScaleSmall = minScaleSmall;
        }
    }
}
