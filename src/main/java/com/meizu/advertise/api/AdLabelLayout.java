/*
 * A LinearLayout whose behaviour is handed to a LabelLayoutControllerProxy. Every constructor
 * creates the controller and calls init with the context and this view. Binding data, setting the
 * close listener and getting the label and close views all go through that controller.
 */
package com.meizu.advertise.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.advertise.proxy.LabelLayoutControllerProxy;

public class AdLabelLayout extends LinearLayout {

    private LabelLayoutControllerProxy controller;

    public AdLabelLayout(Context context) {
        super(context);
        initController(context);
    }

    public AdLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController(context);
    }

    public AdLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController(context);
    }

    /**
     * This LinearLayout constructor exists only from API level 21, hence the TargetApi mark; it
     * must not be called on older versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdLabelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initController(context);
    }

    /**
     * Called after super(), so the view already exists when the controller is initialised with it;
     * the controller field is set before init runs.
     */
    private void initController(Context context) {
        controller = new LabelLayoutControllerProxy(context);
        controller.init(context, this);
    }

    public void bindData(AdData data) {
        controller.bindData(data);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        controller.setOnCloseListener(listener);
    }

    public TextView getLabelView() {
        return controller.getLabelView();
    }

    public ImageView getCloseView() {
        return controller.getCloseView();
    }
}
