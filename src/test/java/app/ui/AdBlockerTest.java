package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {

    @After
    public void forgetHosts() {
        AdBlocker.blockedHosts.clear();
    }

    @Test
    public void aListedDomainBlocksItsSubdomainsOnly() {
        AdBlocker.blockedHosts.add("ads.example");
        AdBlocker.blockedHosts.add("com");
        assertTrue(AdBlocker.isBlockedUrl("http://ads.example/x.js"));
        assertTrue(AdBlocker.isBlockedUrl("https://cdn.eu.ads.example/x.js"));
        assertFalse(AdBlocker.isBlockedUrl("http://myads.example/"));
        assertFalse(AdBlocker.isBlockedHost("com"));
        assertFalse(AdBlocker.isBlockedHost("shop.com"));
        assertFalse(AdBlocker.isBlockedUrl("not a url"));
    }
}
