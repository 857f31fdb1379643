/*
 * Robolectric test of SokhanraniActivity, the player screen, reached from a lecture that is
 * playing. Both the playing row and the playback-controls fragment must open it. It must show the
 * lecture's three lines, its background image and the end time, and its next, previous, seek bar
 * and stop controls must move MediaService.
 */
package ir.quaneria.menbar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.SeekBar;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.SokhanraniActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Playback runs on during the calls, so positions only need to agree within 500 ms.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 500);
    }

    @Test
    public void thePlayerScreenShowsTheLectureAndMovesThroughIt() throws Exception {
        Host host = new Host();
        Activity collection = Screens.playFirstLecture(host);
        MediaService media = host.service(MediaService.class);

        // The playing row opens the player; so does the playback bar.
        Screens.row(collection, 0).performClick();
        assertTrue(host.openStarted() instanceof SokhanraniActivity);
        host.back();
        ((FragmentActivity) collection).getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().performClick();
        Activity player = host.openStarted();
        assertTrue(player instanceof SokhanraniActivity);

        assertTrue(host.waitFor(() -> ((ImageView) player.findViewById(R.id.player_background_image)).getDrawable() != null, 10000));
        assertEquals("جلسه اول: خطبه نخست", Screens.text(player, R.id.player_line1));
        assertEquals("استاد محمد رضایی", Screens.text(player, R.id.player_line2));
        assertEquals("شرح نهج‌البلاغه", Screens.text(player, R.id.player_line3));
        assertEquals("00:50", Screens.text(player, R.id.player_endText));
        host.screenshot("player");

        int start = media.getCurrentPosition();
        player.findViewById(R.id.player_next).performClick();
        // Next jumps 30000 ms forward; a second next stops at 50000, and prev steps back to about
        // 40000.
        assertNear(start + 30000, media.getCurrentPosition());
        player.findViewById(R.id.player_next).performClick();
        assertEquals(50000, media.getCurrentPosition());
        player.findViewById(R.id.player_prev).performClick();
        assertNear(40000, media.getCurrentPosition());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.player_seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is driven by hand around setProgress, as a user drag would; the seek
        // follows stop-tracking, landing near 12000 ms.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(12000);
        listener.onStopTrackingTouch(seekBar);
        assertNear(12000, media.getCurrentPosition());

        // Stop must halt playback while the player screen stays open.
        player.findViewById(R.id.toolbar_btn_stop).performClick();
        host.idle(200);
        assertFalse(media.isPlaying());
        assertFalse(player.isFinishing());
    }
}
