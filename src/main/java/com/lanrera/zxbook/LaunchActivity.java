package com.lanrera.zxbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Launch screen of builds without the splash (BuildFlags.USE_LAUNCH_ACTIVITY): it opens the main
 * screen with the link it was started with and closes.
 */
public class LaunchActivity extends Activity {
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            MainActivity.startWithUri(this, uri);
        } else {
            MainActivity.start(this);
        }
        finish();
    }
}
