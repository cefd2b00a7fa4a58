/*
 * Checks how DownloadNamer picks a base name, first from a Content-Disposition header and
 * otherwise from a page title, with no extension in the result.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadNamerTest {

    @Test
    public void namesFromContentDispositionElseFromTheTitle() {
        DownloadNamer namer = new DownloadNamer();
        // Only the last extension is removed, so "my.clip.mp4" keeps its inner dot.
        assertEquals("my.clip", namer.getFileName("attachment; filename=\"my.clip.mp4\"", "Page"));
        // The extended filename* form is percent-decoded, so %20 becomes a space before ".pdf" is
        // dropped.
        assertEquals("na me", namer.getFileName("attachment; filename*=UTF-8''na%20me.pdf", "Page"));
        // With no header, the title is used and its slash is replaced by a space.
        assertEquals("News AV clip", namer.getFileName(null, "News/AV clip"));
        // A header that names no file also falls back to the title.
        assertEquals("Page", namer.getFileName("inline", "Page"));
    }
}
