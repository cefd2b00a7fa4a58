/*
 * Gson type token that keeps List<String> as its generic type at runtime, for deserialization.
 */
package app.types;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListType extends TypeToken<List<String>> {
}
