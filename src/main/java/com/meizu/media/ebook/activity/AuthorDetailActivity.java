/*
 * Hosts an author-detail fragment in a FragmentsActivity. onNewIntent records whether the activity
 * was brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT and hands the new extras to the first
 * fragment when it is an AuthorDetailFragment. finish then, on KitKat and later, when this
 * activity is not its task's root and the flag was seen, moves this activity's task to the front
 * after finishing.
 */
package com.meizu.media.ebook.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.fragment.AuthorDetailFragment;

public class AuthorDetailActivity extends FragmentsActivity {
    boolean bringTaskToFront;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is only ever set to true here, so it stays set for later intents.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            bringTaskToFront = true;
        }
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().get(0) instanceof AuthorDetailFragment
                && intent.getExtras() != null) {
            ((AuthorDetailFragment) getSupportFragmentManager().getFragments().get(0)).onNewIntent(intent.getExtras());
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT
                &&!isTaskRoot()&& bringTaskToFront){
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            manager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

}
