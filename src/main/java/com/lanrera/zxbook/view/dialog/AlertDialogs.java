/*
 * Wraps a support-library AlertDialog that AlertDialogBuilder assembles only in create, after
 * collecting texts, colours and flags. Many builder setters are aliases that forward to one real
 * setter, so callers may use any of them. create routes every item and button tap through one
 * lambda, which calls the caller's listener if there is one and otherwise dismisses the dialog.
 * Button colours are applied in a show listener, when the buttons can be looked up, while window
 * gravity and touch-outside cancelling are set on the built dialog before it is shown.
 */
package com.lanrera.zxbook.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;

/**
 * The program's alert dialog: a title, a message or a list of items (each in its own colour), a
 * positive and a negative button, one click listener for both (which = BUTTON_POSITIVE,
 * BUTTON_NEGATIVE or the item's index), shown at the bottom or in the middle.
 */
public class AlertDialogs {
    private final AlertDialog dialog;

    private AlertDialogs(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the dialog and answers it, for callers that keep it to dismiss later. */
    public AlertDialog show() {
        dialog.show();
        return dialog;
    }

    public AlertDialog showDialog() {
        return show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** The builder; its setters answer the builder so calls can be chained. */
    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] items;
        private int[] itemColors;
        private CharSequence positive;
        private CharSequence negative;
        /**
         * Zero leaves the button in the theme's colour, since tint skips zero; the same holds for
         * negativeColor.
         */
        private int positiveColor;
        private int negativeColor;
        /**
         * The gravity of the dialog's window, for example BOTTOM to show it at the bottom of the
         * screen.
         */
        private int gravity = Gravity.CENTER;
        /**
         * cancelable covers the back button; canceledOnTouchOutside covers taps outside the
         * dialog, and both start true.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnClickListener listener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public AlertDialogBuilder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        public AlertDialogBuilder setContent(CharSequence message) {
            return setMessage(message);
        }

        public AlertDialogBuilder setItems(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public AlertDialogBuilder setItemColors(int[] colors) {
            this.itemColors = colors;
            return this;
        }

        public AlertDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text) {
            this.positive = text;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textRes) {
            return setPositiveButton(context.getText(textRes));
        }

        public AlertDialogBuilder setPositiveText(CharSequence text) {
            return setPositiveButton(text);
        }

        public AlertDialogBuilder setPositiveText(int textRes) {
            return setPositiveButton(textRes);
        }

        public AlertDialogBuilder setPositiveButtonText(CharSequence text) {
            return setPositiveButton(text);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text) {
            this.negative = text;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textRes) {
            return setNegativeButton(context.getText(textRes));
        }

        public AlertDialogBuilder setNegativeText(CharSequence text) {
            return setNegativeButton(text);
        }

        public AlertDialogBuilder setNegativeText(int textRes) {
            return setNegativeButton(textRes);
        }

        public AlertDialogBuilder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public AlertDialogBuilder setPositiveTextColor(int color) {
            return setPositiveColor(color);
        }

        public AlertDialogBuilder setNegativeTextColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public AlertDialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogBuilder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public AlertDialogBuilder setOnButtonClick(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public AlertDialogBuilder setPositiveClickListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public AlertDialogs create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
            // One listener serves list items and both buttons, and the caller tells them apart by
            // which; with no caller listener a tap only dismisses the dialog.
            DialogInterface.OnClickListener click = (dialog, which) -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            };
            // Items and message exclude each other: a non-null items array is shown and the
            // message is ignored.
            if (items != null) {
                CharSequence[] shown = new CharSequence[items.length];
                for (int i = 0; i < items.length; i++) {
                    SpannableString text = new SpannableString(items[i]);
                    // Colours pair with items by index, so with 3 items and 2 colours the third
                    // item keeps the default colour, as do all items when no colours are set.
                    if (itemColors != null && i < itemColors.length) {
                        text.setSpan(new ForegroundColorSpan(itemColors[i]), 0, text.length(), 0);
                    }
                    shown[i] = text;
                }
                builder.setItems(shown, click);
            } else {
                builder.setMessage(message);
            }
            // A button whose text was never set is left out of the dialog.
            if (positive != null) {
                builder.setPositiveButton(positive, click);
            }
            if (negative != null) {
                builder.setNegativeButton(negative, click);
            }
            AlertDialog dialog = builder.create();
            // Touch-outside cancelling is a Dialog setting, so it is applied to the built dialog
            // rather than to the builder.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnShowListener(d -> {
                tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
                tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            });
            // When there is no window, the gravity is not applied and the dialog keeps the theme's
            // position.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(gravity);
            }
            return new AlertDialogs(dialog);
        }

        public AlertDialogs build() {
            return create();
        }

        /**
         * Builds a new dialog on each call, so calling it twice shows two separate dialogs.
         */
        public AlertDialog show() {
            return create().show();
        }

        private static void tint(Button button, int color) {
            // A button that was left out, or a colour of zero, leaves the text as the theme drew
            // it.
            if (button != null && color != 0) {
                button.setTextColor(color);
            }
        }
    }

    /** The builder under its other name. */
    public static class Builder extends AlertDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
