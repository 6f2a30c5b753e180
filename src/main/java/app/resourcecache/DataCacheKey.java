/*
 * Combines a source key and a signature, so the same source under different signatures maps to
 * different disk cache entries. Equality, hash and digest all use both parts, with the source
 * first.
 */
package app.resourcecache;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A cache key for original, unmodified data, made of a source key and a signature.
 */
final class DataCacheKey implements Key {
	private final Key signature;

	private final Key id;

	DataCacheKey( Key sourceKey, Key signature )
	{
		this.id = sourceKey;
		this.signature = signature;
	}

	@Override
	public void updateDiskCacheKey( MessageDigest messageDigest )
	{
		// Order matters. The source bytes go in before the signature bytes, and swapping them
		// would change every digest.
		id.updateDiskCacheKey( messageDigest );
		signature.updateDiskCacheKey( messageDigest );
	}

	@Override
	public boolean equals( Object o)
	{
		if ( o instanceof DataCacheKey )
		{
			DataCacheKey other = (DataCacheKey) o;
			return id.equals( other.id ) && signature.equals( other.signature );
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		int result = id.hashCode();
		// Standard 31-multiplier mix. For example, hashes 2 and 5 give 31 * 2 + 5 = 67.
		result = 31 * result + signature.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return
			"DataCacheKey{" + "sourceKey="
				+ id + ", signature=" + signature + '}';
	}
}
