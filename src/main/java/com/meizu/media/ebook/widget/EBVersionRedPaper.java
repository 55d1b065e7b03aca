/*
 * Shows a full-screen dialog offering a red packet. Tapping its button records in shared
 * preferences that the packet was taken and plays a two-stage flip that ends by revealing a
 * ViewPager. In stage one, the front image turns from 0 to -90 degrees and the back image from 0
 * to 90 degrees, both accelerating over 200 ms. When the front finishes it posts OpenRunnable,
 * which turns the back from 90 to 0 degrees, decelerating over 200 ms, then hides it and shows the
 * pager. The start-reading button appears only on the last page; it, a cancel, or dismiss() closes
 * the dialog.
 */
package com.meizu.media.ebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation listener methods here are empty; each flip attaches its own anonymous listener
 * instead.
 */
public class EBVersionRedPaper implements ViewPager.OnPageChangeListener, Animation.AnimationListener {
    private ImageView redPaperBack, redPaper;

    private ViewPager viewPager;
    private List<ImageView> pages;
    private View redButton;
    private View startReading;
    private AlertDialog dialog;
    private Context context;
    private SharedPreferences preferences;

    private WindowManager.LayoutParams windowParams;

    /**
     * c must be an EBookActivity, because it is cast to one to reach the activity window.
     */
    public EBVersionRedPaper(Context c, int width) {
        context = c;
        preferences = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference"
                ,Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reads the activity window attributes and sets the same object back on the window.
        windowParams = ((EBookActivity)context).getWindow().getAttributes();
        ((EBookActivity)context).getWindow().setAttributes(windowParams);
        View contentView = inflater.inflate(R.layout.version_popup_contant_layout, null);
        redPaper = (ImageView) contentView.findViewById(R.id.red_paper);
        redPaperBack = (ImageView) contentView.findViewById(R.id.red_paper_back);
        redButton = contentView.findViewById(R.id.red_button);
        redButton.setVisibility(View.VISIBLE);
        dialog = new AlertDialog.Builder(context, R.style.Theme_BuyDialog).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        // Touches outside do not cancel, but a back-key cancel still reaches the listener, which
        // calls dismiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace an earlier one; the window is then stretched to fill the
        // screen.
        Window window = dialog.getWindow();
        window.setContentView(contentView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        viewPager = (ViewPager) contentView.findViewById(R.id.view_page);
        pages = new ArrayList<>();
        // The adapter holds the pages list itself, so its count follows whatever that list
        // contains.
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRedPaper();
                // Hiding the button right after starting the flip keeps a second tap from starting
                // it again.
                preferences.edit().putBoolean("has_get_red_paper", true).apply();
                redButton.setVisibility(View.GONE);
            }
        });

        startReading = contentView.findViewById(R.id.start_reading);
        startReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: with four pages, only position 3 shows the start-reading button, and going back
        // to any earlier page hides it.
        if(position == viewPager.getAdapter().getCount() - 1) {
            startReading.setVisibility(View.VISIBLE);
        } else {
            startReading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Each page view is its own key: instantiateItem returns the view it added, which is why
     * isViewFromObject compares identity.
     */
    class ViewPagerAdapter extends PagerAdapter {
        List<ImageView> items;

        public ViewPagerAdapter(List<ImageView> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.items.get(position), 0);
            return this.items.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.items.get(position));
        }
    }

    /**
     * Builds a cubic Bezier easing from (0,0) to (1,1) with the two given control points, using
     * the framework class on Lollipop and later and the support-library equivalent before that.
     */
    public static Interpolator getInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new PathInterpolator(controlX1, controlY1, controlX2, controlY2) : PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }


    /**
     * The back image is hidden before both flips start, so during stage one only the front is seen
     * turning.
     */
    private void openRedPaper() {
        redPaperBack.setVisibility(View.GONE);
        flipRedPaper(0.0f, -90.0f);
        flipBackground(0.0f, 90.0f);
    }

    private void flipRedPaper(float fromDegrees, float toDegress) {
        // The pivot is the view's center at call time; for example, a 300 by 400 image turns about
        // (150, 200). This relies on the view being laid out, which holds once the dialog is
        // shown.
        final float centerX = redPaper.getWidth() / 2.0f;
        final float centerY = redPaper.getHeight() / 2.0f;
        // The duration, interpolator and trailing arguments match flipBackground, so both images
        // move in step.
        EBRotate3dAnimation rotation =
                new EBRotate3dAnimation(fromDegrees, toDegress, centerX, centerY, 310.0f, true);
        rotation.setDuration(200);
        // Without fill-after the rotation is not kept once it ends, so the final look comes from
        // the visibility set in the callbacks.
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator(1.0f));
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                redPaper.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the second stage until after this callback returns; the two
                // visibility calls leave the front image GONE.
                redPaper.post(new OpenRunnable());
                redPaper.setVisibility(View.VISIBLE);
                redPaper.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        redPaper.startAnimation(rotation);
    }



    private void flipBackground(float fromDegrees, float toDegress) {
        final float centerX = redPaperBack.getWidth() / 2.0f;
        final float centerY = redPaperBack.getHeight() / 2.0f;
        EBRotate3dAnimation rotation =
                new EBRotate3dAnimation(fromDegrees, toDegress, centerX, centerY, 310.0f, true);
        rotation.setDuration(200);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator(1.0f));
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                redPaperBack.setVisibility(View.GONE);
                // The back image gets a translucent solid background before it reappears for the
                // second stage.
                ColorDrawable transparentDrawable = new ColorDrawable(context.getResources().getColor(R.color.translucent_background));
                redPaperBack.setBackground(transparentDrawable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shown again so the runnable posted from flipRedPaper can animate it.
                redPaperBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        redPaperBack.startAnimation(rotation);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    final class OpenRunnable implements Runnable {
        private OpenRunnable() {
            super();
        }

        public void run() {
            final float centerX = redPaperBack.getWidth() / 2.0f;
            final float centerY = redPaperBack.getHeight() / 2.0f;
            EBRotate3dAnimation rotation;
            // Turns the back image from 90 degrees to 0, decelerating, with false as the last
            // argument where stage one passes true.
            rotation = new EBRotate3dAnimation(90.0f, 0.0f, centerX, centerY, 310.0f, false);
            rotation.setDuration(200);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator(1));
            rotation.setAnimationListener(new Animation.AnimationListener() {
                                              @Override
                                              public void onAnimationStart(Animation animation) {
                                                  if(pages != null) {

                                                  }
                                              }

                                              @Override
                                              public void onAnimationEnd(Animation animation) {
                                                  // Once the turn ends, the back image is hidden and
                                                  // the pager takes its place.
                                                  redPaperBack.setVisibility(View.GONE);
                                                  viewPager.setVisibility(View.VISIBLE);
                                              }

                                              @Override
                                              public void onAnimationRepeat(Animation animation) {

                                              }
                                          });
                    redPaperBack.startAnimation(rotation);
                }
            }

}
