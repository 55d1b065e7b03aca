// Stand-in for the Meizu update SDK's CheckListener.
package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

public interface CheckListener {
    int CODE_SUCCESS = 0;

    void onCheckEnd(int resultCode, UpdateInfo updateInfo);
}
