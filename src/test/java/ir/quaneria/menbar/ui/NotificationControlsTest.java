/*
 * Robolectric test of the media notification's buttons. It plays the first lecture through
 * Screens.playFirstLecture, then inflates the notification's big content view as the system would
 * and clicks its buttons. Each click must reach MediaService: play/pause toggles playback, fast
 * forward and rewind move the position, and close stops playback and clears isPlayedOnce.
 */
package ir.quaneria.menbar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.service.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationControlsTest {

    @Test
    public void theNotificationsButtonsControlTheService() throws Exception {
        Host host = new Host();
        Screens.playFirstLecture(host);
        MediaService media = host.service(MediaService.class);

        // The notification as the system shows it.
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(123456);
        // Applying the RemoteViews into a FrameLayout builds real views whose click handlers can
        // be driven.
        View shown = notification.bigContentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("جلسه اول: خطبه نخست", ((TextView) shown.findViewById(R.id.notification_media_title)).getText().toString());

        shown.findViewById(R.id.ib_play_pause).performClick();
        assertTrue(host.waitFor(() -> !media.isPlaying(), 5000));
        shown.findViewById(R.id.ib_play_pause).performClick();
        assertTrue(host.waitFor(media::isPlaying, 5000));

        int before = media.getCurrentPosition();
        shown.findViewById(R.id.ib_fast_forward).performClick();
        // Fast forward moves at least 30000 ms. Rewind must then land below before + 21000, so it
        // steps back more than 9000 ms from there.
        assertTrue(host.waitFor(() -> media.getCurrentPosition() >= before + 30000, 5000));
        shown.findViewById(R.id.ib_rewind).performClick();
        assertTrue(host.waitFor(() -> media.getCurrentPosition() < before + 21000, 5000));

        // Close must stop playback and clear isPlayedOnce, not just pause.
        shown.findViewById(R.id.ib_close).performClick();
        assertTrue(host.waitFor(() -> !media.isPlaying(), 5000));
        assertFalse(media.isPlayedOnce());
    }
}
