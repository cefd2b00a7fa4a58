/*
 * Checks AdBlocker's host and URL lookups against the list it ships with.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {

    @Test
    public void theShippedListBlocksEachLevelBelowAListedDomainOnly() {
        assertTrue(AdBlocker.isBlockedHost("doubleclick.net"));
        // Subdomains at any depth below a listed domain are blocked.
        assertTrue(AdBlocker.isBlockedUrl("https://a.b.c.doubleclick.net/x.js"));
        // The match must end at a dot boundary, so a host that only ends with the same letters
        // passes.
        assertFalse(AdBlocker.isBlockedUrl("http://mydoubleclick.net/"));
        // A bare top-level label is not blocked.
        assertFalse(AdBlocker.isBlockedHost("net"));
        // Input that cannot be parsed as a URL returns false instead of throwing.
        assertFalse(AdBlocker.isBlockedUrl("not a url"));
    }
}
