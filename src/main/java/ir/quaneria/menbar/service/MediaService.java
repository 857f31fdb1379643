/*
 * Plays one Sokhanrani record at a time from its local file in a foreground service, and keeps its
 * state in the database and in a media notification. Bound clients reach it through MediaBinder
 * and call setSokhanrani, setCover and then playSokhanrani. The notification buttons send intents
 * back to onStartCommand, which routes them by action. Preparation is asynchronous: onPrepared
 * starts audio, marks the record and its Collection as played, resumes near the saved position and
 * raises the notification. Stopping saves the position and keeps the notification, while
 * completion or error ends playback, and each change is announced by local broadcasts keyed by the
 * record's download id.
 */
package ir.quaneria.menbar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Collection;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.ui.activity.SokhanraniActivity;

import java.io.IOException;
import java.util.Date;

public class MediaService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = MediaService.class.getSimpleName();
    /**
     * Handed to every bound client; MediaBinder gives back this same service instance, so clients
     * call its public methods directly.
     */
    private final IBinder mBinder = new MediaBinder();
    /**
     * False only between a playSokhanrani call that reached prepareAsync and the next stop,
     * completion or error; getLastPlayingId relies on it.
     */
    private boolean mIsStopped = true;
    private boolean mIsPlayedOnce = false;
    /**
     * True until the first playSokhanrani or stopPlayer call, and never set back to true.
     */
    private boolean mIsFirstRun = true;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mCurrentNotificationCompat;

    private Sokhanrani mSokhanrani = null;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Cover image location passed to Picasso when the notification is shown, so setCover must come
     * before preparation finishes.
     */
    private String mCover;

    private MediaPlayer mPlayer;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mCurrentNotificationCompat = new NotificationCompat.Builder(this);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        mPlayer = new MediaPlayer();
        // Listeners and wake mode are set once here and survive the reset calls made before each
        // new item.
        initMediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Not restarted after being killed; handleIntent still ignores a null intent or action.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        // Actions are matched ignoring case; an unknown action is dropped silently.
        if (intent.getAction().equalsIgnoreCase("menbar.mediamanager.action.play_pause")) {
            if (isPlaying()) pausePlayer();
            else startPlayer();
        } else if (intent.getAction().equalsIgnoreCase("menbar.mediamanager.action.fast_forward")) {
            fastForward();
        } else if (intent.getAction().equalsIgnoreCase("menbar.mediamanager.action.rewind")) {
            fastRewind();
        } else if (intent.getAction().equalsIgnoreCase("menbar.mediamanager.action.stop")) {
            stopPlayer();
        } else if (intent.getAction().equalsIgnoreCase("menbar.mediamanager.action.start")) {
            // Restarts the current record from its file; mSokhanrani must already be set.
            playSokhanrani();
        }
    }

    @Override
    public void onDestroy() {
        mIsStopped = true;
        mIsPlayedOnce = false;
        if (mPlayer != null) {
            // stop is only legal in a started or paused state, hence the check; reset and release
            // then free the native player.
            if (mPlayer.isPlaying()) mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
        }
        mPlayer = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mSokhanrani != null) {
            mSokhanrani.setFinished(true);
            mSokhanrani.setPlayed(false);
            // Position 0 means the next play starts from the beginning instead of resuming.
            mSokhanrani.setLast_position(0);
            mSokhanrani.save();
        }
        try {
            // A completed player is normally not playing, so stop is usually skipped; the catch
            // covers a player in an illegal state.
            if (mp.isPlaying()) mp.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        endPlayback(mp);
    }

    /**
     * Resets the player, tells listeners the item stopped, and removes the notification as well,
     * because nothing is left to resume.
     */
    private void endPlayback(MediaPlayer mp) {
        mp.reset();
        mIsStopped = true;
        mIsPlayedOnce = false;
        if (mSokhanrani != null) {
            Intent i = new Intent();
            i.setAction("menbar.mediamanager.action.stop");
            i.putExtra("menbar.mediamanager.extra.id", mSokhanrani.getDownload_id());
            mBroadcastManager.sendBroadcast(i);
        }
        stopForeground(true);
        // stopForeground(true) also removes the notification, unlike stopPlayer, which keeps it.
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mSokhanrani != null) {
            mSokhanrani.setPlayed(false);
            mSokhanrani.save();
        }
        // Handled here, so MediaPlayer does not go on to onCompletion, which would mark the item
        // finished and drop its saved position. Playback ends as it does there.
        endPlayback(mp);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached only through prepareAsync in playSokhanrani, so mSokhanrani is non-null here.
        mp.start();
        showMediaNotification();
        mSokhanrani.setPlayed(true);
        mSokhanrani.setLast_play(new Date());
        mSokhanrani.setPlayed_once(true);
        mSokhanrani.save();

        // Looks up the Collection whose CollectionId equals the record's collection id;
        // executeSingle gives null when none matches, and then only the record is updated.
        Collection collection = new Select().from(Collection.class).where("CollectionId = ?", mSokhanrani.getCollection_id()).executeSingle();
        if (collection != null) {
            collection.setLast_play(new Date());
            collection.save();
        }
        seek(mSokhanrani.getLast_position());
        // Runs after start, so isPlaying holds and the rewind applies: a saved position of 95000
        // ms resumes near 85000 ms.
        fastRewind();  // step back a little from the saved position
        Intent i = new Intent();
        i.setAction("menbar.mediamanager.action.play_pause");
        i.putExtra("menbar.mediamanager.extra.id", mSokhanrani.getDownload_id());
        i.putExtra("menbar.mediamanager.extra.playing", true);
        // Tells local receivers that this download id is now playing.
        mBroadcastManager.sendBroadcast(i);
    }

    private void initMediaPlayer() {
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    private void showMediaNotification() {
        Intent notIntent = new Intent(this, SokhanraniActivity.class);
        // Tapping the notification opens SokhanraniActivity, clearing activities above an existing
        // instance.
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        RemoteViews compatView = getNotificationCompatView(isPlaying());
        notification = mCurrentNotificationCompat
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_play_circle_fill)
                .setWhen(System.currentTimeMillis())
                .setContent(compatView)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandView = getNotificationExpandedView(isPlaying());
            notification.bigContentView = expandView;
            // Posted before the cover loads; Picasso then sets the image and re-posts under the
            // same id 123456.
            mNotificationManager.notify(123456, notification);
            Picasso.with(getApplicationContext())
                    .load(mCover)
                    .into(expandView, R.id.notification_media_cover, 123456, notification);
        } else {
            mNotificationManager.notify(123456, notification);
        }
        Picasso.with(getApplicationContext())
                .load(mCover)
                .into(compatView, R.id.notification_media_cover, 123456, notification);

        // Same id as notify, so the foreground notification replaces the posted one instead of
        // adding a second.
        startForeground(123456, notification);
    }

    /**
     * Reuses the builder from showMediaNotification, so content intent and icon carry over; only
     * the views are rebuilt, and the cover is not reloaded.
     */
    private void updateMediaNotification() {
        RemoteViews compatView = getNotificationCompatView(isPlaying());
        RemoteViews expandView = getNotificationExpandedView(isPlaying());
        Notification notification = mCurrentNotificationCompat
                .setContent(compatView).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = expandView;
        }
        mNotificationManager.notify(123456, notification);
    }

    private RemoteViews getNotificationExpandedView(boolean isPlaying) {
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.view_notification_media);
        customView.setTextViewText(R.id.notification_media_title, mSokhanrani.getTitle());

        if (isPlaying)
            customView.setImageViewResource(R.id.ib_play_pause, R.drawable.ic_pause_white);
        else
            customView.setImageViewResource(R.id.ib_play_pause, R.drawable.ic_play_arrow_white);
        Intent intent = new Intent(getApplicationContext(), MediaService.class);
        intent.setAction("menbar.mediamanager.action.play_pause");
        // Each button's Intent differs only in action, which is enough to keep the PendingIntents
        // apart despite the shared request code 1.
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_play_pause, pendingIntent);

        intent.setAction("menbar.mediamanager.action.fast_forward");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_fast_forward, pendingIntent);

        intent.setAction("menbar.mediamanager.action.rewind");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_rewind, pendingIntent);

        intent.setAction("menbar.mediamanager.action.stop");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_close, pendingIntent);

        return customView;
    }

    private RemoteViews getNotificationCompatView(boolean isPlaying) {
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.view_notification_compat_media);
        customView.setTextViewText(R.id.notification_media_title, mSokhanrani.getTitle());

        if (isPlaying)
            customView.setImageViewResource(R.id.ib_play_pause, R.drawable.ic_pause_white_48dp);
        else
            customView.setImageViewResource(R.id.ib_play_pause, R.drawable.ic_play_arrow_white_48dp);
        Intent intent = new Intent(getApplicationContext(), MediaService.class);
        intent.setAction("menbar.mediamanager.action.play_pause");
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_play_pause, pendingIntent);

        intent.setAction("menbar.mediamanager.action.fast_forward");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_fast_forward, pendingIntent);

        intent.setAction("menbar.mediamanager.action.rewind");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_rewind, pendingIntent);

        intent.setAction("menbar.mediamanager.action.stop");
        pendingIntent = PendingIntent.getService(this, 1, intent, 0);
        customView.setOnClickPendingIntent(R.id.ib_close, pendingIntent);

        return customView;
    }

    /**
     * Only swaps the record: a playing previous record is announced as not playing, but the player
     * keeps running until playSokhanrani is called.
     */
    public void setSokhanrani(Sokhanrani sokhanrani) {
        if (isPlaying() && mSokhanrani != null) {
            Intent i = new Intent();
            i.setAction("menbar.mediamanager.action.play_pause");
            i.putExtra("menbar.mediamanager.extra.id", mSokhanrani.getDownload_id());
            i.putExtra("menbar.mediamanager.extra.playing", false);
            mBroadcastManager.sendBroadcast(i);
        }
        this.mSokhanrani = sokhanrani;
    }

    public void playSokhanrani() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        mPlayer.reset();
        mIsStopped = false;
        mIsPlayedOnce = true;
        mIsFirstRun = false;
        try {
            mPlayer.setDataSource(mSokhanrani.getFile_local());
            // Returns at once; onPrepared runs when the file is ready, or onError on failure.
            mPlayer.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException | NullPointerException e) {
            e.printStackTrace();
            // Nothing plays, so nothing counts as playing.
            mIsStopped = true;
            mIsPlayedOnce = false;
        }
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Pausing is a full stop with the position saved; resuming re-prepares the file and seeks back
     * to it.
     */
    public void pausePlayer() {
        stopPlayer();
    }

    public void startPlayer() {
        playSokhanrani();
    }

    /**
     * Needs a current record, since it dereferences mSokhanrani unconditionally.
     */
    public void stopPlayer() {
        mSokhanrani.setPlayed(false);
        // Read before stop, while the player still reports the live position.
        mSokhanrani.setLast_position(mPlayer.getCurrentPosition());
        mSokhanrani.save();
        if (mPlayer.isPlaying()) try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mIsStopped = true;
        mIsPlayedOnce = false;
        mIsFirstRun = false;
        // isPlaying is now false, so the views show the play icon.
        updateMediaNotification();
        Intent i = new Intent();
        i.setAction("menbar.mediamanager.action.stop");
        i.putExtra("menbar.mediamanager.extra.id", mSokhanrani.getDownload_id());
        mBroadcastManager.sendBroadcast(i);
        // false keeps the notification visible so the user can resume from it.
        stopForeground(false);
    }

    public void seek(int pos) {
        mPlayer.seekTo(pos);
    }

    public void fastForward() {
        if (mPlayer != null && isPlaying()) {
            // Skips 30 s, capped at the end: at 3590000 ms of 3600000 ms, min(3620000, 3600000)
            // gives 3600000.
            seek(Math.min(mPlayer.getCurrentPosition() + 30 * 1000, getDuration()));
        }
    }

    public void fastRewind() {
        if (mPlayer != null && isPlaying()) {
            // Steps back 10 s, floored at 0: at 4000 ms, max(-6000, 0) gives 0.
            seek(Math.max(mPlayer.getCurrentPosition() - 10 * 1000, 0));
        }
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    public String getCover() {
        return mCover;
    }

    public String getTitle() {
        return mSokhanrani.getTitle();
    }

    public int getLastPlayingId() {
        // Gives -1 when nothing is loaded or playback is stopped.
        return !mIsStopped && mSokhanrani != null ? mSokhanrani.getDownload_id() : -1;
    }

    public Sokhanrani getCurrentSokhanrani() {
        return mSokhanrani;
    }

    public boolean isPlayedOnce() {
        return mSokhanrani != null && mIsPlayedOnce;
    }


    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }
}
