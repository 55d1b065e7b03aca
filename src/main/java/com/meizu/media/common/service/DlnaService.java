/*
 * Runs a bound Android service around the native library loaded below. Clients bind through
 * createInstance, receive the ServiceStub binder and call its methods, which check the shared
 * static serviceState before reaching the native upnp* methods. Start, stop, result delivery and
 * media launches go as messages through the ServiceHandler built in onCreate, so onCreate must run
 * before any stub call that posts a message. The static state, context, client-side binder and
 * listener proxy are shared by the service, the stub, the handler and StopThread. Result bytes
 * handed to the handler are flattened into a map by parseXml.
 */
package com.meizu.media.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DlnaService extends Service {
    public final static String NAME = "DlnaService" ;

    static { 
        // Runs when the class initializes, so the native upnp* methods below are bound before any
        // instance exists; if the library cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("dlna_jni");
    }
    
	/****************** static *************************/
    public static final int STOPPED   = 0 ;
    public static final int STARTING  = 1 ;
    public static final int STARTED   = 2 ;
    public static final int STOPPING  = 3 ;
    /**
     * HTHREAD_START moves STOPPED to STARTING, then to STARTED, or back to STOPPED when
     * upnpStartServer returns a negative value. HTHREAD_STOP moves STARTED or STARTING to
     * STOPPING, and StopThread sets STOPPED once the native stop returns.
     */
    static int serviceState = STOPPED ;
    
    /**
     * Set by setInitParams or createInstance; isWifiConnected receives it from the handler and the
     * stub, and getService does nothing while it is null.
     */
    static Context context;
	/**
	 * Client-side binder, stored by DlnaServiceConnection once binding completes and cleared on
	 * disconnect.
	 */
	static IDlnaService service = null;
	static DlnaListenerProxy listenerProxy = null;
	/**
	 * Non-null while a bind is pending or established; createInstance checks it so it does not
	 * bind twice.
	 */
	private static ServiceConnection connection = null;


	private ServiceStub stub;
	private ServiceHandler handler;

	/**
	 * Hold upnp call back .
	 */
	HashMap<Integer, IDlnaCallback> callbacks ;

	/**
	 * Initialization when service created.
	 */
	public DlnaService() {
		// The stub and handler stay null until onCreate builds them, so onBind and getHandler need
		// onCreate to have run.
		stub = null;
		handler = null;
		callbacks = new HashMap<Integer, IDlnaCallback>();
	}

	/**
	 * Get the service's handler.
	 */
	final Handler getHandler(){
		return handler;
	}
    /**
     * Parse xml to Map, Map's key is xml node name, value is node content.
     * Xml like this:
     *     <root>
     *	       <name>zzzzzz</name>
     *		   <result>ok</result>
     *	       <value>aaaaccccvvvv</value>
     *     </root>
     * Map like this:
     *      Map['name'] = 'zzzzzz' ;
     *      Map['result'] = 'ok' ;
     *      Map['value'] = 'aaaaccccvvvv' ;
     * @return Map XML node as key, node content as value. 
     * 
     */
	static Map<String,String> parseXml(byte[] xml){
		// Null input gives an empty map, and so does a parse failure, which is logged. Only direct
		// child elements of the root are read, and for a repeated element name the last one wins.
		Map<String,String> map = new HashMap<String,String>();
		if( xml != null ) {
			try{
				ByteArrayInputStream is = new ByteArrayInputStream(xml);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is) ;
				Element root = doc.getDocumentElement();
				NodeList nodes = root.getChildNodes();
				for( int i = 0; i < nodes.getLength() ; i ++ ) {
					Node node = nodes.item(i);
					if( Node.ELEMENT_NODE == node.getNodeType() ) {
						try {
							// An element with no child node makes getFirstChild return null; the
							// exception is swallowed and only that element is skipped.
							map.put(node.getNodeName(),node.getFirstChild().getNodeValue()) ;
						}catch(Exception e ) {
						}
					}
				}
			}catch (Exception e) {
				Log.e(NAME, "DOM parser xml exception:"+e) ;
			}
		}
		return map ;
	}

    /**
     * Check wifi networkInfo
     * @param context context from systerm
     * @return true connected wifi network, false none wifi
     */
	boolean isWifiConnected(Context context) {  
		// A missing context, connectivity manager or Wi-Fi network info each count as not
		// connected.
		if( context == null ) {
			Log.e(NAME, "context is null") ;
			return false ;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(  
						Context.CONNECTIVITY_SERVICE); 
		if( manager == null ) {
			Log.e(NAME, "manager is null") ;
			return false ;
		}
		NetworkInfo networkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if( networkinfo == null ) {
			Log.e(NAME, "networkinfo is null") ;
			return false ;
		}
		Log.d(NAME, "network state: "+networkinfo.getDetailedState()) ;
		return networkinfo.isConnected();  
	}  

    /**
     * Play video from url. Url can point DLNA server.
     * @param  url video url
     */
	void playVideo(String url){
		// Attempt to start video playback 
		Uri uri = Uri.parse(url);
		// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a Service
		// context rather than an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "video/mp4");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e(NAME, "Couldn't view video " + uri, ex);
		}
	}

    /**
     * Show a descriptor picture
     * @param pathPicture A String describing the picture in url
     */
	void showPhoto(String pathPicture){
		Uri uri = Uri.parse(pathPicture);
		Intent intent = new Intent("com.android.camera.action.REVIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("Camera", "Photo");
		try { 
			startActivity(intent);
		}catch(ActivityNotFoundException ex) {
			Log.e(NAME, "Couldn't view photo " + uri, ex);
		}
	}

    /**
     * Play online music
     */
	final void playMusic(String onlineMusicURL){
		Uri uri = Uri.parse(onlineMusicURL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "audio/mp3");
	 	try {
	 	    startActivity(intent) ;
        } catch (android.content.ActivityNotFoundException ex) {
	 	    Log.e(NAME, "Couldn't play music" + uri, ex) ;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(NAME, "onbind, return stub") ;
		// Every bound client gets the same ServiceStub created in onCreate.
		return (IBinder)stub;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means Android will not call onRebind for later binds.
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(NAME, "onCreate()") ;
		handler = new ServiceHandler(this) ;
		stub = new ServiceStub(this) ;
		listenerProxy = new DlnaListenerProxy(this) ;		
	}

	@Override
	public void onDestroy() {
		Log.d(NAME, "onDestroy()") ;
		// The stop is only posted here. By the time the handler processes it, listenerProxy is
		// already null, so the handler's null checks skip the device-changed broadcast on that
		// path.
		Message msg = getHandler().obtainMessage(ServiceHandler.HTHREAD_STOP, 0, 0, null);
		getHandler().sendMessage(msg);		
		listenerProxy.kill() ;
		listenerProxy = null ;		
		super.onDestroy();
	}
	@Override
	public void onTaskRemoved(Intent rootIntent){
		Log.d(NAME, "onTaskRemoved") ;
		super.onTaskRemoved(rootIntent) ;
	}
	
	@Override
	public void onLowMemory(){
		Log.d(NAME, "onLowMemory") ;
		super.onLowMemory() ;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
	    super.onStart(intent, startId) ;
	    Log.d(NAME, "onStart()") ;
	}
	
	public void onDlnaServiceState(int serviceState){
		// STARTING, STARTED and STOPPING (1 to 3) all request foreground mode. STOPPED (0) leaves
		// foreground, and because false is passed, the notification is kept.
		if( serviceState > 0 ) {
			Notification notification = null ;
			startForeground(0, notification);			
		}else {
			stopForeground(false) ;
		}
	}
	
	public static void setInitParams(Context ctx) {
	 	context = ctx ;
	}

	public static synchronized void createInstance(Context context) {
	 	DlnaService.context = context ;
		// Binds only when there is neither a stored binder nor a pending connection.
		// BIND_AUTO_CREATE creates the service if it is not already running.
		if (service == null && connection == null) {		    
			connection = new DlnaServiceConnection();
			Intent intent = new Intent(context, DlnaService.class) ;
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				Log.d(NAME, "BINDING service OK!") ;
			} else {
				Log.e(NAME, "BINDING service ERROR!") ;
				// Clearing the connection lets a later createInstance or getService call retry the
				// bind.
				connection = null ;
			}
		}
	}

	public static IDlnaService getService() {
		// bindService completes asynchronously, so the call that triggers the bind returns null.
		// Callers get the binder only after onServiceConnected has stored it.
		if (service == null) {
			synchronized (DlnaService.class){
				if( context != null ){
					createInstance(context) ;
				}
			}
		}
		return service;
	}

	final native String upnpSetOnlineMusic(String onlinemusicURL,int volume,String mode);

	final native String upnpPathToURL(String path);

	final native int upnpStartServer(Object listener, String infoString) ;

	final native void upnpStopServer();

	final native void upnpScan();

	final native Map upnpGetFileMeta(String path);

	final native void upnpRemoveDevice(String udn);

	final native Map upnpListDevice(int devType);

	final native Map upnpListService(String nodeID);

	/**
	 * A positive return is a handle for an asynchronous action; ServiceStub.call maps that handle
	 * to a callback and turns zero into an error code.
	 */
	final native int upnpCallAction(String nodeID, String action, String argName, String[] xmlArgs);

}
