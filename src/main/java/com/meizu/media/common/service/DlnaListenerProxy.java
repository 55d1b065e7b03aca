package com.meizu.media.common.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

class DlnaListenerProxy {
	private RemoteCallbackList<IDlnaServiceListener> listeners;
	final DlnaService service ;

	/**
	 * Create a broadcast proxy to notify external module DLNA events.
	 * @param service External modules of service.
	 */
	public DlnaListenerProxy(DlnaService service) {
		this.service = service ;
		listeners = null;
		listeners = new RemoteCallbackList<IDlnaServiceListener>();
	}

	/**
	 * Called by external to reg DLNA event callback function.
	 * @param l DLNA event callback function
	 */
	public void register(IDlnaServiceListener l) {
		if( l != null ){
			listeners.register(l);
			try{
				l.onDevicesChanged();
			}catch(Exception e ){

			}
		}
	}

	/**
	 * Called by external to unreg DLNA event callback function.
	 * @param l DLNA event callback function
	 */
	public void unregister(IDlnaServiceListener l) {
		if( l != null ) {
			listeners.unregister(l);
		}
	}

	public void kill(){
		listeners.kill();
		listeners = null ;
	}

	public void notifyDevicesChanged() {
		synchronized (this) {
			int n = listeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					listeners.getBroadcastItem(i).onDevicesChanged();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			listeners.finishBroadcast();
		}
	}
}
