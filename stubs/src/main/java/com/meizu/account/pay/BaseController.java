// Stand-in for the Flyme account pay SDK's BaseController: binds the Flyme pay service and hands it the
// request; the answer comes back on the main thread. Without the service (no Flyme account app here) the
// request ends in onServiceException, i.e. unpaid.
package com.meizu.account.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public abstract class BaseController {
    public static final String ACTION_PAY_SERVICE = "com.meizu.account.pay.action.SYSTEM_PAY";
    public static final String PAY_SERVICE_PACKAGE = "com.meizu.account.pay";

    protected Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection mConnection;

    public BaseController(Activity activity) {
        mActivity = activity;
    }

    protected abstract void onServiceResult(Bundle data);

    protected abstract void onServiceError(int code, String message);

    protected abstract void onServiceException();

    protected abstract void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse resp) throws RemoteException;

    public void startRequest() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IMzSystemPayService service = IMzSystemPayService.Stub.asInterface(binder);
                if (service == null) {
                    finish(null, 0, null, true);
                    return;
                }
                try {
                    onStartRequest(service, new IMzSystemPayResponse.Stub() {
                        @Override
                        public void onResult(Bundle data) {
                            finish(data, 0, null, false);
                        }

                        @Override
                        public void onError(int code, String message) {
                            finish(null, code, message, false);
                        }
                    });
                } catch (RemoteException e) {
                    finish(null, 0, null, true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                finish(null, 0, null, true);
            }
        };
        Intent intent = new Intent(ACTION_PAY_SERVICE).setPackage(PAY_SERVICE_PACKAGE);
        boolean bound;
        try {
            bound = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            mConnection = null;
            finish(null, 0, null, true);
        }
    }

    private void finish(final Bundle data, final int code, final String message, final boolean exception) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) return;
                if (exception) onServiceException();
                else if (data != null) onServiceResult(data);
                else onServiceError(code, message);
                releaseInfo();
            }
        });
    }

    protected void releaseInfo() {
        if (mConnection != null && mActivity != null) {
            try {
                mActivity.unbindService(mConnection);
            } catch (IllegalArgumentException ignored) {
                // already unbound
            }
        }
        mConnection = null;
        mActivity = null;
    }
}
