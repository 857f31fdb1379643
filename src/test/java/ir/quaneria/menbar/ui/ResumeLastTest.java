/*
 * Checks that the app remembers the last lecture across a restart: after 25 seconds of play and a
 * pause, a new start of the host shows the playback bar with that lecture's title and the player
 * stopped, and tapping the bar opens the lecture screen and resumes playback. A second test checks
 * that stored lectures come back with the latest last-play date first.
 */
package ir.quaneria.menbar.ui;

import static ir.quaneria.menbar.ui.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.MainActivity;
import ir.quaneria.menbar.ui.activity.SokhanraniActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ResumeLastTest {

    @Test
    public void aNewStartShowsTheLastLecturePausedAndResumesItFromItsPosition() throws Exception {
        Host host = new Host();
        Activity collection = Screens.playFirstLecture(host);
        host.pass(25000);
        collection.findViewById(R.id.fragment_playback_play_pause).performClick();
        host.idle(200);
        int saved = stored(101).getLast_position();

        host.restart();
        MediaService media = host.service(MediaService.class);
        MainActivity main = host.launch();
        View bar = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView();
        assertTrue(host.waitFor(bar::isShown, 10000));
        assertEquals("جلسه اول: خطبه نخست", Screens.text(main, R.id.fragment_playback_title));
        assertFalse(media.isPlaying());
        host.screenshot("resume");

        bar.performClick();
        assertTrue(host.openStarted() instanceof SokhanraniActivity);
        assertTrue(host.waitFor(media::isPlaying, 10000));
        // Playback must resume about ten seconds before the stored position. For example, a saved
        // 25000 ms needs a current position between 14501 and 15499 ms.
        assertTrue(Math.abs(media.getCurrentPosition() - (saved - 10000)) < 500);
    }

    @Test
    public void theStoredLecturesListTheLastPlayedFirst() {
        Sokhanrani lastPlayed = new Sokhanrani();
        lastPlayed.setId(1);
        lastPlayed.setLast_play(new Date(2000));
        lastPlayed.save();
        Sokhanrani playedBefore = new Sokhanrani();
        playedBefore.setId(2);
        playedBefore.setLast_play(new Date(1000));
        playedBefore.save();
        // Lecture 1 was last played at 2000 ms after the epoch and lecture 2 at 1000 ms, so the
        // expected order 1, 2 puts the latest play first.
        assertEquals(Arrays.asList(1, 2), Sokhanrani.getAll().stream().map(Sokhanrani::getUniqueId).collect(Collectors.toList()));
    }
}
