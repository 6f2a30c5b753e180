/*
 * Builds a LoginPrefs for the given Context and keeps the latest one in a field.
 */
package app.client;

import android.content.Context;

public class LoginPrefsProvider {

	public LoginPrefs provideLoginPrefs(Context context)
	{
		LoginPrefs loginPrefs = new LoginPrefs(context);
		return this.loginPrefs = loginPrefs;
	}

	private LoginPrefs loginPrefs;

}
