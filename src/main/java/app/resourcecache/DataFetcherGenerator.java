package app.resourcecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.DataSource;

/**
 * Generates a series of data fetchers using
 * available sources.
 */
interface DataFetcherGenerator
{

	/**
	 * Called when the generator has finished loading data from a data fetcher.
	 */
	interface DataFetcherCallback
	{

		/**
		 * DataCacheGenerator passes its sourceKey as both sourceKey and attemptedKey.
		 */
		void onDataFetcherReady( Key sourceKey,
		                         Object data,
		                         DataFetcher< ? > fetcher,
		                         DataSource dataSource,
		                         Key attemptedKey );

		void onReschedule();

		/**
		 * Unlike onDataFetcherReady, this takes no attemptedKey.
		 */
		void onDataFetcherFailed( Key sourceKey,
		                          Exception e,
		                          DataFetcher< ? > fetcher,
		                          DataSource dataSource );
	}

	/**
	 * Attempts to start a single new data fetcher and returns true if
	 * a data fetcher was started, and false otherwise
	 */
	boolean startNext();

	/** Attempts to cancel the currently running fetcher. */
	void cancel();
}
