/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an ad request builder; d holds the test
 * device ids.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import java.util.ArrayList;
import java.util.List;

public class yp {
    public final List<String> d = new ArrayList<>();
}
