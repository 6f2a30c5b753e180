/*
 * Builds an AppContext from a Context and keeps the most recent one in a field.
 */
package app.client;

import android.content.Context;

public class StoreProvider {
	
	public AppContext provideStore( Context context )
	{
		AppContext store = new AppContext( context );
		return this.store = store;
	}
	
	AppContext store;

}
