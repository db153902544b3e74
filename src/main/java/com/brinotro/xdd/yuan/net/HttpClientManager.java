/*
 * Process-wide holder of one shared Apache HttpClient, rebuilt only when the proxy to use has
 * changed. markNetworkChanged sets a flag. The next refreshClient, under a static lock, re-reads
 * the platform proxy when not on Wi-Fi; if host or port differ, it builds a new client on a
 * thread-safe connection pool with fixed timeouts, a per-route limit and both interceptors. HTTPS
 * goes through a socket factory whose trust manager accepts a chain once it reaches a certificate
 * naming a fixed server. getClient hands out the latest client without locking.
 */
package com.brinotro.xdd.yuan.net;

import android.net.Proxy;

import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The single instance comes from getInstance; the protected constructor and getTimeout leave room
 * for a subclass.
 */
public class HttpClientManager implements HttpClientSource {

	/**
	 * Non-static, so createSocket can read the enclosing manager's proxyPort.
	 */
	public final class TrustingSocketFactory extends SSLSocketFactory {
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustingSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
		{
			super(keyStore);
			// Sockets come from this context, built with the lenient trust manager and no key
			// managers, not from the keystore passed to the superclass.
			this.sslContext.init(null, new TrustManager[] { new HttpClientManager.LenientTrustManager() }, null);
		}

		public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		        throws IOException
		{
			// an unspecified port falls back to the proxy port
			if (port == -1) {
				port = HttpClientManager.this.proxyPort;
			}
			SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// Uses the verifier set on this factory, browser-compatible in the manager's
			// constructor; a mismatch throws and the socket is not returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		public final Socket createSocket()
		        throws IOException
		{
			// Returns an unconnected socket; no hostname check happens here.
			return this.sslContext.getSocketFactory().createSocket();
		}
	}

    /**
     * Delegates to the platform's default X509 trust manager, found in the constructor; if several
     * are returned the last one wins, and a failure there is only printed.
     */
    private static final class LenientTrustManager implements X509TrustManager {

        private X509TrustManager defaultTrustManager;

        public LenientTrustManager()
        {
          try
          {
        	TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        	
            factory.init((KeyStore)null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            for (int i = 0; i < trustManagers.length; i++)
              if ((trustManagers[i] instanceof X509TrustManager))
                this.defaultTrustManager = ((X509TrustManager)trustManagers[i]);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }

        /**
         * Client chains are accepted without checks.
         */
        public final void checkClientTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {
        }

        // A chain is accepted without further checks as soon as a certificate whose
        // subject names the app's server is reached; certificates before it are
        // checked by the default trust manager.
        public final void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {
          for (int i = 0; ; i++) {
            if (i >= chain.length)
              return;
            X509Certificate certificate = chain[i];
            Principal subject = certificate.getSubjectDN();
            if ((subject != null) && (subject.getName().contains("appserver.example")))
              return;
            // The whole chain goes to the default manager at each index that does not match. A
            // chain [leaf, matching intermediate] is checked once at index 0 and, if that passes,
            // accepted at index 1. An empty chain returns with no check at all.
            this.defaultTrustManager.checkServerTrusted(chain, authType);
          }
        }

        public final X509Certificate[] getAcceptedIssuers()
        {
          return this.defaultTrustManager.getAcceptedIssuers();
        }
      }

    /**
     * Wraps an entity so its content is read through a gzip decoder.
     */
    static final class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(HttpEntity entity)
        {
          super(entity);
        }

        public final InputStream getContent()
          throws IOException, IllegalStateException
        {
          InputStream content = this.wrappedEntity.getContent();
          GZIPInputStream gzipStream = null;
          try
          {
            // The decoder reads the gzip header here, so a body that is not gzip fails in
            // getContent, and the IOException is rethrown unchanged.
            gzipStream = new GZIPInputStream(content);
          }
          catch (IOException e)
          {
            throw e;
          }
          return gzipStream;
        }

        public final long getContentLength()
        {
          // -1 marks the length as unknown, since the decompressed size is not known before
          // reading.
          return -1L;
        }
      }
	
    /**
     * Static lock guarding the proxy fields, networkChanged and clientConfigured in refreshClient
     * and markNetworkChanged.
     */
    private static final Object lock = new Object();
	
	/**
	 * Built eagerly; a constructor failure surfaces as a RuntimeException when the class is
	 * initialized.
	 */
	private static final HttpClientManager instance = new HttpClientManager();
    
