/*
 * Provider that builds a PinPrefs through PinPrefsProvider, using a Context fetched from the
 * context provider on each get(). Every call yields a new PinPrefs. A null from the module becomes
 * a NullPointerException with the Dagger message.
 */
package app.client;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PinPrefsFactory
	implements Provider<PinPrefs>
{
	private final PinPrefsProvider module;

	private final Provider<Context> contextProvider;

	public PinPrefsFactory(PinPrefsProvider module,
		Provider<Context> contextProvider)
	{

		this.module = module;

		this.contextProvider = contextProvider;

	}

	public static PinPrefsFactory create(PinPrefsProvider module,
		Provider<Context> contextProvider)
	{
		return new PinPrefsFactory(module, contextProvider);
	}

	public static PinPrefs providePinPrefs(PinPrefsProvider module,
		Context context)
	{
		return Preconditions.checkNotNull(module.createPinPrefs(context),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public PinPrefs get()
	{
		// The Context is looked up at call time, not stored in the factory.
		return providePinPrefs(this.module, this.contextProvider.get());
	}

}
