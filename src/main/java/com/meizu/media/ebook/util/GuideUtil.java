/*
 * Shows the reading guide as a full-screen overlay window above the app and fades it in and out.
 * sendMessage adds the view to the WindowManager and posts message 1, which fades the guide in. A
 * tap, the back key (message 2) or a HideGuideEvent hides it. The tap and the back key fade it
 * out, then remove it. The event removes it at once. The flags shown, guideInstance and
 * hideHandled, all shared by these paths, keep the view from being removed twice.
 */
package com.meizu.media.ebook.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.event.HideGuideEvent;

public class GuideUtil extends FrameLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View guideView;
    /**
     * True from showAnimator until a hide begins. A view that is added but not yet faded in still
     * counts as not shown.
     */
    private boolean shown;
    private RelativeLayout guideLayout;
    /**
     * The view to remove from the window. It is set on each sendMessage and cleared by the event
     * hide.
     */
    private GuideUtil guideInstance;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    private Handler handler;
    private boolean tapLeftTurnPage;
    private TextView previousPageTips;
    private MainThreadStickyEventListener<HideGuideEvent> hideGuideListener;
    /**
     * Guards against the hide animation's end handler removing the view more than once per fade.
     */
    private boolean hideHandled = false;

    public GuideUtil(Context context) {
        this(context, null);
    }

    public GuideUtil(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this FrameLayout, so guideView is this view itself.
        guideView = LayoutInflater.from(context).inflate(R.layout.guide_layout, this);
        guideLayout = (RelativeLayout) guideView.findViewById(R.id.reading_guide);
        previousPageTips = (TextView)guideView.findViewById(R.id.previous_page_tips);
        guideLayout.setVisibility(GONE);
        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps count only while the guide is shown. The event listener is stopped first,
                // so an event arriving during the fade can't remove the view a second time.
                if (shown) {
                    hideGuideListener.stopListening();
                    hideAnimator();
                }
            }
        });
        initAnimators();
        initWindow(context);
        guideInstance = this;
        hideGuideListener = new MainThreadStickyEventListener<HideGuideEvent>() {
            @Override
            public void onEventMainThread(HideGuideEvent event) {
                // The event path removes the view at once, with no fade. Clearing guideInstance
                // makes a later hideAnimator return early until the next show.
                if (shown) {
                    shown = false;
                    guideLayout.setVisibility(GONE);
                    windowManager.removeView(guideInstance);
                    hideGuideListener.stopListening();
                    guideInstance = null;
                }
            }
        };
        // The listener is started here, so a HideGuideEvent is heard even before the first
        // sendMessage.
        hideGuideListener.startListening();

        // The handler is bound to the looper of the thread that built this view.
        handler = new SafeHandler();
    }

    public void setTapLeftTurnPage(boolean tapLeftTurnPage) {
        this.tapLeftTurnPage = tapLeftTurnPage;
        if(this.tapLeftTurnPage){
            // The previous-page tip is hidden here and made visible again when the flag is
            // turned off.
            previousPageTips.setVisibility(INVISIBLE);
            guideLayout.setBackgroundResource(R.drawable.ic_reading_guide_left_turn_page);
        }else{
            previousPageTips.setVisibility(VISIBLE);
            guideLayout.setBackgroundResource(R.drawable.ic_reading_guide);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retValue = false;
        // The back key is always consumed while the overlay has focus. The hide is posted as
        // message 2 instead of being called directly. Any other key goes through normal dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            handler.sendEmptyMessage(2);
            retValue = true;
        }
        else{
            retValue = super.dispatchKeyEvent(event);
        }
        return retValue;
    }
    /**
     * Uses the application context's WindowManager. It sets a full-screen, transparent, centred
     * window of the toast type that fills the screen.
     */
    private void initWindow(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
    /**
     * Both fades animate the guide layout's alpha, over 500 ms each.
     */
    private void initAnimators() {
        showAnimatorSet = new AnimatorSet();
        Animator[] show = new Animator[] {
                ObjectAnimator.ofFloat(guideLayout, "alpha", 0f, 1f)
        };
        showAnimatorSet.playTogether(show);
        showAnimatorSet.setDuration(500);
        hideAnimatorSet = new AnimatorSet();
        Animator[] hide = new Animator[] {
                ObjectAnimator.ofFloat(guideLayout, "alpha", 1f, 0f)
        };
        hideAnimatorSet.playTogether(hide);
        hideAnimatorSet.setDuration(500);
    }
    /**
     * The view is made visible before the fade starts, so the alpha animation can be seen.
     */
    public void showAnimator() {
        guideLayout.setVisibility(VISIBLE);
        showAnimatorSet.start();
        shown = true;
    }
    /**
     * Does nothing unless the guide is shown and still has a view to remove. The event hide clears
     * guideInstance, so a later tap or back key does nothing.
     */
    public void hideAnimator() {
        if (!shown)
            return;
        if (guideInstance == null)
            return;
        // shown is cleared before the fade, so a second tap or back press during the 500 ms fade
        // returns early.
        shown = false;
        hideHandled = false;
        hideAnimatorSet.start();
        // The listener is replaced on every call and hideHandled is reset, so each completed
        // fade removes the view once.
        hideAnimatorSet.removeAllListeners();
        hideAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (hideHandled == false) {
                    hideHandled = true;
                    guideLayout.setVisibility(GONE);
                    windowManager.removeView(guideInstance);
                    hideGuideListener.stopListening();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
    /**
     * If the guide is already shown, it is removed at once and a pending show message is dropped
     * before it is added again. Without this, addView would see a view that is already attached.
     */
    public void sendMessage() {
        if (shown) {
            windowManager.removeView(this);
            handler.removeMessages(1);
            shown = false;
        }
        guideInstance = this;
        // A hide stops the listener, so each show starts it again; a running listener is kept.
        hideGuideListener.startListening();
        // The show is posted, so the fade-in starts on a later pass of the handler's looper, not
        // inside this call.
        handler.sendEmptyMessage(1);
        windowManager.addView(this, layoutParams);
    }
    /**
     * Maps message 1 to the fade-in and message 2 to the fade-out.
     */
    class SafeHandler extends Handler {
        private SafeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showAnimator();
                    break;
                case 2:
                    hideAnimator();
                    break;
            }
        }
    }
}
