/*
 * Hosts a CommentDetailFragment and passes reused intents on to it. onNewIntent notes whether the
 * activity was brought forward with reorder-to-front. If the first fragment is a
 * CommentDetailFragment, it passes that fragment the book, comment and reply ids, the reply name
 * and the show-input flag from the extras. finish uses the noted flag to bring this task back to
 * the front.
 */
package com.meizu.media.ebook.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.fragment.CommentDetailFragment;

public class CommentDetailActivity extends FragmentsActivity{

    boolean shouldMoveToFront;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Once set, the flag stays true, because this class never clears it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            shouldMoveToFront = true;
        }

        // Any other first fragment, or no fragment list, means the new intent is ignored.
        if(!(getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().get(0) instanceof CommentDetailFragment )){
            return;
        }

        // Missing keys read as 0, null or false from the Bundle getters.
        if(intent.getExtras() != null){
            long book_id = intent.getExtras().getLong("book_id");
            long comment_id = intent.getExtras().getLong("comment_id");
            long replied_id = intent.getExtras().getLong("replied_id");
            long replied_user_id = intent.getExtras().getLong("replied_user_id");
            String replied_name = intent.getExtras().getString("replied_name");
            boolean show_input = intent.getExtras().getBoolean("show_input");
            ((CommentDetailFragment)getSupportFragmentManager().getFragments().get(0)).onNewIntent(book_id, comment_id, replied_id, replied_user_id, replied_name,show_input);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // moveTaskToFront runs only on KitKat or later, and only when this activity is not the
        // task root and a reorder-to-front intent was seen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isTaskRoot() && shouldMoveToFront) {
                ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
    }
}
