package json;

import java.lang.reflect.Type;

/**
 * Turns src into a tree element. typeOfSrc is the declared type being serialized.
 */
public interface JsonSerializer<T>
{
    public JsonElement serialize(T src, Type typeOfSrc, DocumentFormFragment context);
}
