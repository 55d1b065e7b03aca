package com.lanrera.zxbook.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrera.android.update.IUpdate;
import com.lanrera.android.update.UpdateConfig;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.zxbook.ZxTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * "Check for updates": the program's updater (ZxUpdateImpl) asks the server, which answers that no
 * newer version exists; the answer reaches the version listener as an empty upgrade and no update
 * dialog is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckTest extends ZxTestBase {
    @Test
    public void aManualCheckAnswersNoNewerVersion() throws Exception {
        boolean[] dialogShown = {false};
        UpdateManager.getInstance().init(RuntimeEnvironment.getApplication(), 2, new UpdateConfig() {
            @Override
            public Dialog show(Activity activity, IUpdate updater, ZxUpgradeInfo info, DialogInterface.OnDismissListener listener) {
                dialogShown[0] = true;
                return null;
            }
        }, (event, page, values) -> { });
        ZxUpgradeInfo[] answer = {null};
        UpdateManager.getInstance().setVersionListener((info, manual) -> answer[0] = info);

        assertTrue(UpdateManager.getInstance().checkUpdate(true));
        idleUntil(() -> answer[0] != null);
        assertTrue(answer[0].isEmpty());
        assertFalse(UpdateManager.getInstance().isUpdating());
        assertFalse(dialogShown[0]);
    }
}
