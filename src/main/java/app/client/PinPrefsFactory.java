package app.client;

import android.content.Context;

/**
 * Supplies PinPrefs through createPinPrefs and takes the Context at each get(); no instance is
 * cached.
 */
public final class PinPrefsFactory
	implements l9.a_2<PinPrefs>
{
	private final PinPrefsProvider module;

	private final l9.a_2<Context> contextProvider;

	public PinPrefsFactory(PinPrefsProvider module,
		l9.a_2<Context> contextProvider)
	{

		this.module = module;

		this.contextProvider = contextProvider;

	}

	public static PinPrefsFactory create(PinPrefsProvider module,
		l9.a_2<Context> contextProvider)
	{
		return new PinPrefsFactory(module, contextProvider);
	}

	public static PinPrefs providePinPrefs(PinPrefsProvider module,
		Context context)
	{
		return k9.b_2.c(module.createPinPrefs(context),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public PinPrefs get()
	{
		return providePinPrefs(this.module, this.contextProvider.get());
	}

}
