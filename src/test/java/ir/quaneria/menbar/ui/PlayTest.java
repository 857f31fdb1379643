/*
 * Robolectric tests of playback through MediaService, started from the collection screen. The
 * first test downloads lecture 101 and follows it through play, pause, resume and end, checking
 * the row icon, the playback bar and the stored position and finished flag. The others use
 * reopenPlayable, which stores a collection's lectures, rewrites them with SQL, marks them all
 * playable and reopens the screen. That tests stored rows that disagree with the files or with the
 * server's answer. host.pass lets the given milliseconds of playback go by.
 */
package ir.quaneria.menbar.ui;

import static ir.quaneria.menbar.ui.Screens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void aDownloadedLecturePlaysPausesResumesAndFinishes() throws Exception {
        Host host = new Host();
        Activity collection = Screens.openCollection(host, 0, 3);
        // States are compared by icon colour: download before, play after the download, pause
        // while playing.
        int download = Screens.icon(collection, 0);
        Screens.download(host, collection, 0, 101);
        int play = Screens.icon(collection, 0);
        MediaService media = host.service(MediaService.class);

        // A tap on a downloaded row plays its local file.
        Screens.row(collection, 0).performClick();
        assertTrue(host.waitFor(media::isPlaying, 10000));
        assertEquals(stored(101).getFile_local(), media.getCurrentSokhanrani().getFile_local());
        host.idle(200);
        int pause = Screens.icon(collection, 0);
        assertNotEquals(play, pause);
        assertNotEquals(download, pause);
        View bar = collection.findViewById(R.id.fragment_playback_title);
        assertTrue(bar.isShown());
        assertEquals("جلسه اول: خطبه نخست", Screens.text(collection, R.id.fragment_playback_title));
        assertEquals("استاد محمد رضایی", Screens.text(collection, R.id.fragment_playback_artist));
        assertEquals("شرح نهج‌البلاغه", Screens.text(collection, R.id.fragment_playback_extra_info));
        View barButton = collection.findViewById(R.id.fragment_playback_play_pause);
        assertEquals(pause, Host.iconColor(barButton));
        host.screenshot("playing");

        // After 20 s, pausing through the bar saves a position in [20000, 21000), and both the row
        // and the bar go back to the play colour.
        host.pass(20000);
        barButton.performClick();
        host.idle(200);
        assertFalse(media.isPlaying());
        int saved = stored(101).getLast_position();
        assertTrue(saved >= 20000 && saved < 21000);
        assertEquals(play, Screens.icon(collection, 0));
        assertEquals(play, Host.iconColor(barButton));

        barButton.performClick();
        assertTrue(host.waitFor(media::isPlaying, 10000));
        // Resuming starts 10000 ms before the saved position: a save at 20300 resumes near 10300,
        // within 500 ms.
        assertTrue(Math.abs(media.getCurrentPosition() - (saved - 10000)) < 500);

        // Playback is let run to its end, so the lecture is marked finished, its position is reset
        // to 0 and the player stopped itself.
        host.pass(60000);
        host.idle(200);
        assertFalse(media.isPlaying());
        assertTrue(stored(101).isFinished());
        assertEquals(0, stored(101).getLast_position());
        assertTrue(shadowOf(media).isStoppedBySelf());

        // Reopened from the main screen, the finished row 0 has the grey background rgb(245, 245,
        // 245) while row 1 stays white.
        Activity again = Screens.tap(host, Screens.grid((MainActivity) host.back()), 0);
        host.idle(300);
        assertEquals(Color.rgb(245, 245, 245), ((ColorDrawable) Screens.row(again, 0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) Screens.row(again, 1).getBackground()).getColor());
    }

    /**
     * The first collection, opened again once its lectures are stored as played before; with a
     * slow answer, its stored rows are laid out before the server's come.
     */
    private static Activity reopenPlayable(Host host, boolean slowAnswer, String... sql) {
        // Opening the collection once stores its three lectures, so the SQL has rows to change.
        Screens.openCollection(host, 0, 3);
        Screens.changeStored(host, sql);
        Screens.changeStored(host, "UPDATE Sokhanranis SET Playable = 1");
        // Holding the API lays the stored rows out before the answer comes. The release in finally
        // runs even when nothing was held.
        if (slowAnswer) Host.api().hold();
        Activity collection;
        try {
            collection = Screens.tap(host, Screens.grid((MainActivity) host.back()), 0);
        } finally {
            Host.api().release();
        }
        // Waits for three laid-out rows, plus 300 ms, so the rows have settled before a test taps
        // one.
        assertTrue(host.waitFor(() -> Screens.rows(collection).getChildCount() == 3, 30000));
        host.idle(300);
        return collection;
    }

    @Test
    public void aPlayableLectureWhoseFileIsGoneDoesNotCountAsPlaying() throws Exception {
        Host host = new Host();
        // The rows are marked playable though no file was downloaded. The tap selects 101, but
        // nothing plays, isPlayedOnce stays false and the last playing id stays -1.
        Activity collection = reopenPlayable(host, false);
        MediaService media = host.service(MediaService.class);

        Screens.row(collection, 0).performClick();
        host.idle(300);
        assertEquals(101, media.getCurrentSokhanrani().getUniqueId());
        assertFalse(media.isPlaying());
        assertFalse(media.isPlayedOnce());
        assertEquals(-1, media.getLastPlayingId());
    }

    @Test
    public void anErrorWhilePlayingKeepsTheLecturesPlace() throws Exception {
        Host host = new Host();
        // The file breaks off 25 s in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Installed before reopenPlayable, so the media source the player opens gets this
            // length and error.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(50000, 0);
            info.scheduleErrorAtOffset(25000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        Activity collection = reopenPlayable(host, false);
        MediaService media = host.service(MediaService.class);
        Screens.row(collection, 0).performClick();
        assertTrue(host.waitFor(media::isPlaying, 10000));
        View barButton = collection.findViewById(R.id.fragment_playback_play_pause);
        host.pass(20000);
        barButton.performClick();
        host.idle(200);
        // The position saved at about 20 s. Resuming starts near 10 s, and 20 s more crosses the
        // 25 s error, so playback stops without finishing and the saved position must not change.
        int saved = stored(101).getLast_position();
        barButton.performClick();
        assertTrue(host.waitFor(media::isPlaying, 10000));

        host.pass(20000);
        host.idle(200);
        assertFalse(media.isPlaying());
        assertFalse(stored(101).isFinished());
        assertEquals(saved, stored(101).getLast_position());
    }

    @Test
    public void aTapOnARowShiftedByANewLecturePlaysThatRowsLecture() throws Exception {
        Host host = new Host();
        // Lecture 103 is new since the last visit: its answer lists it above the stored two.
        Activity collection = reopenPlayable(host, true, "DELETE FROM Sokhanranis WHERE SokhanraniId = 103");
        // The tap comes after the answer has shifted the rows, and must play the lecture row 2
        // shows then, 102.
        Screens.row(collection, 2).performClick();
        host.idle(300);
        assertEquals(102, host.service(MediaService.class).getCurrentSokhanrani().getUniqueId());
    }

    @Test
    public void lecturesStoredUnderAnotherCollectionAreListedAsStoredAndPlay() throws Exception {
        Host host = new Host();
        // All stored lectures are moved to CollectionId 12, yet the screen must still find 101 as
        // stored and play it.
        Activity collection = reopenPlayable(host, false, "UPDATE Sokhanranis SET CollectionId = 12");
        Screens.row(collection, 0).performClick();
        host.idle(300);
        assertEquals(101, host.service(MediaService.class).getCurrentSokhanrani().getUniqueId());
    }

    @Test
    public void aLectureWhoseFileChangedOnTheServerIsToBeDownloadedAgain() throws Exception {
        Host host = new Host();
        // Lecture 101's stored file URL no longer matches the answer's, so reopening must clear
        // its playable flag while 102 keeps its own.
        reopenPlayable(host, false, "UPDATE Sokhanranis SET File = 'http://api.example/files/rezaei/nahj/old.wav' WHERE SokhanraniId = 101");
        assertTrue(host.waitFor(() -> !stored(101).isPlayable(), 10000));
        assertTrue(stored(102).isPlayable());
    }
}
