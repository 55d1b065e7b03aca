/*
 * Runs the native server stop off the handler thread, then marks the service STOPPED and posts
 * HTHREAD_STOP_COMPLETED, so the handler notifies listeners afterwards.
 */
package com.meizu.media.common.service;

import android.os.Message;
import android.util.Log;

class StopThread extends Thread {
	final ServiceHandler handler ;
	StopThread( ServiceHandler h ){
		super() ;
		handler = h ;
	}
	@Override
	public void run() {
		Log.d(DlnaService.NAME, "dlnasvc stop thread run...") ;
		handler.service.upnpStopServer() ;
		DlnaService.serviceState = DlnaService.STOPPED ;
		Log.i(DlnaService.NAME, "dlnasvc stoped. ") ;
		Message msg = handler.service.getHandler().obtainMessage(
				ServiceHandler.HTHREAD_STOP_COMPLETED,0,0,null) ;
		handler.service.getHandler().sendMessage(msg);
	}
}
