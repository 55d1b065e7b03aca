/*
 * Apache HttpClient socket factory whose TLS sockets come from its own SSLContext, which trusts
 * whatever the platform trust store trusts through MySSLSocketFactory$1. Host-name checking is
 * kept from the parent class.
 */
package com.meizu.update.filetransfer;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory{
	private SSLContext sslContext = SSLContext.getInstance("TLS");  
	public MySSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {  
		super(truststore);    
		// The truststore handed to super plays no part in sslContext; only the delegating trust
		// manager does, with no client keys and the default random source.
		TrustManager tm = new MySSLSocketFactory$1(this);
		sslContext.init(null, new TrustManager[] { tm }, null);
	}
	
	@Override 
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Layered sockets are checked against the requested host with the parent's verifier, which
		// throws an IOException on a mismatch before the socket is returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	} 
	
	@Override 
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	} 
}
