/*
 * Dagger factory that creates an AppContext through StoreProvider, using a Context taken from the
 * context provider each time get() runs. Each call returns a new AppContext. A null from the
 * module throws a NullPointerException with the Dagger message.
 */
package app.client;

import android.content.Context;

public final class StoreProviderFactory
	implements dagger.internal.Factory<AppContext>
{
	private final StoreProvider module;

	private final javax.inject.Provider<Context> contextProvider;

	public StoreProviderFactory( StoreProvider module, javax.inject.Provider<Context> contextProvider )
	{

		this.module = module;

		this.contextProvider = contextProvider;

	}

	public static StoreProviderFactory create( StoreProvider module,
		javax.inject.Provider<Context> contextProvider )
	{
		return new StoreProviderFactory( module, contextProvider );
	}

	public static AppContext provideStore( StoreProvider module,
		Context context )
	{
		return dagger.internal.Preconditions.checkNotNull( module.provideStore( context ),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public AppContext get()
	{
		// The Context is fetched on each call, not stored in the factory.
		return provideStore( this.module, this.contextProvider.get() );
	}

}
