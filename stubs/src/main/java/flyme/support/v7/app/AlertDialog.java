// Stand-in for the Flyme appcompat AlertDialog: the support AlertDialog, built by the support Builder.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;

public class AlertDialog extends android.support.v7.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends android.support.v7.app.AlertDialog.Builder {
        private final int mTheme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            mTheme = themeResId;
        }

        @Override public Builder setTitle(int titleId) { super.setTitle(titleId); return this; }
        @Override public Builder setTitle(CharSequence title) { super.setTitle(title); return this; }
        @Override public Builder setMessage(int messageId) { super.setMessage(messageId); return this; }
        @Override public Builder setMessage(CharSequence message) { super.setMessage(message); return this; }
        @Override public Builder setIcon(int iconId) { super.setIcon(iconId); return this; }
        @Override public Builder setIcon(Drawable icon) { super.setIcon(icon); return this; }
        @Override public Builder setIconAttribute(int attrId) { super.setIconAttribute(attrId); return this; }
        @Override public Builder setView(View view) { super.setView(view); return this; }
        @Override public Builder setView(int layoutResId) { super.setView(layoutResId); return this; }
        @Override public Builder setCancelable(boolean cancelable) { super.setCancelable(cancelable); return this; }
        @Override public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) { super.setPositiveButton(textId, l); return this; }
        @Override public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) { super.setPositiveButton(text, l); return this; }
        @Override public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) { super.setNegativeButton(textId, l); return this; }
        @Override public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) { super.setNegativeButton(text, l); return this; }
        @Override public Builder setNeutralButton(int textId, DialogInterface.OnClickListener l) { super.setNeutralButton(textId, l); return this; }
        @Override public Builder setItems(int itemsId, DialogInterface.OnClickListener l) { super.setItems(itemsId, l); return this; }
        @Override public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l) { super.setItems(items, l); return this; }
        /** The list with a colour for each item's text (colors[i] for items[i]); the flag is Flyme's and changes nothing here. */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener l, boolean flag, android.content.res.ColorStateList[] colors) {
            CharSequence[] shown = java.util.Arrays.copyOf(items, items.length, CharSequence[].class); // the caller's array may be a String[]
            for (int i = 0; colors != null && i < shown.length && i < colors.length; i++) {
                if (colors[i] != null) {
                    android.text.SpannableString text = new android.text.SpannableString(shown[i]);
                    text.setSpan(new android.text.style.ForegroundColorSpan(colors[i].getDefaultColor()), 0, text.length(), 0);
                    shown[i] = text;
                }
            }
            return setItems(shown, l);
        }
        @Override public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener l) { super.setSingleChoiceItems(items, checkedItem, l); return this; }
        @Override public Builder setOnDismissListener(DialogInterface.OnDismissListener l) { super.setOnDismissListener(l); return this; }
        @Override public Builder setOnCancelListener(DialogInterface.OnCancelListener l) { super.setOnCancelListener(l); return this; }
        @Override public Builder setOnKeyListener(DialogInterface.OnKeyListener l) { super.setOnKeyListener(l); return this; }

        /** Builds the dialog as the support Builder does, under the Flyme type. */
        @Override
        public AlertDialog create() {
            try {
                Field pf = android.support.v7.app.AlertDialog.Builder.class.getDeclaredField("P");
                pf.setAccessible(true);
                Object p = pf.get(this);
                AlertDialog dialog = new AlertDialog(getContext(), mTheme);
                Field af = android.support.v7.app.AlertDialog.class.getDeclaredField("mAlert");
                af.setAccessible(true);
                Object alert = af.get(dialog);
                p.getClass().getMethod("apply", alert.getClass()).invoke(p, alert);
                boolean cancelable = p.getClass().getField("mCancelable").getBoolean(p);
                dialog.setCancelable(cancelable);
                if (cancelable) dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener((DialogInterface.OnCancelListener) p.getClass().getField("mOnCancelListener").get(p));
                dialog.setOnDismissListener((DialogInterface.OnDismissListener) p.getClass().getField("mOnDismissListener").get(p));
                DialogInterface.OnKeyListener key = (DialogInterface.OnKeyListener) p.getClass().getField("mOnKeyListener").get(p);
                if (key != null) dialog.setOnKeyListener(key);
                return dialog;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
