/*
 * Checks the cache-file helpers with JUnit. The first test checks that a name built from a URL is
 * a stable 32-hex-digit hash followed by the URL's extension. The second test writes files into a
 * directory under a temporary folder, looks them up, and trims them oldest first.
 */
package com.ftcomm.www.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

public class CacheFileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileNamesAreTheUrlsMd5WithItsExtension() {
        String name = CacheFileUtil.getCacheFileNameFromUrl("https://cdn.example/v/clip.mp4?sig=1");
        assertEquals(CacheFileUtil.getCacheFileNameFromUrl("https://cdn.example/v/clip.mp4?sig=1"), name);
        assertTrue(name, name.matches("[0-9a-f]{32}\\.mp4"));
        assertNotEquals(name, CacheFileUtil.getCacheFileNameFromUrl("https://cdn.example/v/clip.mp4?sig=2"));
        // A dot in an earlier path segment but not in the last one gives no extension, and a null
        // URL still gives a bare 32-digit name.
        assertTrue(CacheFileUtil.getCacheFileNameFromUrl("https://cdn.example/v.d/img").matches("[0-9a-f]{32}"));
        assertTrue(CacheFileUtil.getCacheFileNameFromUrl(null).matches("[0-9a-f]{32}"));
    }

    @Test
    public void cachedFilesLandInTheGivenDirAndTheOldestAreCleared() throws Exception {
        String dir = new File(folder.getRoot(), "videos").getPath();
        // Clearing a directory that has not been created yet comes first, and the test only
        // requires that it returns and leaves no file named a.
        CacheFileUtil.clearCacheFiles(dir, 2, 1);
        assertFalse(CacheFileUtil.fileIsExists(dir, "a"));
        for (int i = 0; i < 4; i++) {
            assertTrue(CacheFileUtil.cacheFile(dir, "f" + i, new ByteArrayInputStream(new byte[]{1, 2})));
            // Modification times of 1,000,000 to 4,000,000 ms make f0 the oldest and f3 the
            // newest, so the age order does not depend on how fast the files were written.
            assertTrue(CacheFileUtil.getCacheFile(dir, "f" + i).setLastModified(1000000L * (i + 1)));
        }
        assertEquals(new File(dir, "f0"), CacheFileUtil.getCacheFile(dir, "f0"));
        assertTrue(CacheFileUtil.fileIsExists(dir, "f0"));
        // Four files with a limit of four removes nothing, so a count equal to the first argument
        // does not trigger a trim.
        CacheFileUtil.clearCacheFiles(dir, 4, 1);
        assertEquals(4, new File(dir).list().length);
        // Four files against a limit of three leave only the two newest, f2 and f3, which matches
        // the second argument of 2.
        CacheFileUtil.clearCacheFiles(dir, 3, 2);
        String[] left = new File(dir).list();
        Arrays.sort(left);
        assertEquals(Arrays.asList("f2", "f3"), Arrays.asList(left));
    }
}
