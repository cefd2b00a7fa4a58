/*
 * Tests static helpers of t only through their results: values written through t must appear in
 * the AllDownloder preferences file, a Gson-encoded list written there must come back, a file name
 * must split at its last dot, and byte counts must switch unit at each 1024.
 */
package d.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class tTest {

    @Test
    public void preferencesRoundTripThroughTheFileTheCodeReadsDirectly() {
        SharedPreferences direct = RuntimeEnvironment.getApplication().getSharedPreferences("AllDownloder", Context.MODE_PRIVATE);
        t.l0("selected_tab_id", 7);
        t.k0("is_desktop_site", true);
        t.m0("web_link", "[\"http://127.0.0.1/\"]");
        assertEquals(7, direct.getInt("selected_tab_id", 0));
        assertTrue(direct.getBoolean("is_desktop_site", false));
        assertEquals("[\"http://127.0.0.1/\"]", t.R("web_link", null));
        // Nothing wrote download_over_wifi, so a missing key is expected to read false.
        assertFalse(t.F("download_over_wifi"));

        // Written the way RenameClickListener writes it.
        direct.edit().putString("rename_list", new Gson().toJson(Arrays.asList("a.mp4", "b.mp4"))).apply();
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), t.Q("rename_list"));
        t.t0("rename_list");
        assertNull(t.Q("rename_list"));
    }

    @Test
    public void nameAndExtensionSplitAtTheLastDot() {
        assertEquals("mp4", t.I(new File("/d/my.clip.v2.mp4")));
        assertEquals("my.clip.v2", t.L(new File("/d/my.clip.v2.mp4")));
        // With no dot, the extension is expected to be empty and the name whole.
        assertEquals("", t.I(new File("/d/clip")));
        assertEquals("clip", t.L(new File("/d/clip")));
    }

    @Test
    public void byteCountsChangeUnitAtEach1024() {
        assertEquals("1023 B", t.P(1023));
        assertEquals("1.00 KB", t.P(1024));
        // 1048575 bytes is 1023.999 KB, so 1023.99 means the digits are cut, not rounded up to
        // 1024.00.
        assertEquals("1023.99 KB", t.P(1024 * 1024 - 1));
        assertEquals("1.00 MB", t.P(1024 * 1024));
        assertEquals("1.00 GB", t.P(1024L * 1024 * 1024));
        // The L keeps the product in long; as an int, 2^41 would wrap to 0.
        assertEquals("2048.00 GB", t.P(2048L * 1024 * 1024 * 1024));
    }
}
