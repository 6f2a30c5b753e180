/*
 * Creates the objects that the Dagger factories hand out: a new DocumentManager, and an
 * OkHttpClient with 65-second connect and read timeouts and a cookie jar.
 */
package app.client;

import android.os.Build;

import java.util.concurrent.TimeUnit;

import app.base.CookieManager;
import app.tls.TlsSocketFactory;
import okhttp3.OkHttpClient;

public class NetworkModule {
	
	private void enableLegacyTls( OkHttpClient.Builder builder )
	{
		try
		{
			// Any exception while building the factory is swallowed, so the builder keeps OkHttp's
			// default TLS setup.
			TlsSocketFactory sf = new TlsSocketFactory();
			builder.sslSocketFactory( sf, sf.getTrustManager() );
		}
		catch( Exception e )
		{
			//ignore
		}
	}
	
	public DocumentManager createDocumentManager()
	{
		return new DocumentManager();
	}

	public OkHttpClient createHttpClient()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
			.connectTimeout( 65000, TimeUnit.MILLISECONDS )
			.readTimeout( 65000, TimeUnit.MILLISECONDS )
			.cookieJar( new CookieManager() );
		
		// Only below Android 7.0 (API 24) does the client get the custom TLS socket factory.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
		{
			enableLegacyTls( builder );
		}
		return builder.build();
	}
	
}
