/*
 * Handles the toolbar home button for the comment editor. When finishActivity is true, the
 * default, the activity closes at once. When it is false, a two-button dialog asks before leaving,
 * and its confirm action runs onBackPressed. setFinishActivity lets other code switch between the
 * two behaviours.
 */
package com.meizu.media.ebook.activity;

import android.view.MenuItem;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.EBookUtils;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public class WriteCommentActivity extends FragmentsActivity {

    private boolean finishActivity = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(finishActivity) {
                    finish();
                    finish();
                    // The break leads to super.onOptionsItemSelected after finishing, while the
                    // dialog path returns true without calling super.
                    break;
                } else {
                    // The dialog is always drawn with a day ColorProfile.
                    EBookUtils.showDoubleButtonAlertDialog(this,  new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, null, getResources().getString(R.string.sure_to_exit_edit_comment), null, R.string.give_up, R.string.cancel, new ColorProfile(ColorProfile.ThemeType.DAY), false);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setFinishActivity(boolean finishActivity){
        this.finishActivity = finishActivity;
    }
}
