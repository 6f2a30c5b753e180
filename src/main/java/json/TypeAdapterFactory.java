package json;

import json.reflect.TypeToken;

/**
 * Creates an adapter for the given type, using aJsonContext as the owning context.
 */
public interface TypeAdapterFactory
{
    /**
     * Returns a type adapter for the given type token.
     */
    public <T> TypeAdapter<T> create(JsonContext aJsonContext, TypeToken<T> aJTypeToken);

}
