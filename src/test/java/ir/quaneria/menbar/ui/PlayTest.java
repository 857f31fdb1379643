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
import android.view.View;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.host.Host;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void aDownloadedLecturePlaysPausesResumesAndFinishes() throws Exception {
        Host host = new Host();
        Activity collection = Screens.openCollection(host, 0, 3);
        int download = Screens.icon(collection, 0);
        Screens.download(host, collection, 0, 101);
        int play = Screens.icon(collection, 0);
        MediaService media = host.service(MediaService.class);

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
        assertTrue(Math.abs(media.getCurrentPosition() - (saved - 10000)) < 500);

        host.pass(60000);
        host.idle(200);
        assertFalse(media.isPlaying());
        assertTrue(stored(101).isFinished());
        assertEquals(0, stored(101).getLast_position());
        assertTrue(shadowOf(media).isStoppedBySelf());

        Activity again = Screens.tap(host, Screens.grid((MainActivity) host.back()), 0);
        host.idle(300);
        assertEquals(Color.rgb(245, 245, 245), ((ColorDrawable) Screens.row(again, 0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) Screens.row(again, 1).getBackground()).getColor());
    }
}
