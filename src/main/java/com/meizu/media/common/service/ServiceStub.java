/*
 * Implements the binder interface that onBind hands to clients. Each remote call becomes either a
 * direct native call on the service or a message to its ServiceHandler. Most queries first check
 * isAvailable, which needs serviceState STARTED and connected Wi-Fi, and otherwise return null, an
 * empty list or an error code. The service is held through a weak reference. Asynchronous actions
 * from call register their IDlnaCallback in the service's callbacks map, where ServiceHandler
 * later consumes it.
 */
package com.meizu.media.common.service;

import android.os.Handler;
import android.util.Log;

import com.meizu.media.common.utils.DlnaDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * UPNP Service proxy class and remote service invoke.
 */
class ServiceStub extends IDlnaService$Stub {
	
	WeakReference<DlnaService> serviceRef ;

	public ServiceStub(DlnaService service) {
		serviceRef = new WeakReference<DlnaService>(service) ;
	}

	/**
	 * UPNP service is running.
	 */
	@Override
	public boolean isAvailable() {	
		// Both conditions are checked on every call, so losing Wi-Fi makes the stub report
		// unavailable even while the server state is still STARTED.
		return (DlnaService.serviceState == DlnaService.STARTED && 
				serviceRef.get().isWifiConnected(DlnaService.context) ) ;
	}	

	@Override
	public String getLocalFileURL(String path) {
		if( !isAvailable() ) return null ;
		return serviceRef.get().upnpPathToURL(path);
	}

	@Override
	public Map getFileMeta(String path) {
		if( !isAvailable() ) return null ;
		return serviceRef.get().upnpGetFileMeta(path);
	}

	@Override
	public Map getPlayerList() {
		// Always returns null, whatever the server state.
		return null;
	}

	@Override
	public Map getPlayerService(String playerUdn) {
		if( !isAvailable() ) return null ;
		return serviceRef.get().upnpListService(playerUdn);
	}

	@Override
	public String setOnlineMusicURL(String playerUdn, int volume, String metaXml) {	
		if( !isAvailable() ) return null ;
		return serviceRef.get().upnpSetOnlineMusic(playerUdn,volume,metaXml);
	}

	@Override
	public void addListener(IDlnaServiceListener l) {
		if( DlnaService.listenerProxy != null ){
			DlnaService.listenerProxy.register(l);
		}
	}

	@Override
	public void removeListener(IDlnaServiceListener l) {
		if( DlnaService.listenerProxy != null ){
			DlnaService.listenerProxy.unregister(l);
		}
	}

	@Override
	public void stop() {
		DlnaService svc = serviceRef.get() ;
		if( svc == null ) return ;
		Handler h = svc.getHandler();
		// Stopping goes through the handler, so it passes the same state checks as the stop posted
		// by onDestroy.
		h.sendMessage(h.obtainMessage(ServiceHandler.HTHREAD_STOP,0,0,null));
	}

	@Override
	public void scan() {
		DlnaService svc = serviceRef.get() ;
		if( svc != null ) {
			// When unavailable, this only posts HTHREAD_START. That message starts the server but
			// never calls upnpScan, so a scan needs a later call once the state is STARTED.
			if( isAvailable() ){
				svc.upnpScan();
			}else {
				// auto start then scan
				Handler h = svc.getHandler() ;
				h.sendMessage(h.obtainMessage(ServiceHandler.HTHREAD_START,0,0,null));
			}
		}
	}

	@Override
	public void removeDevice(String udn) {
		if( isAvailable() ){
			serviceRef.get().upnpRemoveDevice(udn);
		}
	}
	
	@Override
	public List<DlnaDevice> getRendererList(){	
		ArrayList<DlnaDevice> list = new ArrayList<DlnaDevice>() ;
		if( isAvailable() ){
            // Device type 2 is passed both to the native lister and to each DlnaDevice; each map
            // entry's key and value become the device's two string fields.
            Iterator it = (serviceRef.get().upnpListDevice(2)).entrySet().iterator() ;
            while(it.hasNext()){
            	Map.Entry entry = (Map.Entry) it.next() ;
            	list.add(new DlnaDevice(2,(String)entry.getKey(),(String)entry.getValue())) ;
            }
		}
		return list ;
	}


	@Override
	public int call( String nodeID, String service, String action, String[] inputs,
			IDlnaCallback cb ){
		// Return codes: -1004 for a null nodeID, -1005 when unavailable, -1006 when the native
		// call returns 0, a negative native value is passed through, and 0 means the action was
		// queued.
		if( nodeID == null ) 		return -1004 ;
		if( !isAvailable() )        return -1005 ;
		int handle = 0 ;
		// The service argument is passed as upnpCallAction's argName parameter.
		handle = serviceRef.get().upnpCallAction(nodeID, service, action, inputs);
		if ( handle > 0 ){
			// The callback is stored under the native handle so ServiceHandler can match the
			// UPNP_RES_H_KEY message whose arg2 equals it. With a null cb nothing is stored, and
			// the result is dropped when it arrives.
			if( cb != null )
				serviceRef.get().callbacks.put(handle, cb) ;
			handle = 0 ;
		}else if( handle == 0 ){
			Log.w(DlnaService.NAME, "upnp action cookie ERROR !") ;
			handle = -1006 ;
		}
		return handle ;
	}
}
