/*
 * Runs one authorization round through the WxAuthority singleton. Creating the activity sends the
 * request. The activity cancels the pending authorization and finishes when the user returns to it
 * after leaving, or when a launched activity reports RESULT_CANCELED. Destroying the activity also
 * cancels. The overridden finish drops the exit animation.
 */
package com.lanrera.android.auth.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.lanrera.android.logger.Logger;

public class WxAuthActivity extends Activity {
    private boolean paused;

    @Keep
    public static void start(Context context) {
        Intent intent = new Intent(context, WxAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxAuthority.getInstance().sendReq(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("WxAuthActivity", "onResume() called");
        // The first onResume follows onCreate while paused is still false. Only a return after the
        // activity was paused cancels and closes it.
        if (paused) {
            paused = false;
            WxAuthority.getInstance().cancel();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("WxAuthActivity", "onPause() called");
        paused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            WxAuthority.getInstance().cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxAuthority.getInstance().cancel();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
