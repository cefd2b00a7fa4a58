/*
 * Checks that FileComparator, made with a null argument, orders files by last-modified time,
 * newest first.
 */
package core.video.downloader.sort;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileComparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void finishedFilesAreListedNewestFirst() throws Exception {
        File old = folder.newFile("old.mp4");
        File newest = folder.newFile("newest.mp4");
        File middle = folder.newFile("middle.mp4");
        // Times are set after the files exist, since creating a file stamps it with the current
        // time.
        old.setLastModified(1_000_000_000_000L);
        middle.setLastModified(1_500_000_000_000L);
        newest.setLastModified(1_600_000_000_000L);
        // Given old, newest, middle, a sort that kept or reversed the input order would fail.
        List<File> files = Arrays.asList(old, newest, middle);
        files.sort(new FileComparator(null));
        assertEquals(Arrays.asList(newest, middle, old), files);
    }
}
