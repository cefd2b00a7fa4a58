/*
 * Gson type token that keeps List<File> as its generic type at runtime, for deserialization.
 */
package app.types;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public final class FileListType extends TypeToken<List<File>> {
}
