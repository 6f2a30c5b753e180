/*
 * Tracks in-use resources by key through weak references, so a resource dropped without deactivate
 * is still noticed. A background thread blocks on a reference queue. When the collector clears a
 * reference, that thread removes the entry. If the entry was cacheable and kept its item, the
 * listener gets a new Resource wrapping that item as released. activate, deactivate and
 * getActiveResource lock this object. removeStaleResource locks the listener first, so setListener
 * has to run before any stale entry is handled.
 */
package app.resourcecache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ActiveResources
{

	/**
	 * Besides the weak link to the Resource wrapper, this keeps a strong reference to the inner
	 * item, so the item outlives the wrapper's collection.
	 */
	static final class ResourceWeakReference
		extends WeakReference<Resource<?>>
	{
		final Key key;
		final boolean cacheable;

		BaseItemAdapter<?> resource;

		ResourceWeakReference(Key key,
		                      Resource<?> referent,
		                      ReferenceQueue<? super Resource<?>> queue,
		                      boolean cacheEnabled )
		{
			super( referent, queue );
			this.key = Preconditions.checkNotNull( key );
			// The strong copy is kept only when the resource is cacheable and caching is enabled.
			// Otherwise it is null, and a stale entry is not re-released.
			this.resource =
				referent.isCacheable() && cacheEnabled 
					? Preconditions.checkNotNull( referent.getResource() )
					: null;
			cacheable = referent.isCacheable();
		}

		/**
		 * clear() does not enqueue the reference, so entries that were replaced or deactivated
		 * never reach the monitor thread.
		 */
		void clearReference()
		{
			resource = null;
			clear();
		}
	}

	private final Map<Key, ResourceWeakReference> activeResources = new HashMap<>();

	private final ReferenceQueue<Resource<?>> refQueue = new ReferenceQueue<>();

	private final boolean cacheEnabled;

	private volatile boolean shuttingDown;

	private Resource.ResourceListener listener;

	private volatile ResourceRemovedListener cleaner;

	ActiveResources( boolean cacheEnabled )
	{
		// The default executor is one thread at background priority named glide-active-resources.
		// cleanReferenceQueue occupies that thread for as long as it loops.
		this( cacheEnabled, Executors.newSingleThreadExecutor( new ThreadFactory()
		{
			@Override
			public Thread newThread( final Runnable r )
			{
				return new Thread( new Runnable()
				{
					@Override
					public void run()
					{
						android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_BACKGROUND );
						r.run();
					}
				}, "glide-active-resources" );
			}
		} ) );
	}

	ActiveResources( boolean cacheEnabled, Executor monitorExecutor )
	{
		this.cacheEnabled = cacheEnabled;

		monitorExecutor.execute( new Runnable()
		{
			@Override
			public void run()
			{
				cleanReferenceQueue();
			}
		} );
	}

	synchronized void activate(Key key, Resource<?> resource)
	{
		ResourceWeakReference toPut =
			new ResourceWeakReference( key, resource, refQueue, cacheEnabled );

		// The replaced reference is cleared so it is not queued later. Otherwise
		// removeStaleResource, which removes by key, could drop the new entry.
		ResourceWeakReference removed = activeResources.put( key, toPut );
		if( removed != null )
		{
			removed.clearReference();
		}
	}

	synchronized void deactivate(Key key)
	{
		ResourceWeakReference removed = activeResources.remove( key );
		if( removed != null )
		{
			removed.clearReference();
		}
	}

	synchronized Resource<?> getActiveResource(Key key)
	{
		ResourceWeakReference activeRef = activeResources.get( key );
		if( activeRef == null )
		{
			return null;
		}

		Resource<?> active = activeRef.get();
		// When the wrapper was already collected, the entry is cleaned up here on the caller's
		// thread, possibly re-releasing the item, and null is returned.
		if( active == null )
		{
			removeStaleResource( activeRef );
		}
		return active;
	}

	/**
	 * refQueue.remove() blocks until a reference is queued, so shuttingDown is checked only
	 * between items. After an interruption, the interrupted status is restored and the loop tests
	 * shuttingDown again.
	 */
	void cleanReferenceQueue()
	{
		while( !shuttingDown )
		{
			try
			{
				ResourceWeakReference ref = (ResourceWeakReference) refQueue.remove();
				removeStaleResource( ref );

				// The volatile field is read once, so the null check and the call use the same
				// listener.
				ResourceRemovedListener localCleaner = cleaner;
				if( localCleaner != null )
				{
					localCleaner.onResourceRemoved();
				}
			}
			catch( InterruptedException e )
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	void setListener( Resource.ResourceListener listener)
	{
		// Locks the listener and then this, the same order as removeStaleResource, so the two do
		// not deadlock against each other.
		synchronized( listener )
		{
			synchronized( this )
			{
				this.listener = listener;
			}
		}
	}

	void removeStaleResource( ResourceWeakReference ref )
	{
		synchronized ( listener )
		{
			synchronized ( this )
			{
				// The entry is removed before the cacheable check, so it goes even when nothing is
				// re-released.
				activeResources.remove( ref.key );

				if( !ref.cacheable || ref.resource == null )
				{
					return;
				}

				// The old wrapper is gone, so the listener gets a fresh Resource around the kept
				// item, with the same key and listener attached.
				Resource<?> newResource =
					new Resource<>( ref.resource, true, false);
				newResource.setResourceListener( ref.key, listener);
				listener.onResourceReleased( ref.key, newResource );
			}
		}
	}

	/**
	 * Notified after each queued reference has been processed.
	 */
	interface ResourceRemovedListener
	{
		void onResourceRemoved();
	}
}
