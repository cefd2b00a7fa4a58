package app.types;

import java.util.List;

/**
 * Fixes List<String> as the superclass type argument, which reflection can still read.
 */
public final class StringListType extends e.g.d.d0.a<List<String>> {
}
