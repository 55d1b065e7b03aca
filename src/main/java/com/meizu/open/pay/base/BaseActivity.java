/*
 * Base screen for the pay UI. onCreate either hides the action bar or turns on its up button, sets
 * the soft-input mode, and creates the shared wait dialog before calling the
 * initWaitProgressDialog hook. setContentView then applies the translucent status bar and the
 * action-bar fitting. Subclasses change this by overriding hideActionBar, isTranslucent,
 * getFitActionBarFlag and onHomePressed. Each wait-dialog helper does nothing when the dialog is
 * null.
 */
package com.meizu.open.pay.base;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.open.pay.base.ui.WaitProgressDialog;
import com.meizu.open.pay.sdk.util.SmartBarUtil;
import com.meizu.open.pay.sdk.util.WidgetHelper;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	protected Handler mUiHandler = new Handler();

	protected WaitProgressDialog mWaitProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (hideActionBar()) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().hide();
			}
		} else {
			setHomeAsUpEnabled();
		}
		this.setSoftInputAdjust();
		mWaitProgressDialog = WidgetHelper.getWaitProgressDialog(this);
		// The hook runs after the dialog exists, so an override can configure mWaitProgressDialog.
		initWaitProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissWaitProgressDialog();
	}
	
	/**
	 * 设置输入法弹起时,布局自动上移
	 */
	private void setSoftInputAdjust() {
		// The keyboard also starts hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
			| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after super.setContentView, so the window content is already in place. Fitting is
		// skipped only when the flag is 1, so the default value of 4 leaves it on.
		setTranslucentStatus(isTranslucent());
		int fitFlag = getFitActionBarFlag();
		if (fitFlag != 1) {
			SmartBarUtil.fitActionBarForActivity(this, fitFlag);
		}
	}
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Below KitKat the flags stay unchanged, though the attributes are still written back to
		// the window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
		}
		win.setAttributes(winParams);
	}

	protected int getFitActionBarFlag() {
		return 4;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item calls onHomePressed and ignores its result; super still runs for every
		// item.
		if (item.getItemId() == android.R.id.home) {
			onHomePressed();
		}
		return super.onOptionsItemSelected(item);
	}

	protected boolean onHomePressed() {
		onBackPressed();
		return true;
	}

    protected boolean isTranslucent() {
        return true;
    }

	protected void setHomeAsUpEnabled() {
		ActionBar actionBar = getSupportActionBar();
		// only when has ActionBar
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
	
	protected boolean hideActionBar() {
		return false;
	}

	protected void initWaitProgressDialog() {
	}
	
	public boolean isWaitProgressDialogShowing() {
		return (mWaitProgressDialog != null) ? mWaitProgressDialog.isShowing() : false;
	}
	
	public void setWaitProgressDialogCancelable(boolean isCancelable) {
		if (mWaitProgressDialog != null) {
			mWaitProgressDialog.setCancelable(isCancelable);
		}
	}
	
	public void setWaitProgressDialogMsg(String msg) {
		if (mWaitProgressDialog != null) {
			mWaitProgressDialog.setMessage(msg);
		}
	}
	
	public void setWaitProgressDialogCallback(DialogInterface.OnCancelListener callback) {
		if (mWaitProgressDialog != null) {
			mWaitProgressDialog.setOnCancelListener(callback);
		}
	}
	
	public void showWaitProgressDialog() {
		if (mWaitProgressDialog != null && !mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.show();
		}
	}
	
	public void dismissWaitProgressDialog() {
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.dismiss();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Garbage collection is requested only at the UI-hidden and moderate trim levels.
		if (level == TRIM_MEMORY_UI_HIDDEN
				|| level == TRIM_MEMORY_MODERATE) {
			System.gc();
		}
	}

}
