/*
 * Shows the player screen for whatever item MediaService is currently playing and forwards the
 * user's play, pause, seek, rewind, forward and stop actions to that service. onCreate binds the
 * views and shows a spinner in place of the controls. onStart binds the service and registers a
 * local broadcast receiver. When the connection arrives, onPlayPause fills the cover, the three
 * text lines and the play state, and the controls replace the spinner. Play/pause and stop
 * broadcasts send the display back through onPlayPause. While audio plays, a single background
 * scheduler ticks once a second and posts to a main-thread handler, which copies the service
 * position into the seek bar. onStop undoes the binding and the registration, and onDestroy
 * cancels the ticks and shuts the scheduler down.
 */
package ir.quaneria.menbar.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanran;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.service.MediaService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SokhanraniActivity extends AppCompatActivity {

    /**
     * Period in milliseconds between seek bar refreshes while audio is playing.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 1000;
    /**
     * Delay in milliseconds before the first refresh, so the bar catches up almost at once after
     * scheduling.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    // Controls
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.toolbar_btn_back) ImageButton mBackButton;
    @Bind(R.id.toolbar_btn_stop) ImageButton mStopButton;

    @Bind(R.id.player_background_image) ImageView mCoverView;
    @Bind(R.id.player_line1) TextView mLine1View;
    @Bind(R.id.player_line2) TextView mLine2View;
    @Bind(R.id.player_line3) TextView mLine3View;
    @Bind(R.id.player_startText) TextView mStartTimeView;
    @Bind(R.id.player_endText) TextView mEndTimeView;
    @Bind(R.id.player_seekBar) SeekBar mSeekBarView;
    @Bind(R.id.player_prev) ImageButton mPrevButton;
    @Bind(R.id.player_playPause) FloatingActionButton mPlayPauseButton;
    @Bind(R.id.player_next) ImageButton mNextButton;
    @Bind(R.id.player_controllers) View mControllersView;
    @Bind(R.id.player_progressBar) ProgressBar mProgressBar;

    /**
     * Guards every call on mMediaService. It becomes true only in onServiceConnected and false on
     * disconnect or in onStop.
     */
    private boolean mMediaBound = false;
    private MediaService mMediaService;

    /**
     * Keeps the receiver from being registered twice or unregistered when it was never registered.
     */
    private boolean mReceiversRegistered = false;

    // Sync seekbar
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Created during activity construction on the main thread, so runnables posted to it update
     * the views on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * The single background thread only produces timing ticks and never touches views itself.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();

    private ServiceConnection mMediaConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MediaService.MediaBinder binder = (MediaService.MediaBinder) service;
            // From here on, the service methods are called directly on the returned instance.
            mMediaService = binder.getService();
            mMediaBound = true;
            // The flag must be set before this call, because onPlayPause treats an unbound state
            // as having nothing to show and jumps to MainActivity.
            onPlayPause(mMediaService.getCurrentSokhanrani(), mMediaService.isPlaying());
            mProgressBar.setVisibility(View.GONE);
            mControllersView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Closes this screen, since without the service there is nothing left to control.
            mMediaBound = false;
            onStopPlaying();
        }
    };

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new playing state travels in an extra, and a missing extra counts as paused.
            if (intent.getAction().equals("menbar.mediamanager.action.play_pause")) {
                if (mMediaBound) {
                    boolean isPlaying = intent.getBooleanExtra("menbar.mediamanager.extra.playing", false);
                    onPlayPause(mMediaService.getCurrentSokhanrani(), isPlaying);
                }
            } else if (intent.getAction().equals("menbar.mediamanager.action.stop")) {
                if (mMediaBound) {
                    onPlayPause(mMediaService.getCurrentSokhanrani(), false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sokhanrani);
        // Must follow setContentView, because the views are looked up in the inflated layout.
        ButterKnife.bind(this);

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaBound) {
                    mMediaService.stopPlayer();
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The controls stay hidden until onServiceConnected shows them. Until then a click would
        // do nothing, since every handler checks mMediaBound.
        mControllersView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mMediaBound ) {
                    mMediaService.fastRewind();
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mMediaBound ) {
                    mMediaService.fastForward();
                }
            }
        });

        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlsClicked();
            }
        });

        // The seek bar is in milliseconds, because updateDuration sets its max from getDuration
        // and updateProgress sets its progress from getCurrentPosition. For example, progress
        // 83500 divides to 83 s and shows as 01:23.
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mStartTimeView.setText(DateUtils.formatElapsedTime(progress/1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Periodic updates are paused while the user drags, so a tick cannot pull the
                // thumb back to the playing position.
                stopSeekbarUpdate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The service seeks only when the thumb is released. If the service is unbound at
                // that moment, automatic updates stay stopped.
                if( mMediaBound ) {
                    mMediaService.seek(seekBar.getProgress());
                    scheduleSeekbarUpdate();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the views inflated later in this activity use its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent mediaIntent = new Intent(this, MediaService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. The connection
        // callback arrives later, so the views are still showing the spinner at this point.
        bindService(mediaIntent, mMediaConnection, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A normal unbindService does not trigger onServiceDisconnected, so the flag is cleared
        // here by hand.
        if (mMediaBound) {
            unbindService(mMediaConnection);
            mMediaBound = false;
        }
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we don't leak the pending task
        stopSeekbarUpdate();
        // After shutdown, isShutdown makes any later scheduleSeekbarUpdate call a no-op instead of
        // letting it fail.
        mExecutorService.shutdown();
    }

    /**
     * Refreshes the whole display for the given item and playing state. If the service is unbound
     * or nothing is current, it opens MainActivity and finishes this screen instead.
     */
    private void onPlayPause(Sokhanrani sokhanrani, boolean isPlaying){
        if( mMediaBound && sokhanrani != null) {
            // Reads the speaker and collection rows whose ids match the item's fields.
            // executeSingle returns one matching row.
            Sokhanran sokhanran = new Select().from(Sokhanran.class).where("SokhanranId = ?", sokhanrani.getSokhanran_id()).executeSingle();
            Collection collection = new Select().from(Collection.class).where("CollectionId = ?", sokhanrani.getCollection_id()).executeSingle();

            Picasso.with(this).load(mMediaService.getCover()).into(mCoverView);
            mLine1View.setText(mMediaService.getTitle());
            mLine2View.setText(sokhanran.getTitle());
            mLine3View.setText(collection.getTitle());
            if (isPlaying) {
                mPlayPauseButton.setImageResource(R.drawable.ic_pause_white);
                scheduleSeekbarUpdate();
            } else {
                mPlayPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                stopSeekbarUpdate();
            }
        }else{
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
            finish();
        }

        // Runs on both branches. After the redirect, the mMediaBound checks inside these two
        // methods make them do nothing.
        updateDuration();
        updateProgress();
    }

    private void onStopPlaying() {
        finish();
    }

    /**
     * Decides what to do from the service's own isPlaying, not from the button icon. The icon
     * itself is not changed here.
     */
    private void onControlsClicked() {
        if (mMediaBound) {
            if (mMediaService.isPlaying()) {
                mMediaService.pausePlayer();
                stopSeekbarUpdate();
            } else {
                mMediaService.startPlayer();
                scheduleSeekbarUpdate();
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    private void registerReceiver() {
        if (!mReceiversRegistered) {
            // Filter media events
            IntentFilter i = new IntentFilter();
            i.addAction("menbar.mediamanager.action.play_pause");
            i.addAction("menbar.mediamanager.action.stop");
            LocalBroadcastManager.getInstance(this).registerReceiver(mMediaReceiver, i);
            mReceiversRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if( mReceiversRegistered ) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaReceiver);
            mReceiversRegistered = false;
        }
    }

    /**
     * Cancels any earlier task first, so at most one repeating tick is ever scheduled. Each tick
     * posts to the handler because views may only be changed on the main thread.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture =
                    mExecutorService.scheduleAtFixedRate(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.post(mUpdateProgressTask);
                                }
                            }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                            PROGRESS_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            // cancel(false) lets a tick that is already running finish rather than interrupting
            // it.
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Runs on the main thread, either directly or through mUpdateProgressTask posted to mHandler.
     */
    private void updateProgress() {
        if( mMediaBound ) {
            mSeekBarView.setProgress(mMediaService.getCurrentPosition());
        }
    }

    /**
     * Setting max to the duration puts max and progress in the same millisecond unit. For example,
     * 3600000 ms becomes 3600 s and shows as 1:00:00.
     */
    private void updateDuration() {
        if( mMediaBound ) {
            int duration = mMediaService.getDuration();
            mSeekBarView.setMax(duration);
            mEndTimeView.setText(DateUtils.formatElapsedTime(duration/1000));
        }
    }
}
