/*
 * Goes through the cache keys in order and looks up each one in the disk cache under a
 * DataCacheKey made of the key and the signature. For the first key with a cached file, it tries
 * that file's model loaders in turn until one yields load data that the helper can decode. It then
 * starts that fetcher with itself as the callback. Results are forwarded to the
 * DataFetcherCallback as DATA_DISK_CACHE. Each startNext call resumes from the saved key and
 * loader indexes.
 */
package app.resourcecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.util.List;

/**
 * Generates data fetchers from cache files
 * containing original unmodified source data.
 */
class DataCacheGenerator
	implements
	DataFetcherGenerator, DataFetcher.DataCallback<Object>
{
	private final DataFetcherGenerator.DataFetcherCallback
		callback;
	private final DecodeHelper< ? > helper;

	private final List<Key> cacheKeys;

	/**
	 * Starts at -1 so the first increment selects index 0.
	 */
	private int sourceIdIndex = -1;

	private Key sourceKey;
	private List<ModelLoader<File, ?>> modelLoaders;
	private int modelLoaderIndex;
	private volatile ModelLoader.LoadData<?> loadData;
	private File cacheFile;

	DataCacheGenerator( List<Key> cacheKeys, DecodeHelper<?> helper, DataFetcherGenerator.DataFetcherCallback cb )
	{
		this.cacheKeys = cacheKeys;
		this.helper = helper;
		this.callback = cb;
	}

	DataCacheGenerator( DecodeHelper<?> helper, DataFetcherGenerator.DataFetcherCallback cb )
	{
		this( helper.getCacheKeys(), helper, cb );
	}

	@Override
	public boolean startNext()
	{
		// Advances keys until one has a cached file with loaders left, skipping misses. For
		// example, with keys [A, B] and only B cached, A is skipped and B's loaders are used.
		while ( modelLoaders == null || !hasNextModelLoader() )
		{
			sourceIdIndex++;
			if ( sourceIdIndex >= cacheKeys.size() )
			{
				return false;
			}

			Key sourceId = cacheKeys.get( sourceIdIndex );
			Key originalKey = new DataCacheKey( sourceId, helper.getSignature() );
			cacheFile = helper.getDiskCache().get( originalKey );
			if ( cacheFile != null )
			{
				this.sourceKey = sourceId;
				modelLoaders = helper.getModelLoaders( cacheFile );
				modelLoaderIndex = 0;
			}
		}

		// Reset so that cancel does not reach a fetcher from an earlier attempt.
		loadData = null;
		boolean started = false;
		while ( !started && hasNextModelLoader() )
		{
			ModelLoader<File, ?> modelLoader = modelLoaders.get( modelLoaderIndex++ );
			loadData =
				modelLoader.buildLoadData(
					cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
			// Loaders with no load data, or whose data class has no load path, are skipped. If
			// none of this file's loaders qualifies, the method returns false without trying later
			// keys.
			if ( loadData != null && helper.hasLoadPathForDataClass( loadData.fetcher.getDataClass() ) )
			{
				started = true;
				loadData.fetcher.loadData( helper.getPriority(), this );
			}
		}
		return started;
	}

	@Override
	public void cancel()
	{
		// The volatile field is copied once, so the null check and cancel act on the same
		// instance.
		ModelLoader.LoadData<?> local = loadData;
		if ( local != null)
		{
			local.fetcher.cancel();
		}
	}

	private boolean hasNextModelLoader()
	{
		return modelLoaderIndex < modelLoaders.size();
	}

	@Override
	public void onDataReady( Object data )
	{
		// sourceKey is passed as both the source key and the attempted key.
		callback.onDataFetcherReady(
			sourceKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE, sourceKey );
	}

	@Override
	public void onLoadFailed( Exception e)
	{
		callback.onDataFetcherFailed( sourceKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE );
	}
}
