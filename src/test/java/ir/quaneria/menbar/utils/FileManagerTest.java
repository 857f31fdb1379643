/*
 * Checks how FileManager reads ids and path pieces out of API and file URLs, and where it places
 * downloads under the app and cache folders. It also checks that a URL whose path climbs out with
 * .. is refused before any folder is made.
 */
package ir.quaneria.menbar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ir.quaneria.menbar.Menbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private static final String FILE = "http://api.example/files/karimi/yasin/part/02.wav";

    @Test
    public void idsAndPathsComeFromTheLectureUrls() {
        assertEquals(35, FileManager.getIntIdFromUrl("http://api.example/api/collections/35/"));
        // An empty URL carries no id and gives -1 rather than throwing.
        assertEquals(-1, FileManager.getIntIdFromUrl(""));
        assertEquals("yasin", FileManager.getStrIdFromUrl("http://api.example/api/collections/yasin/"));
        assertEquals("karimi", FileManager.getSokhanranPathFromUrl(FILE));
        // In FILE the segment after files/ is the speaker and the last segment is the file name,
        // so everything between them forms the collection path, here the two segments yasin/part.
        assertEquals("yasin/part", FileManager.getCollectionPathFromUrl(FILE));
        assertEquals("02.wav", FileManager.getFileNameFromUrl(FILE));
    }

    @Test
    public void downloadPathsLieUnderTheAppFoldersInSpeakerAndCollectionFolders() {
        String local = FileManager.getLocalDownloadAbsolutePath(FILE);
        String cache = FileManager.getCacheDownloadAbsolutePath(FILE);
        assertEquals(Menbar.getInstance().getApplicationFolder() + "/sokhanranis/karimi/yasin/part/02.wav", local);
        assertEquals(Menbar.getInstance().getApplicationCacheFolder() + "/sokhanranis/karimi/yasin/part/02.wav", cache);
        // Asking for the local path alone is expected to have created its parent folders.
        assertTrue(new File(local).getParentFile().isDirectory());
    }

    @Test
    public void aPathThatClimbsOutOfTheFolderIsRefusedAndNotCreated() {
        String url = "http://api.example/files/../../escape/x.wav";
        try {
            FileManager.getLocalDownloadAbsolutePath(url);
            fail("a path outside the download folder was accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(new File(Menbar.getInstance().getApplicationFolder(), "../escape").exists());
    }
}
