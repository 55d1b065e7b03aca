// Stand-in for the Flyme LayerAniViewPager: a ViewPager whose page scroller takes a caller's interpolator.
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class LayerAniViewPager extends ViewPager {
    public enum FlipMode { FLIP_MODE_DEFAULT }

    private FlipMode mFlipMode = FlipMode.FLIP_MODE_DEFAULT;

    public LayerAniViewPager(Context context) {
        super(context);
    }

    public LayerAniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlipMode(FlipMode mode) {
        mFlipMode = mode;
    }

    public FlipMode getFlipMode() {
        return mFlipMode;
    }

    /** Replaces the pager's scroller by one that runs with the given interpolator. */
    public void setInterpolator(Interpolator interpolator) {
        try {
            Field f = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(this, new Scroller(getContext(), interpolator));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies the page transformer to the pages as they now lie. */
    protected void updateAfterLayout() {
        if (getAdapter() != null && getChildCount() > 0 && getWidth() > 0) {
            onPageScrolled(getCurrentItem(), 0f, 0);
        }
    }
}
