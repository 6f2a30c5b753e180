package app.client;

import android.content.Context;

/**
 * Supplies LoginPrefs through LoginPrefsProvider and takes the Context from contextProvider at
 * each get().
 */
public final class LoginPrefsFactory
	implements l9.a_2<LoginPrefs>
{
	private final LoginPrefsProvider module;

	private final l9.a_2<Context> contextProvider;

	public LoginPrefsFactory( LoginPrefsProvider module, l9.a_2<Context> contextProvider )
	{

		this.module = module;

		this.contextProvider = contextProvider;

	}

	public static LoginPrefsFactory create( LoginPrefsProvider module,
		l9.a_2<Context> contextProvider )
	{
		return new LoginPrefsFactory( module, contextProvider );
	}

	public static LoginPrefs provideLoginPrefs( LoginPrefsProvider module,
		Context context )
	{
		return k9.b_2.c( module.provideLoginPrefs( context ),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public LoginPrefs get()
	{
		// Each get() calls the module again, and the module constructs a new LoginPrefs every
		// time.
		return provideLoginPrefs( this.module, this.contextProvider.get() );
	}

}
