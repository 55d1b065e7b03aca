/*
 * Base fragment that keeps its activity from onCreate, routes messages from mUiHandler into an
 * overridable handleMessage, and dismisses mDialog on destroy. It starts activities through the
 * host's parent when there is one, and reads strings without throwing. It passes results to a
 * target fragment by calling that fragment's onActivityResult directly.
 */
package com.meizu.open.pay.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meizu.open.pay.sdk.util.MessageDialogBuilder;

public class BaseFragment extends Fragment {
	private static final String logTag = BaseFragment.class.getSimpleName();
	protected MessageDialogBuilder mMessageDialog;
	protected AlertDialog mDialog;
	protected Activity mContext;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	protected Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.this.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mMessageDialog = null;
	}

	protected void handleMessage(Message msg) {
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			Activity host = getActivity();
			// Any exception, such as a null host while the fragment is detached, is printed and
			// the start is skipped.
			Activity parent = host.getParent();
			if (parent != null) {
				parent.startActivity(intent);
			} else {
				host.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initMessageDialog() {
		mMessageDialog = MessageDialogBuilder.from(mContext);
	}

    public String getStringSafe(int strId) {
        // Returns "" when the fragment is not added or when getString throws.
        String ret = "";
        try {
            if(isAdded()) {
                ret = getString(strId);
            } else {
                Log.e(logTag, "getStringSafe while fragment not add.");
            }
        } catch (Exception e) {
            Log.e(logTag, "getStringSafe exception : ", e);
        }
        return ret;
    }
    
    protected void returnFragmentResult(boolean success, Bundle extras) {
		Fragment fragment = getTargetFragment();
		if (fragment != null) {
			// Nothing happens without a target fragment; with null extras the target receives null
			// data.
			Intent data = null;
			if (extras != null) {
				data = new Intent();
				data.replaceExtras(extras);
			}
			fragment.onActivityResult(
					getTargetRequestCode(),
					success ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					data);
		}
	}
}
