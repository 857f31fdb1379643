/*
 * Checks how DownloadManager's four status predicates group raw codes: 1 is pending, 2 and 3 are
 * downloading, -1 and -2 are paused, -3 is downloaded, and -4, 0 and 6 fall in none of the groups.
 */
package ir.quaneria.menbar.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadManagerTest {

    @Test
    public void statusGroups() {
        assertTrue(DownloadManager.isPending(1));
        assertTrue(DownloadManager.isDownloading(2));
        assertTrue(DownloadManager.isDownloading(3));
        assertTrue(DownloadManager.isPaused(-1));
        assertTrue(DownloadManager.isPaused(-2));
        assertTrue(DownloadManager.isDownloaded(-3));
        for (int status : new int[]{-4, 0, 6}) {
            assertFalse(DownloadManager.isPending(status) || DownloadManager.isDownloading(status)
                    || DownloadManager.isPaused(status) || DownloadManager.isDownloaded(status));
        }
    }
}
