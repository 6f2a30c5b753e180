/*
 * Converts values of type T to and from JSON streams, with subclasses supplying read and write.
 * nullSafe wraps an adapter so that JSON null and Java null pass through without reaching it.
 * toJsonTree runs write against an in-memory tree writer to build a JsonElement.
 */
package json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T>
{

    public final TypeAdapter<T> nullSafe()
    {
        // The anonymous adapter delegates to the enclosing instance through TypeAdapter.this, so
        // the wrapped adapter never receives a null token or a null value.
        return new TypeAdapter<T>()
        {

            @Override
            public T read(JsonReader aJsonReader) throws IOException
            {
                if (aJsonReader.peek() == JsonToken.NULL)
                {
                    // The null token is consumed before returning so the reader moves past it and
                    // the next read starts at the following token.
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
     * Writes into a TreeWriter instead of a stream. JsonIOException is unchecked, since this
     * method declares no IOException.
     */
    public final JsonElement toJsonTree(T aSrc)
    {
        try
        {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write( jsonWriter, aSrc );
            return jsonWriter.get();
        }
        catch (IOException e)
        {
            throw new JsonIOException( e );
        }
    }


    public abstract void write(JsonWriter aJsonWriter, T aSrc) throws IOException;

}
