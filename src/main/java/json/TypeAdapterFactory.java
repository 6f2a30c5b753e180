package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Creates an adapter for the given type, using aJsonContext as the owning context.
 */
public interface TypeAdapterFactory
{
    /**
     * Returns a type adapter for the given type token.
     */
    public <T> TypeAdapter<T> create(Gson aJsonContext, TypeToken<T> aJTypeToken);

}
