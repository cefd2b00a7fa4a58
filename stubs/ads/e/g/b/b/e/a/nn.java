/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the client singleton d whose flag
 * reader c gives each flag its default value.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class nn {
    public static final nn d = new nn();

    public final Flags c = new Flags();

    public static class Flags {
        public <T> T a(jr<T> flag) {
            return flag.defaultValue;
        }
    }
}
