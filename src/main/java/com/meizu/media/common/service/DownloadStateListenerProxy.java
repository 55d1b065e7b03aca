/*
 * Keeps remote download-state listeners in a RemoteCallbackList and sends each event (state
 * change, progress, error) to every registered listener. Every method locks on this proxy, so a
 * broadcast never overlaps a registration change or another broadcast. kill ends the proxy's use
 * by releasing every registration and dropping the list.
 */
package com.meizu.media.common.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class DownloadStateListenerProxy {
	private RemoteCallbackList<IDownloadStateListener> listeners;
	public DownloadStateListenerProxy() {
		listeners = new RemoteCallbackList<IDownloadStateListener>();
	}

	public void register(IDownloadStateListener l) {
		synchronized (this) {
			// Null listeners are ignored instead of being registered.
			if( l != null ) {
				listeners.register(l);
			}
		}
	}

	public void unregister(IDownloadStateListener l) {
		synchronized (this) {
			if( l != null ) {
				listeners.unregister(l) ;
			}
		}
	}

	public void kill(){
		synchronized (this) {
			listeners.kill();
			listeners = null ;			
		}
	}
	
	public void onStateChanged(long dit,String path,int id) {
		synchronized (this) {
			int n = listeners.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					try{
						listeners.getBroadcastItem(i).onStateChanged(dit,path,id) ;
					}catch(RemoteException ex ){
						// A RemoteException from one listener is logged and skips only that
						// listener; the loop goes on to the rest.
						ex.printStackTrace() ;
						continue ;
					}
				}
			} finally {
				// Kept in finally so the list leaves broadcast mode even if a listener throws an
				// unchecked exception; otherwise the next beginBroadcast would throw
				// IllegalStateException.
				listeners.finishBroadcast();
			}
		}
	}
	
	public void onProgress(long downloadID,String fileName,long downloadedBytes,
			long fileSize,int retryTime,int speed){
		synchronized (this) {
			int n = listeners.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					try{
						listeners.getBroadcastItem(i).onProgress( downloadID,fileName,downloadedBytes,
								fileSize, retryTime,  speed) ;
					}catch(RemoteException ex ){
						ex.printStackTrace() ;
						continue ;
					}
				}
			} finally {
				listeners.finishBroadcast();
			}
		}		
	}
	
	public void onError(long downloadID,String fileName,int errCode) {		
		synchronized (this) {
			int n = listeners.beginBroadcast();
			try {
				for (int i = 0; i < n; i++) {
					try{
						listeners.getBroadcastItem(i).onError(downloadID,fileName,errCode) ;
					}catch(RemoteException ex ){
						ex.printStackTrace() ;
						continue ;
					}
				}
			} finally {
				listeners.finishBroadcast();
			}
		}
	}
}
