package app.client;

import okhttp3.OkHttpClient;

public final class HttpClientFactory
	implements l9.a_2<OkHttpClient>
{
	private final NetworkModule module;

	public HttpClientFactory( NetworkModule module )
	{

		this.module = module;

	}

	public static HttpClientFactory create( NetworkModule module )
	{
		return new HttpClientFactory( module );
	}

	public static OkHttpClient provideHttpClient( NetworkModule module )
	{
		// Each get() builds a separate OkHttpClient, each with its own connection pool and
		// CookieManager.
		return k9.b_2.c( module.createHttpClient(),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public OkHttpClient get()
	{
		return provideHttpClient( this.module );
	}

}
