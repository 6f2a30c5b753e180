package app.resourcecache;

import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.util.List;

/**
 * Generates data fetchers from cache files
 * containing original unmodified source data.
 */
class DataCacheGenerator
	implements
	DataFetcherGenerator, p2.d_2.a_2<Object>
{
	private final DataFetcherGenerator.DataFetcherCallback
		callback;
	private final DecodeHelper< ? > helper;

	private final List<o2.c_2> cacheKeys;

	/**
	 * Starts at -1, so the first startNext() moves to index 0.
	 */
	private int sourceIdIndex = -1;

	private o2.c_2 sourceKey;
	private List<w2.n_2<File, ?>> modelLoaders;
	private int modelLoaderIndex;
	private volatile w2.n_2.a_2<?> loadData;
	private File cacheFile;

	DataCacheGenerator( List<o2.c_2> cacheKeys, DecodeHelper<?> helper, DataFetcherGenerator.DataFetcherCallback cb )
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
		// Moves to the next key with a cached file until a key with unused model loaders is found.
		while ( modelLoaders == null || !hasNextModelLoader() )
		{
			sourceIdIndex++;
			if ( sourceIdIndex >= cacheKeys.size() )
			{
				// Every key has been tried, so no fetch can start from disk.
				return false;
			}

			o2.c_2 sourceId = cacheKeys.get( sourceIdIndex );
			o2.c_2 originalKey = new DataCacheKey( sourceId, helper.getSignature() );
			cacheFile = helper.getDiskCache().b( originalKey );
			if ( cacheFile != null )
			{
				this.sourceKey = sourceId;
				modelLoaders = helper.getModelLoaders( cacheFile );
				modelLoaderIndex = 0;
			}
		}

		// Cleared so that cancel() cannot reach a fetcher from an earlier attempt.
		loadData = null;
		boolean started = false;
		// Tries the loaders in order and skips any that yield no data or data with no load path.
		while ( !started && hasNextModelLoader() )
		{
			w2.n_2<File, ?> modelLoader = modelLoaders.get( modelLoaderIndex++ );
			loadData =
				modelLoader.a(
					cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
			if ( loadData != null && helper.hasLoadPathForDataClass( loadData.c.a() ) )
			{
				started = true;
				loadData.c.c( helper.getPriority(), this );
			}
		}
		return started;
	}

	@Override
	public void cancel()
	{
		// Read once into a local, because the volatile field may be replaced concurrently.
		w2.n_2.a_2<?> local = loadData;
		if ( local != null)
		{
			local.c.cancel();
		}
	}

	private boolean hasNextModelLoader()
	{
		return modelLoaderIndex < modelLoaders.size();
	}

	@Override
	public void f( Object data )
	{
		callback.onDataFetcherReady(
			sourceKey, data, loadData.c, DataSource.DATA_DISK_CACHE, sourceKey );
	}

	@Override
	public void e( Exception e)
	{
		callback.onDataFetcherFailed( sourceKey, e, loadData.c, DataSource.DATA_DISK_CACHE );
	}
}
