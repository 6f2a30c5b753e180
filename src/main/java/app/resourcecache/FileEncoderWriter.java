/*
 * Disk cache writer that encodes one data value into the file it is given, passing its Options to
 * the encoder. It returns the encoder's success flag.
 */
package app.resourcecache;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

class FileEncoderWriter<DataType>
	implements
	DiskCache.Writer
{
	private final Options signature;
	private final Encoder<DataType> encoder;
	private final DataType data;

	FileEncoderWriter( Encoder<DataType> encoder, DataType data, Options signature )
	{
		this.encoder = encoder;
		this.data = data;
		this.signature = signature;
	}

	@Override
	public boolean write( File file )
	{
		return encoder.encode( data, file, signature );
	}
}
