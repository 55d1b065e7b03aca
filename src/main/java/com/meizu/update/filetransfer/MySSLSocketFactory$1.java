/*
 * Validates certificate chains for the TLS sockets of MySSLSocketFactory by handing every client
 * and server check to the platform's default X.509 trust manager. That trust manager is looked up
 * afresh on each check, and MySSLSocketFactory builds its SSLContext around one instance of this
 * class.
 */
package com.meizu.update.filetransfer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MySSLSocketFactory$1
    implements X509TrustManager
{

    MySSLSocketFactory$1(MySSLSocketFactory factory)
    {
        this.factory = factory;
    }

    public void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException
    {
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException
    {
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }

    // Platform trust manager that performs the actual certificate validation
    private static X509TrustManager defaultTrustManager() throws CertificateException
    {
        try
        {
            // Initialising the factory with a null KeyStore makes it load the platform's default
            // trusted CA certificates; the first X509TrustManager it offers is the one returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            // Lookup or initialisation failures surface as CertificateException, so the check
            // methods can throw them without declaring other exception types.
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager, so the check fails instead of
        // passing.
        throw new CertificateException("No default X509TrustManager");
    }

    final MySSLSocketFactory factory;
}
