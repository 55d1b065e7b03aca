/*
 * Holds one static DialogHost and hands forwarded data to it. forward drops data while no host is
 * set, and setDialog replaces any earlier host.
 */
package com.lanrera.zxbook;

import com.dialog.host.DialogHost;

public class DialogBridge {
    private static DialogHost dialog;
    public static void forward(Object data) {
        if (dialog != null) {
            dialog.handle(data);
        }
    }

    static void setDialog(DialogHost dialog) {
        DialogBridge.dialog = dialog;
    }
}
