/*
 * A DialogFragment with two modes, chosen by whether item is set: without it, onCreateDialog
 * builds an add-to-shelf prompt from the arguments and reports its buttons to Listener; with it,
 * it builds the window's image plus either two payment buttons or one action button, all reporting
 * to the ExitView callback. Item, listener and callback live only in fields set by showDialog and
 * the setters, not in the arguments, so they are gone after the system recreates the fragment;
 * onCreate then dismisses it.
 */
package com.lanrera.zxbook.reader.exit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.common.pay.PayType;

/**
 * The dialog on leaving the reader: either the add-to-shelf prompt (show) or one exit window
 * (showDialog) whose clicks go to the ExitView.
 */
public class ExitDialog extends DialogFragment {

    /** Window types of the server's exit windows. */
    public enum WindowType {
        /**
         * The numbers are the server's windowType codes that fromValue maps back.
         */
        CLAIM(1), LINK(2), WELFARE(3), RECHARGE(4);

        private final int value;

        WindowType(int value) {
            this.value = value;
        }

        /**
         * Returns null for an unknown code, so an ExitWindowItem's type can be null; such a window
         * gets the "去看看" button.
         */
        public static WindowType fromValue(int value) {
            for (WindowType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public interface Listener {
        void onExit();

        void onAddToShelf();
    }

    private Listener listener;
    private ExitView callback;
    private ExitWindowItem item;

    public static ExitDialog show(FragmentManager fm, String bookName, String chapterName, String bookKey) {
        ExitDialog dialog = new ExitDialog();
        Bundle args = new Bundle();
        args.putString("book", bookName);
        args.putString("chapter", chapterName);
        args.putString("key", bookKey);
        dialog.setArguments(args);
        dialog.show(fm, "exit_dialog");
        return dialog;
    }

    /**
     * The item is set on the field before show, so onCreateDialog finds it when the dialog is
     * built.
     */
    public static ExitDialog showDialog(FragmentManager fm, ExitWindowItem item) {
        ExitDialog dialog = new ExitDialog();
        dialog.item = item;
        dialog.show(fm, "exit_window");
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(ExitView callback) {
        this.callback = callback;
    }

    /** Recreated by the system, it has lost the window, listener and callback its caller set: it leaves. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Turning off showsDialog first keeps a dialog from being built from the empty fields
            // before the dismiss takes effect.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // No item means the plain shelf prompt; its buttons do nothing when no listener was set.
        if (item == null) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            return builder.setMessage("喜欢《" + args.getString("book", "") + "》就加入书架吧")
                    .setPositiveButton("加入书架", (d, w) -> {
                        if (listener != null) {
                            listener.onAddToShelf();
                        }
                    })
                    .setNegativeButton("退出阅读", (d, w) -> {
                        if (listener != null) {
                            listener.onExit();
                        }
                    })
                    .create();
        }
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // The image is added only when there is an image URL; tapping it has the same effect as
        // the single action button.
        if (!TextUtils.isEmpty(item.img)) {
            ImageView image = new ImageView(getActivity());
            image.setAdjustViewBounds(true);
            ImageLoader.load(image, item.img);
            image.setOnClickListener(v -> onWindowClick());
            content.addView(image);
        }
        // A package in the item's ext makes this a recharge window with one button per pay type,
        // each passing the item and its PayType to the callback.
        if (item.packagesBean != null) {
            addButton(content, "微信支付", () -> callback.onRechargeClick(item, PayType.WX));
            addButton(content, "支付宝支付", () -> callback.onRechargeClick(item, PayType.ALI));
        } else {
            addButton(content, item.type == WindowType.CLAIM ? "立即领取" : "去看看", this::onWindowClick);
        }
        return builder.setView(content).create();
    }

    private void onWindowClick() {
        if (callback != null) {
            callback.onWindowClick(item);
        }
    }

    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(getActivity());
        button.setText(text);
        // The callback is checked when the button is tapped, not when it is built, so a callback
        // set after showDialog still receives clicks, and without one a tap is ignored.
        button.setOnClickListener(v -> {
            if (callback != null) {
                action.run();
            }
        });
        parent.addView(button);
    }
}
