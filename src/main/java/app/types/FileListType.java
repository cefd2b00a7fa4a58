package app.types;

import java.io.File;
import java.util.List;

/**
 * Fixes List<File> as the superclass type argument, which reflection can still read.
 */
public final class FileListType extends com.google.gson.reflect.TypeToken<List<File>> {
}
