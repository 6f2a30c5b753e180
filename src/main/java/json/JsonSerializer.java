/*
 * Declares a callback that turns a value of type T into a Gson JsonElement tree.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public interface JsonSerializer<T>
{
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
