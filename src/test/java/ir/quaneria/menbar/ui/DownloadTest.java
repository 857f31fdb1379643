/*
 * Robolectric test of downloading lectures from the collection screen, which setUp opens through
 * Screens.openCollection. The test starts a download with a row's action button, records progress
 * broadcasts while that row shows its progress wheel, and compares the row's icon colour at each
 * stage. assertDownloaded, which PauseDownloadTest also uses, checks the finished download: the
 * stored lecture, the file on disk and the completion notification. Last, a plain row tap
 * downloads the second lecture the same way.
 */
package ir.quaneria.menbar.ui;

import static ir.quaneria.menbar.ui.Screens.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

import ir.quaneria.menbar.Menbar;
import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.service.DownloadService;
import ir.quaneria.menbar.utils.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Host mHost;
    private Activity mCollection;

    @Before
    public void setUp() throws Exception {
        mHost = new Host();
        mCollection = Screens.openCollection(mHost, 0, 3);
    }

    private View row(int position) {
        return Screens.row(mCollection, position);
    }

    private int icon(int position) {
        return Screens.icon(mCollection, position);
    }

    /** The lecture is stored under the app folder with the stand-in's bytes, and the service says so. */
    static void assertDownloaded(Host host, int id, String name) throws Exception {
        // Waits up to 30 s for lecture id to turn playable. Its stored path must be under the app
        // folder, its bytes must equal the file the API serves, no copy may remain in the cache
        // folder, and within 5 s the notification posted under its download id must carry the
        // success text.
        assertTrue(host.waitFor(() -> stored(id).isPlayable(), 30000));
        Sokhanrani lecture = stored(id);
        File local = new File(Menbar.getInstance().getApplicationFolder(), "sokhanranis/rezaei/nahj/" + name);
        assertEquals(local.getPath(), lecture.getFile_local());
        assertArrayEquals(Files.readAllBytes(new File("stubs/api/data/files/rezaei/nahj/" + name).toPath()), Files.readAllBytes(local.toPath()));
        assertFalse(new File(Menbar.getInstance().getApplicationCacheFolder(), "sokhanranis/rezaei/nahj/" + name).exists());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = lecture.getTitle() + " با موفقیت دانلود شد";
        assertTrue(host.waitFor(() -> done.equals(String.valueOf(shadowOf(notifications)
                .getNotification(lecture.getDownload_id()).extras.getCharSequence(Notification.EXTRA_TEXT))), 5000));
    }
    @Test
    public void theActionButtonOrATapDownloadsALectureAndMakesItPlayable() throws Exception {
        // Icon colour before any click, later compared with the pending and play colours.
        int download = icon(0);
        List<Long> progress = new ArrayList<>();
        ProgressWheel wheel = (ProgressWheel) row(0).findViewById(R.id.progress_wheel);
        // A progress broadcast counts only while the row's wheel is visible in the progress
        // colour, so the list proves the row itself showed progress.
        LocalBroadcastManager.getInstance(mHost.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The row's wheel takes the progress look: visible, in the progress colour.
                if (wheel.getVisibility() == View.VISIBLE && wheel.getBarColor() == Color.rgb(96, 125, 139)) {
                    progress.add(intent.getLongExtra(DownloadManager.DOWNLOAD_SOFAR_EXTRA, 0));
                }
            }
        }, new IntentFilter(DownloadManager.DOWNLOAD_PROGRESS_ACTION));

        row(0).findViewById(R.id.speech_action_btn).performClick();
        // The click stores a download id on lecture 101, and the DownloadService must already be
        // tracking that id.
        int id = stored(101).getDownload_id();
        assertTrue(mHost.service(DownloadService.class).isInDownloadTracker(id));
        assertEquals(View.VISIBLE, wheel.getVisibility());
        int pending = icon(0);
        assertTrue(pending != download);

        assertDownloaded(mHost, 101, "01.wav");
        // At least one recorded value must lie strictly between 0 and 50044, so an update between
        // the start and the end was seen.
        assertTrue(progress.stream().anyMatch(soFar -> soFar > 0 && soFar < 50044));
        mHost.idle(300);
        // Once finished, the icon differs from both the download and the pending colours, while
        // row 1 still shows the download colour.
        int play = icon(0);
        assertTrue(play != download && play != pending);
        assertEquals(download, icon(1));
        mHost.screenshot("download");

        // A tap on the row itself, not its button, also downloads, and ends in the same play
        // colour.
        row(1).performClick();
        assertDownloaded(mHost, 102, "02.wav");
        mHost.idle(300);
        assertEquals(play, icon(1));
    }
}
