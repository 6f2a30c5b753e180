/*
 * Dagger factory that gets a DocumentManager from NetworkModule.createDocumentManager and throws a
 * NullPointerException if the module returns null. Because the module constructs a manager on
 * every call, each get() yields a new manager with its own thread pool.
 */
package app.client;

public final class DocumentManagerFactory
	implements dagger.internal.Factory<DocumentManager>
{
	private final NetworkModule module;

	public DocumentManagerFactory( NetworkModule module )
	{

		this.module = module;

	}

	public static DocumentManagerFactory create( NetworkModule module )
	{
		return new DocumentManagerFactory( module );
	}

	public static DocumentManager provideDocumentManager(
		NetworkModule module )
	{
		return dagger.internal.Preconditions.checkNotNull( module.createDocumentManager(),
			"Cannot return null from a non-@Nullable @Provides method" );
	}

	@Override
	public DocumentManager get()
	{
		return provideDocumentManager( this.module );
	}

}
