package json;

import java.io.IOException;

import json.stream.JsonReader;
import json.stream.JsonToken;
import json.stream.JsonWriter;
import json.tree.TreeWriter;

public abstract class TypeAdapter<T>
{

    /**
     * Wraps this adapter so that JSON null reads as null and a null value writes JSON null,
     * without the wrapped adapter seeing either.
     */
    public final TypeAdapter<T> nullSafe()
    {
        return new TypeAdapter<T>()
        {

            @Override
            public T read(JsonReader aJsonReader) throws IOException
            {
                if (aJsonReader.peek() == JsonToken.NULL)
                {
                    // Consumes the null token so the reader moves past it before returning.
                    aJsonReader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read( aJsonReader );
            }


            @Override
            public void write(JsonWriter aJsonWriter, T aTarget) throws IOException
            {
                if (aTarget == null)
                {
                    aJsonWriter.nullValue();
                }
                else
                {
                    TypeAdapter.this.write( aJsonWriter, aTarget );
                }
            }
        };
    }


    public abstract T read(JsonReader aJsonReader) throws IOException;



    /**
     * Writes into a TreeWriter instead of a stream. StructureHandler must be unchecked, since this
     * method declares no IOException.
     */
    public final JsonElement toJsonTree(T aSrc)
    {
        try
        {
            TreeWriter jsonWriter = new TreeWriter();
            write( jsonWriter, aSrc );
            return jsonWriter.getResult();
        }
        catch (IOException e)
        {
            throw new StructureHandler( e );
        }
    }


    public abstract void write(JsonWriter aJsonWriter, T aSrc) throws IOException;

}
