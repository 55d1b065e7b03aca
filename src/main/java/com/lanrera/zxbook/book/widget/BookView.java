/*
 * Stacks three views in a FrameLayout: a centre-cropped cover that fills it, a small white-text
 * badge at the top end, and a dimmed strip along the bottom that marks a book as off the shelf.
 * setTag picks the badge's gradient from the static tagColors map by keyword and hides the badge
 * when no keyword matches. release and recycle clear the loaded cover.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.img.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A book cover with its corner tag (coloured by the first keyword of tagColors it holds) and an
 * "off the shelf" mark.
 */
public class BookView extends FrameLayout {
    /** Tag keyword to the gradient colours of its badge; the first keyword found wins. */
    public static final Map<String, int[]> tagColors = new LinkedHashMap<>();

    static {
        // Insertion order is the match order, because setTag stops at the first keyword the tag
        // contains. A tag holding two keywords takes the colours of the one put here first. The
        // map is static, so a change to it affects every BookView.
        tagColors.put("免费", new int[]{0xFF43A047, 0xFF66BB6A});
        tagColors.put("折", new int[]{0xFFF4511E, 0xFFFF7043});
        tagColors.put("完结", new int[]{0xFF1E88E5, 0xFF42A5F5});
        tagColors.put("新", new int[]{0xFF8E24AA, 0xFFAB47BC});
    }

    private final ImageView cover;
    private final TextView tagView;
    private final TextView shelfStatus;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(Color.LTGRAY);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tagView = new TextView(context);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(10);
        tagView.setPadding(6, 2, 6, 2);
        tagView.setVisibility(GONE);
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        shelfStatus = new TextView(context);
        shelfStatus.setText("已下架");
        shelfStatus.setTextColor(Color.WHITE);
        shelfStatus.setBackgroundColor(0x99000000);
        shelfStatus.setGravity(Gravity.CENTER);
        shelfStatus.setVisibility(GONE);
        addView(shelfStatus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setImageUrl(String url) {
        ImageLoader.load(cover, url);
    }

    /**
     * A null or empty tag never matches, so the badge is hidden. The text is set even when the
     * badge is hidden.
     */
    public void setTag(String tag) {
        int[] colors = null;
        for (Map.Entry<String, int[]> entry : tagColors.entrySet()) {
            if (!TextUtils.isEmpty(tag) && tag.contains(entry.getKey())) {
                colors = entry.getValue();
                break;
            }
        }
        tagView.setVisibility(colors == null ? GONE : VISIBLE);
        tagView.setText(tag);
        // A background is set only on a match, so a hidden badge keeps the gradient from its last
        // match.
        if (colors != null) {
            // A new drawable is made on each call, running left to right from the first colour to
            // the second.
            tagView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        }
    }

    public void setShelfStatusVisibility(boolean visible) {
        shelfStatus.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * ListViewHolder calls this when its row is recycled, so the reused cover starts without the
     * old image.
     */
    public void release() {
        ImageLoader.clear(cover);
    }

    /**
     * Does exactly what release does.
     */
    public void recycle() {
        release();
    }
}
