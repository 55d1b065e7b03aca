// Stand-in for the Meizu ad SDK's DownloadDialogFactory: the host builds the ad plugin's download dialogs.
package com.meizu.advertise.api;

import android.app.Dialog;
import android.content.DialogInterface;

public interface DownloadDialogFactory {
    Dialog createDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener listener);
}
