/*
 * Serializes the service's work on the thread that created it, the one running
 * DlnaService.onCreate. It drives the start/stop state machine in DlnaService.serviceState and
 * delivers asynchronous UPnP results to the callback stored under their handle. It also opens
 * received media by file extension and tells registered listeners when devices change. Stopping
 * takes two steps: HTHREAD_STOP marks STOPPING and starts a StopThread, which later posts
 * HTHREAD_STOP_COMPLETED back here.
 */
package com.meizu.media.common.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

final class ServiceHandler extends Handler {
	final DlnaService service ;
    /** Stop upnp server message */
	public static final int HTHREAD_STOP = 0xC9 ;
    /** Media Renderer and Media Server device Changed Message*/
	static final int DEVICES_CHANGED         = 0x64 ;
    /** UPNP operate API asynchronous call result return message */
	static final int UPNP_RES_H_KEY = 0x65 ;
    /** Stop upnp server compeleted Message */
	static final int HTHREAD_STOP_COMPLETED = 0xCA ;
    /** Notify system start player message */
	static final int HTHREAD_PLAY   = 0xD2;
    /** Start upnp server message*/
	static final int HTHREAD_START  = 0xC8 ;
	
	ServiceHandler(DlnaService dlnaService) {
		super() ;
		service = dlnaService ;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case DEVICES_CHANGED:{
			if( DlnaService.listenerProxy != null ){
				DlnaService.listenerProxy.notifyDevicesChanged();
			}
		}
		break; 
		case UPNP_RES_H_KEY: {
			// msg.obj holds the XML result bytes, arg1 the error code and arg2 the handle that
			// ServiceStub.call stored the callback under.
			byte[] res = (byte[])(msg.obj);
			Map<String,String> result = DlnaService.parseXml(res) ;
			int err = msg.arg1 ;
			int handle = msg.arg2 ;
			String errDesc = "<NULL>" ;
			Iterator it = result.keySet().iterator();
			while(it.hasNext()){
				String key = (String)(it.next()) ;
				// The match ignores case, and indexOf must be greater than zero. So "errordesc"
				// must follow at least one other character: a key "UPnPErrorDesc" matches, but a
				// key "errorDesc" does not.
				if( key.toLowerCase().indexOf("errordesc") > 0 ){
					errDesc = result.get(key) ;
					break ;
				}
			}
			IDlnaCallback cb = service.callbacks.get(handle) ;
			if( cb != null ){
				// Removing the callback before invoking it makes each callback fire at most once;
				// a later result with the same handle finds nothing.
				service.callbacks.remove(handle) ;
				try{
					// When the server is not STARTED, the result is still delivered, but the error
					// code is reported as 0 whatever arg1 holds.
					if( DlnaService.serviceState == DlnaService.STARTED )
						cb.onResult(err,errDesc,result);
					else {
						Log.w(DlnaService.NAME, "[bugcheck];no upnp server"
								+" no device, report errCode "+msg.arg1+" as 0") ;
						cb.onResult(0,errDesc,result);
					}
				}catch(RemoteException ex){
					// Object died...ignore it!
				}
			}
		}
		break;
		case HTHREAD_PLAY:
		{
 			byte[] data = (byte[])(msg.obj)  ;
			if ( data != null )
			{
				String fileURL = new String(data) ;
				// Only the last three characters decide. "song.flac" yields "lac" and goes to
				// playMusic, while an unlisted ending such as "mp4" goes to playVideo.
				String ext = fileURL.substring(fileURL.length()-3,fileURL.length());
				if(ext.equals("jpg") || ext.equals("png") || ext.equals("bmp"))
					service.showPhoto(fileURL);
				else if (ext.equals("mp3") || ext.equals("ape")
						|| ext.equals("lac") || ext.equals("wav"))
					service.playMusic(fileURL) ;
				else
					service.playVideo(fileURL);
			}
		}
			break ;
		// StopThread posts this once the native stop has returned and serviceState is STOPPED.
		case HTHREAD_STOP_COMPLETED: {
			// send to app
			Log.d(DlnaService.NAME, "dlnasvc stop complete, notify app device changed.") ;
			if( DlnaService.listenerProxy != null ){
				DlnaService.listenerProxy.notifyDevicesChanged();
			}			
		}
		break ;
		// A stop while STOPPING or STOPPED is ignored. Otherwise the native stop runs on
		// StopThread so this thread stays free. Listeners are notified now and again on
		// HTHREAD_STOP_COMPLETED.
		case HTHREAD_STOP: {
			if( DlnaService.serviceState != DlnaService.STOPPING &&
					DlnaService.serviceState != DlnaService.STOPPED){
				Log.d(DlnaService.NAME, "dlnasvc stoping !!!") ;
				DlnaService.serviceState = DlnaService.STOPPING ;
				StopThread t = new StopThread(this) ;
				t.start() ;
				// send to app 
		        if( DlnaService.listenerProxy != null ){
		        	DlnaService.listenerProxy.notifyDevicesChanged();
		        }
			}
		}
		break ;
		
		case HTHREAD_START: {
			// A start is a no-op while STARTING or STARTED and is dropped while STOPPING. Without
			// Wi-Fi it is also dropped, and the state stays STOPPED.
			if( DlnaService.serviceState == DlnaService.STARTED ||
					DlnaService.serviceState == DlnaService.STARTING ) {
			}else if( DlnaService.serviceState == DlnaService.STOPPING ){
				Log.d(DlnaService.NAME, "dlnasvc stopping, drop this start.") ;
			}else {
				if( !service.isWifiConnected(DlnaService.context) ) {
					Log.d(DlnaService.NAME, "wifi network not connected, drop this start.") ;
				}else {
					Log.d(DlnaService.NAME, "dlnasvc starting !!!") ;
					DlnaService.serviceState = DlnaService.STARTING ;
					// Called on this thread with a weak reference to the service. A negative
					// return means failure and resets the state to STOPPED.
					if( service.upnpStartServer(new WeakReference(service),"meizu mobile") < 0 ) {
						DlnaService.serviceState = DlnaService.STOPPED ;
						Log.d(DlnaService.NAME, "dlnasvc start fail, set state to STOPPED.") ;
					}else {
						DlnaService.serviceState = DlnaService.STARTED ;
						Log.d(DlnaService.NAME, "dlnasvc started. ") ;
					}
				}
			}
		}
		break ;

		default:
			super.handleMessage(msg);
		}
	}
}
