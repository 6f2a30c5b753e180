/*
 * Dagger factory that supplies the OkHttpClient from NetworkModule.createHttpClient and fails with
 * a NullPointerException on a null result. Each get() builds a fresh client, because the module
 * method creates one on every call.
 */
package app.client;

import okhttp3.OkHttpClient;

public final class HttpClientFactory
	implements dagger.internal.Factory<OkHttpClient>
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
		return dagger.internal.Preconditions.checkNotNull( module.createHttpClient(),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public OkHttpClient get()
	{
		return provideHttpClient( this.module );
	}

}
