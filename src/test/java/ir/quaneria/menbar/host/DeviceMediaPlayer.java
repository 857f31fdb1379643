package ir.quaneria.menbar.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric's MediaPlayer, reporting a seek's target as the position while the seek runs, as a
 * device's player does.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getCurrentPosition() {
        int position = super.getCurrentPosition();
        return getPendingSeek() >= 0 ? Math.min(getPendingSeek(), getDuration()) : position;
    }
}
