/*
 * Restarts the full-cut list when an intent reaches an existing instance. onNewIntent reads the
 * full-cut id, name, background image, show-header and start-from-outside flags and a
 * ContextParam, and passes them to startDiscountFragment. A reorder-to-front intent sets
 * shouldMoveToFront. finish then uses that flag to bring the task forward on KitKat or later when
 * the activity is not the task root.
 */
package com.meizu.media.ebook.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.common.ContextParam;

public class FullCutListActivity extends FragmentsActivity{

	boolean shouldMoveToFront;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
            shouldMoveToFront = true;
        }
		
		// The extras are read without a null check, so the intent must carry them. Keys that are
		// missing read as 0, null or false.
		long fullCutId = intent.getExtras().getLong("full_cut.id");
		String bacImage = intent.getExtras().getString("full_cut.background");
		String title = intent.getExtras().getString("full_cut.name");
        boolean show_header = intent.getExtras().getBoolean("full_cut.show_header");
        boolean startFromOutside = intent.getExtras().getBoolean("start_from_outside");
		ContextParam contextParam = intent.getParcelableExtra("argument_context_param");
        startDiscountFragment(fullCutId,title, bacImage,contextParam , show_header,startFromOutside);
	}
	
	@Override
	public void finish() {
		super.finish();
		// As in the comment detail screen, the task moves to the front only after a
		// reorder-to-front intent and only when this is not the root activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isTaskRoot() && shouldMoveToFront) {
                ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
	}
}
