/*
 * A menu entry made of an icon, a label and dividers, inflated from a layout and set up from XML
 * attributes that give its text, icon, orientation, divider visibility and text size. Enabled
 * state is kept in its own flag and shown by dimming the icon and label, with colour and alpha
 * taken from a ColorProfile when one is given.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.ebook.R;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public class MenuItemView extends LinearLayout {
    private TextView text;
    private ImageView image;
    private LinearLayout container;
    private boolean enabled = true;
    private LinearLayout divider;
    private View horizontalDivider;

    /**
     * Inflates nothing, so the child view fields stay null, and the methods below need the
     * attribute constructor.
     */
    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MenuItemView);
        String textValue = a.getString(0);
        boolean vertical = a.getBoolean(2, true);
        boolean showDivider = a.getBoolean(4, false);
        int src = a.getResourceId(1, -1);
        // Read as an integer and applied through setTextSize, which treats it as sp.
        int textSize = a.getInt(3, 10);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menuitem, this);
        container = (LinearLayout) findViewById(R.id.menu_container);
        image = (ImageView) findViewById(R.id.menu_image);
        text = (TextView) findViewById(R.id.menu_text);
        divider = (LinearLayout) findViewById(R.id.menu_divider);
        horizontalDivider = findViewById(R.id.menu_horizontal_divider);
        //添加全局布局控制，改变排列方式，由竖排改为横排
        if (vertical) {
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            horizontalDivider.setVisibility(View.GONE);
        } else {
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            horizontalDivider.setVisibility(View.VISIBLE);
        }

        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space in the layout.
            divider.setVisibility(View.INVISIBLE);
        }

        text.setTextSize(textSize);
        if (src != -1) {
            image.setImageResource(src);
        } else {
            // Without an icon attribute the image leaves the layout, and a later setImageResource
            // does not make it visible again.
            image.setVisibility(View.GONE);
        }
        text.setText(textValue);
        a.recycle();
    }

    public void setMode(ColorProfile colorProfile) {
        if (colorProfile != null) {
            // The profile's field is used as a colour resource id.
            text.setTextColor(getResources().getColor(colorProfile.mPrimaryTextColorWithAlpha));
        }
    }

    public void setImageResource(int src) {
        image.setImageResource(src);
    }

    /**
     * Only the flag read by isEnable() changes; the view's own enabled state and click handling
     * stay as they are.
     */
    public void disable() {
        if (image.getVisibility() == View.VISIBLE) {
            image.setAlpha(0.3f);
        }
        text.setAlpha(0.3f);
        enabled = false;
    }

    public void enable(ColorProfile colorProfile) {
        if (image.getVisibility() == View.VISIBLE) {
            image.setAlpha(1.0f);
        }
        if (colorProfile != null) {
            // Label alpha comes from the profile, so it need not return to 1.
            text.setAlpha(colorProfile.mPrimaryAlpha);
        } else {
            text.setAlpha(1.0f);
        }
        enabled = true;
    }

    public boolean isEnable() {
        return enabled;
    }

    public void setTextViewText(String textViewText) {
        this.text.setText(textViewText);
    }

    public void clear() {
        // Clearing the callback before removing the drawable drops its reference back to this
        // image view.
        Drawable drawable = image.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        image.setImageDrawable(null);
    }
}