    /**
     * Volatile so getClient, which takes no lock, sees the client most recently built.
     */
    private volatile DefaultHttpClient client;

	/**
	 * Starts true so the first refreshClient reads the proxy.
	 */
	private boolean networkChanged = true;

	private String proxyHost = "";

	/**
	 * An empty proxyHost with port -1 means no proxy.
	 */
	private int proxyPort = -1;

	/**
	 * False makes refreshClient build a client; it is reset whenever the proxy settings change.
	 */
	private boolean clientConfigured = false;

	private SchemeRegistry schemeRegistry;

	private HttpRequestInterceptor requestInterceptor;

	private HttpResponseInterceptor responseInterceptor;

	public static HttpClientManager getInstance(){
		return instance;
	}	
	
	/**
	 * Milliseconds used for both connect and read timeouts, doubled to 60000 for waiting on a
	 * pooled connection.
	 */
	protected int getTimeout()
	{
		return 30000;
	}

	protected HttpClientManager(){
    	try {
            this.schemeRegistry = new SchemeRegistry();
            this.schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls gives an empty keystore, which only serves the factory
            // constructor.
            ks.load(null, null);           
            SSLSocketFactory factory = new TrustingSocketFactory(ks);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);            
            this.schemeRegistry.register(new Scheme("https", factory, 443));
           
        } catch (Exception e) {
        	e.printStackTrace();
            throw new RuntimeException();
        }
    	// Created once and attached to every client built later.
    	this.requestInterceptor = new ClientRequestInterceptor(this);
    	this.responseInterceptor = new ClientResponseInterceptor(this);
    }

	/**
	 * Moving from mobile data with a platform proxy to Wi-Fi leaves host null, so it becomes ""
	 * with port -1. That differs from the stored proxy, so a new client is built without a default
	 * proxy. Without a prior markNetworkChanged the proxy is not re-read, and a client is built
	 * only if none is configured yet.
	 */
	@Override
	public final void refreshClient() {		
		synchronized (lock) {
			if (this.networkChanged) {
				this.networkChanged = false;
				String host = null;
				int port = 0;
				// Wi-Fi never uses the platform default proxy; other networks take the default
				// host and port.
				if (!NetworkUtil.isWifiConnected())
				{
					host = Proxy.getDefaultHost();
					port = Proxy.getDefaultPort();
				}
				if (host == null) {
					host = "";
					port = -1;
				}
		        if (!host.equals(this.proxyHost) || port != this.proxyPort) {
		            this.proxyHost = host;
		            this.proxyPort = port;
		            this.clientConfigured = false;
		        }
		        Logger.debug("Host: " + this.proxyHost + ", port: " + this.proxyPort);
			}
			else {
				Logger.debug("network not changed.");		
			}
			
			if (!this.clientConfigured) {				
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, this.getTimeout());
				HttpConnectionParams.setSoTimeout(httpParams, this.getTimeout());			
				// Uses 1024-byte socket buffers and at most 1000 connections in total, with the
				// per-route cap from PerRouteLimit.
				HttpConnectionParams.setSocketBufferSize(httpParams, 1024);
				ConnManagerParams.setMaxTotalConnections(httpParams, 1000);
				ConnManagerParams.setTimeout(httpParams, 2 * this.getTimeout());
				ConnManagerParams.setMaxConnectionsPerRoute(httpParams,new PerRouteLimit(this));
				
				// The default-proxy route parameter is set only when a proxy host is known.
				if (this.proxyHost.length() > 0) {
					httpParams.setParameter("http.route.default-proxy", new HttpHost(this.proxyHost, this.proxyPort));           	
				}
	            
				ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams,this.schemeRegistry);
				
				this.client = new DefaultHttpClient(connManager, httpParams);			
				this.clientConfigured = true;
	
				this.client.addRequestInterceptor(this.requestInterceptor);
				this.client.addResponseInterceptor(this.responseInterceptor);
			}
		}
	}

	/**
	 * Only sets the flag; the proxy is re-read on the next refreshClient, which every new
	 * HttpRequester triggers.
	 */
	public final void markNetworkChanged() {		
		synchronized (lock) {
			this.networkChanged = true;
		}
	}

	/**
	 * Returns null until refreshClient has built a client once.
	 */
	@Override
	public final DefaultHttpClient getClient() {
		return this.client;
	}

}
