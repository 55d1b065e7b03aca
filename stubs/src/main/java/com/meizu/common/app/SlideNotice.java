// Stand-in for the Meizu common SlideNotice: a notice bar laid over the top (or bottom) of the activity's
// content, shown until cancelled, tapped away or, with a duration, for that many seconds.
package com.meizu.common.app;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SlideNotice {
    public interface OnClickNoticeListener {
        void onClick(SlideNotice notice);
    }

    private final Context mContext;
    private View mView;
    private int mGravity = Gravity.TOP;
    private int mDuration;
    private OnClickNoticeListener mListener;
    private boolean mShowing;

    private final Runnable mCancel = new Runnable() {
        @Override
        public void run() {
            cancelNotice();
        }
    };

    public SlideNotice(Context context) {
        mContext = context;
    }

    public static SlideNotice makeNotice(Context context, CharSequence text) {
        SlideNotice notice = new SlideNotice(context);
        TextView view = new TextView(context);
        view.setText(text);
        notice.setCustomView(view);
        return notice;
    }

    public void setCustomView(View view) {
        mView = view;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /** In seconds; 0 keeps the notice until it is cancelled. */
    public void setDuration(int seconds) {
        mDuration = seconds;
    }

    public void setSlideType(int type) {
    }

    public void setOnClickNoticeListener(OnClickNoticeListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void showNotice(boolean animate) {
        if (mShowing || mView == null) return;
        if (!(mContext instanceof Activity)) {
            Toast toast = new Toast(mContext);
            toast.setView(mView);
            toast.show();
            return;
        }
        ViewGroup content = ((Activity) mContext).findViewById(android.R.id.content);
        if (content == null) return;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClick(SlideNotice.this);
            }
        });
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP));
        mShowing = true;
        if (mDuration > 0) mView.postDelayed(mCancel, mDuration * 1000L);
    }

    public void cancelNotice() {
        if (!mShowing) return;
        mShowing = false;
        mView.removeCallbacks(mCancel);
        if (mView.getParent() instanceof ViewGroup) ((ViewGroup) mView.getParent()).removeView(mView);
    }
}
