/*
 * Writes the given OkHttpClient straight into a task's httpClient field, which sendRequest later
 * uses.
 */
package app.client;

import okhttp3.OkHttpClient;

public final class HttpClientInjector {

	public static void injectHttpClient( BaseDocumentTask instance, OkHttpClient httpClient )
	{
		instance.httpClient = httpClient;
	}
}
