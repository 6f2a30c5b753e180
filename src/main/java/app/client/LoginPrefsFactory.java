/*
 * Provider that makes a LoginPrefs by calling LoginPrefsProvider with a Context, which it takes
 * from the context provider on every get(). Each call therefore yields a new LoginPrefs. A null
 * from the module raises a NullPointerException with the Dagger message.
 */
package app.client;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class LoginPrefsFactory
	implements Provider<LoginPrefs>
{
	private final LoginPrefsProvider module;

	private final Provider<Context> contextProvider;

	public LoginPrefsFactory( LoginPrefsProvider module, Provider<Context> contextProvider )
	{

		this.module = module;

		this.contextProvider = contextProvider;

	}

	public static LoginPrefsFactory create( LoginPrefsProvider module,
		Provider<Context> contextProvider )
	{
		return new LoginPrefsFactory( module, contextProvider );
	}

	public static LoginPrefs provideLoginPrefs( LoginPrefsProvider module,
		Context context )
	{
		return Preconditions.checkNotNull( module.provideLoginPrefs( context ),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public LoginPrefs get()
	{
		// The Context is resolved here at each call, not held from construction.
		return provideLoginPrefs( this.module, this.contextProvider.get() );
	}

}
