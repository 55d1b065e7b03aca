/*
 * Provides a FrameLayout subclass that hides itself in every constructor and ignores its setters.
 * It can still be built from code or inflated from XML, but as a GONE view it never shows and
 * takes no layout space.
 */
package com.meizu.compaign.floatwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * @deprecated No functional, the view always stays hidden
 */
@Deprecated
public class FloatSwitcher extends FrameLayout {

    public FloatSwitcher(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public FloatSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting GONE after super overrides any visibility that the XML attributes applied.
        setVisibility(View.GONE);
    }

    public FloatSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, which is why the
     * TargetApi marker is there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatSwitcher(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVisibility(View.GONE);
    }

    /**
     * @deprecated No functional
     */
    @Deprecated
    public void setInnerPadding(int horizontalPadding, int verticalPadding) {
        return;
    }

    /**
     * @deprecated No functional
     */
    @Deprecated
    public void setCustcomView(int action, int rsid) {
        return;
    }

    /**
     * @deprecated No functional
     */
    @Deprecated
    public void setLineFlag(int flag) {
        return;
    }
}
