/*
 * Runs a forced-update check, and sends the back key through the child back stack of the current
 * first-level fragment before default handling.
 */
package com.meizu.media.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meizu.media.common.utils.Utils;

public abstract class MediaFragmentActivity extends FragmentActivity {

  /**
   * Static, so every instance shares it; onCreate clears it, so checkVersion does its work at most
   * once per onCreate.
   */
  private static boolean versionChecked = false;

  protected void checkVersion() {
    if (!versionChecked) {
        versionChecked = true;
        if (Utils.ifNeedForceUpdate(getApplicationContext())) {
            // When an update is required, opens an external store activity for this package and
            // finishes this activity.
            goToMStore(getApplicationContext(), getApplicationInfo().packageName);
            finish();
        }
    }
  }

  public void goToMStore(Context context, String localPackageName) {
    Intent intent = new Intent();
    intent.putExtra("systemAppsUpdate", true);
    intent.putExtra("apps", new String[] {localPackageName});
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClassName("com.meizu.mstore", "com.meizu.mstore.MStoreMainPlusActivity");
    startActivity(intent);
  }

  protected abstract Fragment getCurrentFirstLevelFragment();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    versionChecked = false;
  }

  @Override
  public void onBackPressed() {
      Fragment f = getCurrentFirstLevelFragment();
      FragmentManager fm = (f == null) ? null : f.getChildFragmentManager();
      int entryCount = (fm == null) ? 0 : fm.getBackStackEntryCount();
      // Entries in the child back stack mean a second-level screen is showing. The child tagged
      // second_level_tag may consume the event; otherwise one entry is popped. With no entries,
      // the activity handles back as usual.
      if (entryCount > 0) {
          Fragment child = fm.findFragmentByTag("second_level_tag");
          if (child != null && child instanceof SecondLevelFragmentContainer) {
              // Give the second level fragment a chance to handle the back event
              if (((SecondLevelFragmentContainer) child).onBackPressed()) {
                  return;
              }
          }
          fm.popBackStack();
      } else {
          super.onBackPressed();
      }
  }

}
