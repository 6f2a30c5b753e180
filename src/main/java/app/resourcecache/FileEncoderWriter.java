package app.resourcecache;

import java.io.File;

class FileEncoderWriter<DataType>
	implements
	t2.a_2.b_2
{
	private final o2.f_2 signature;
	private final o2.a_2<DataType> encoder;
	private final DataType data;

	FileEncoderWriter( o2.a_2<DataType> encoder, DataType data, o2.f_2 signature )
	{
		this.encoder = encoder;
		this.data = data;
		this.signature = signature;
	}

	@Override
	public boolean a( File file )
	{
		// Delegates to the encoder with the data and signature captured at construction.
		return encoder.b( data, file, signature );
	}
}
