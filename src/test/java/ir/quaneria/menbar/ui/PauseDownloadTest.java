/*
 * Robolectric test that a row's action button toggles a download: the first click starts it, the
 * second pauses it and the third resumes it. Progress is followed through FileDownloader's status
 * for the stored id and path. A paused row must return to the download icon with no progress wheel
 * and drop out of the DownloadService tracker, and the resumed download is checked with
 * DownloadTest.assertDownloaded.
 */
package ir.quaneria.menbar.ui;

import static ir.quaneria.menbar.ui.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.liulishuo.filedownloader.FileDownloader;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.service.DownloadService;
import ir.quaneria.menbar.utils.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseDownloadTest {

    @Test
    public void theActionButtonPausesARunningDownloadAndResumesItToTheEnd() throws Exception {
        Host host = new Host();
        Activity collection = Screens.openCollection(host, 0, 3);
        int download = Screens.icon(collection, 0);
        View button = Screens.row(collection, 0).findViewById(R.id.speech_action_btn);
        button.performClick();
        // The id and path exist only after the first click stores them on lecture 101.
        int id = stored(101).getDownload_id();
        String path = stored(101).getFile_local();
        // Waiting until the status counts as downloading makes the second click hit a running
        // download rather than a queued one.
        assertTrue(host.waitFor(() -> DownloadManager.isDownloading(FileDownloader.getImpl().getStatus(id, path)), 30000));

        button.performClick();
        assertTrue(host.waitFor(() -> DownloadManager.isPaused(FileDownloader.getImpl().getStatus(id, path)), 30000));
        host.idle(300);
        assertEquals(download, Screens.icon(collection, 0));
        assertEquals(View.GONE, Screens.row(collection, 0).findViewById(R.id.progress_wheel).getVisibility());
        assertFalse(host.service(DownloadService.class).isInDownloadTracker(id));
        // A paused, partial file must not make the lecture playable.
        assertFalse(stored(101).isPlayable());

        button.performClick();
        DownloadTest.assertDownloaded(host, 101, "01.wav");
    }
}
