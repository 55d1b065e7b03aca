/*
 * Receives the result of the bind started in DlnaService.createInstance. It stores the wrapped
 * IDlnaService in the static DlnaService.service and clears it on disconnect, so getService
 * returns null again.
 */
package com.meizu.media.common.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DlnaServiceConnection implements ServiceConnection {
	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		Log.d(DlnaService.NAME, "dlna service connected !") ;
		DlnaService.service = IDlnaService$Stub.asInterface(binder) ;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.d(DlnaService.NAME, "service disconnected !!!") ;
		DlnaService.service = null ;
	}
}
