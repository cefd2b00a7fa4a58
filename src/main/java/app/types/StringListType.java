package app.types;

import java.util.List;

/**
 * Fixes List<String> as the superclass type argument, which reflection can still read.
 */
public final class StringListType extends com.google.gson.reflect.TypeToken<List<String>> {
}
