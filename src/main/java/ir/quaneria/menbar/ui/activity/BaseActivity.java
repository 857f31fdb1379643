/*
 * Base activity that holds a binding to MediaService while it is in the foreground and mirrors the
 * service's state in a shared playback-controls fragment. onPostResume finds the fragment and
 * hides it, binds the service, and registers a local receiver for play/pause and stop broadcasts.
 * onStop undoes the binding and the registration. Once the binding is up, the service's state
 * decides whether the controls are refreshed by broadcast, restored from the database, or hidden.
 * Subclasses drive playback through the play, pause and toggle methods, which do nothing while
 * unbound.
 */
package ir.quaneria.menbar.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.activeandroid.query.Select;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.service.MediaService;
import ir.quaneria.menbar.ui.fragment.PlaybackFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    private PlaybackFragment mControlsFragment;

    /**
     * True only after onServiceConnected and before onStop or onServiceDisconnected; the public
     * playback methods check it before they use mMediaService.
     */
    private boolean mMediaBound = false;

    private boolean mReceiversRegistered = false;

    /**
     * Starts true. It is set false whenever the controls show a play or pause state and true again
     * when playback stops, so subclasses can tell whether hidden controls should come back.
     */
    private boolean mPlaybackStopped = true;

    private MediaService mMediaService;

    private LocalBroadcastManager mBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that inflated views use its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
            // The fragment is looked up once per activity instance and hidden at once; it is shown
            // only after the service reports something to display.
            if (mControlsFragment == null) {
                mControlsFragment = (PlaybackFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_playback_controls);
                hidePlaybackControls();
            }

            Intent mediaIntent = new Intent(this, MediaService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; mMediaBound turns true
            // only later, in onServiceConnected.
            bindService(mediaIntent, mMediaConnection, Context.BIND_AUTO_CREATE);

            registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting the flag stops later calls from reaching a service this activity no longer
        // holds.
        if (mMediaBound) {
            unbindService(mMediaConnection);
            mMediaBound = false;
        }

        unregisterReceiver();
    }

    protected void showPlaybackControls() {
        // Skipped while the activity is finishing. commitAllowingStateLoss lets the transaction
        // run even after state is saved, and an IllegalStateException from the manager is ignored
        // rather than propagated.
        if (!isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .show(mControlsFragment)
                        .commitAllowingStateLoss();

            } catch (IllegalStateException ignored) {

            }
        }
    }

    protected void hidePlaybackControls() {
        if (!isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .hide(mControlsFragment)
                        .commitAllowingStateLoss();

            } catch (IllegalStateException ignored) {

            }
        }

    }

    public boolean isPlaybackControlsVisible() {
        return mControlsFragment != null && mControlsFragment.isVisible();
    }

    /**
     * The sokhanrani and cover are handed to the bound service first, and then the start action
     * tells it to begin playing them. While unbound, the request is dropped.
     */
    public void playSokhanrani(Sokhanrani sokhanrani, String cover) {
        if (mMediaBound) {
            mMediaService.setSokhanrani(sokhanrani);
            mMediaService.setCover(cover);
            Intent i = new Intent(BaseActivity.this, MediaService.class);
            i.setAction("menbar.mediamanager.action.start");
            startService(i);
        }
    }

    public void pauseSokhanrani() {
        if (mMediaBound) {
            mMediaService.pausePlayer();
        }
    }

    public void startSokhanrani() {
        if (mMediaBound) {
            mMediaService.startPlayer();
        }
    }

    /**
     * True only for a nonzero id that matches the service's last playing id while the service is
     * playing; for example, id 0 always gives false.
     */
    public boolean isMediaPlaying(int id) {
        return mMediaBound && id != 0 && mMediaService.isPlaying() && mMediaService.getLastPlayingId() == id;
    }

    public int getLastPlayingId() {
        // -1 signals that there is no binding.
        return mMediaBound ? mMediaService.getLastPlayingId() : -1;
    }

    public boolean isMediaPlaying() {
        return mMediaBound && mMediaService.isPlaying();
    }

    public boolean isPlayedOnce() {
        return mMediaBound && mMediaService.isPlayedOnce();
    }

    public boolean isMediaBound() {
        return mMediaBound;
    }

    /**
     * Called with the play state from broadcasts or from the reconnect path. It needs both
     * mControlsFragment and mMediaService set, because it dereferences them directly to pass the
     * current sokhanrani and cover to the fragment before showing the controls.
     */
    public void onPlayPausePlayback(boolean isPlaying) {
        if (isPlaying) {
            mControlsFragment.onPlaySokhanrani(mMediaService.getCurrentSokhanrani(), mMediaService.getCover());
        } else {
            mControlsFragment.onPauseSokhanrani(mMediaService.getCurrentSokhanrani(), mMediaService.getCover());
        }

        mPlaybackStopped = false;
        showPlaybackControls();
    }

    public boolean isPlaybackStopped() {
        return mPlaybackStopped;
    }

    private void onStopPlayingPlayback() {
        mControlsFragment.onStopSokhanrani();
        mPlaybackStopped = true;
        hidePlaybackControls();
    }

    /**
     * Toggle for the controls. A playing service is paused; a service that has never played is
     * sent the start action, as in playSokhanrani; otherwise playback resumes through startPlayer.
     */
    public void onPlaybackControlsClicked() {
        if (mMediaBound) {
            if (mMediaService.isPlaying()) {
                mMediaService.pausePlayer();
            } else if (!mMediaService.isPlayedOnce()) {
                Intent i = new Intent(BaseActivity.this, MediaService.class);
                i.setAction("menbar.mediamanager.action.start");
                startService(i);
            } else {
                mMediaService.startPlayer();
            }
        }
    }

    private ServiceConnection mMediaConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MediaService.MediaBinder binder = (MediaService.MediaBinder) service;
            mMediaService = binder.getService();
            mMediaBound = true;
            if (mMediaService.isPlayedOnce()) {
                Intent i = new Intent();
                i.setAction("menbar.mediamanager.action.play_pause");
                i.putExtra("menbar.mediamanager.extra.id", mMediaService.getLastPlayingId());
                i.putExtra("menbar.mediamanager.extra.playing", mMediaService.isPlaying());
                mBroadcastManager.sendBroadcast(i);
            } else if (mMediaService.isFirstRun()) {
                if (canPlayLastSokhanrani()) {
                    onPlayPausePlayback(mMediaService.isPlaying());
                } else {
                    onStopPlayingPlayback();
                }
            } else {
                Intent i = new Intent();
                i.setAction("menbar.mediamanager.action.stop");
                mBroadcastManager.sendBroadcast(i);
                hidePlaybackControls();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Losing the service means nothing can play, so the controls are reset and hidden.
            mMediaBound = false;
            onStopPlayingPlayback();
        }
    };

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing playing extra counts as paused. A stop broadcast is also shown as paused,
            // which keeps the controls visible rather than hiding them.
            if (intent.getAction().equals("menbar.mediamanager.action.play_pause")) {

                boolean isPlaying = intent.getBooleanExtra("menbar.mediamanager.extra.playing", false);
                onPlayPausePlayback(isPlaying);
            } else if (intent.getAction().equals("menbar.mediamanager.action.stop")) {
                onPlayPausePlayback(false);
            }
        }
    };

    private void registerReceiver() {
        // The flag keeps register and unregister paired. Repeated onPostResume calls do not add
        // the receiver twice, and onStop without an earlier register does nothing.
        if (!mReceiversRegistered) {

            IntentFilter i = new IntentFilter();
            i.addAction("menbar.mediamanager.action.play_pause");
            i.addAction("menbar.mediamanager.action.stop");
            LocalBroadcastManager.getInstance(this).registerReceiver(mMediaReceiver, i);

            mReceiversRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (mReceiversRegistered) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaReceiver);
            mReceiversRegistered = false;
        }
    }

    /**
     * Finds the most recently played row marked Playable and PlayedOnce (LastPlay DESC, first
     * row), then its Collection by CollectionId for the cover image. It loads them into the
     * service and returns true only when both rows exist and the service is bound. If any piece is
     * missing it returns false and leaves the service unchanged.
     */
    private boolean canPlayLastSokhanrani() {
        Sokhanrani sokhanrani;
        sokhanrani = new Select()
                .from(Sokhanrani.class)
                .where("Playable = ?", true)
                .where("PlayedOnce = ?", true)
                .orderBy("LastPlay DESC")
                .executeSingle();

        if (sokhanrani != null) {
            int collectionId = sokhanrani.getCollection_id();
            Collection collection = new Select()
                    .from(Collection.class)
                    .where("CollectionId = ?", collectionId)
                    .executeSingle();

            if (collection != null && mMediaBound) {
                mMediaService.setSokhanrani(sokhanrani);
                mMediaService.setCover(collection.getImage());
                return true;
            }
        }

        return false;
    }
}
