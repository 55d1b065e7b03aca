/*
 * Acts as a short-lived launcher. On creation it binds the ebook service, starts EBookActivity
 * with no transition animation and finishes itself 300 ms later; onDestroy releases the service
 * binding.
 */
package com.meizu.media.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.app.AppCompatActivity;

public class StarterActivity extends AppCompatActivity {
    private static final String simpleClassName = StarterActivity.class.getSimpleName();
    /**
     * Created along with the activity on the main thread, so the posted finish runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        EBookUtils.bindEBookService(this, null);
        startEBookActivity();
        // finish is posted instead of called directly, so this activity stays alive for 300 ms
        // after starting EBookActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },300);

    }
    private void startEBookActivity(){
        Intent intent = new Intent(this, EBookActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate, so the binding lasts only as long as this activity.
        EBookUtils.unbindEBookService(this);
    }
}
