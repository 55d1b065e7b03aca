// Stand-in for the Flyme account app's authenticator service: hands out LocalAccountAuthenticator
// (registered in the manifest for account type "com.meizu.account").
package com.meizu.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocalAccountService extends Service {
    private LocalAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new LocalAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
