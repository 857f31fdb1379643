/*
 * Runs file downloads for Sokhanrani records as a bound Android service, turning FileDownloader
 * callbacks into local broadcasts, notifications and database updates. Clients bind through
 * DownloadBinder and queue tasks with addToDownloadQueue; the queue starts when onStartCommand
 * runs. One shared listener drives every task. Each callback updates mDownloadTracker, publishes a
 * status or progress broadcast, and shows, updates or cancels the notification keyed by the task's
 * download id. When the tracker becomes empty after a pause, error, warning or completion, the
 * service leaves the foreground and stops itself.
 */
package ir.quaneria.menbar.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import com.activeandroid.query.Select;
import com.amplitude.api.Amplitude;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import ir.quaneria.menbar.R;
import ir.quaneria.menbar.model.Sokhanrani;
import ir.quaneria.menbar.ui.activity.MainActivity;
import ir.quaneria.menbar.utils.DownloadManager;
import ir.quaneria.menbar.utils.FileManager;
import ir.quaneria.menbar.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadService extends Service {

    // constant
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Returned from onBind so a bound client can call the service's public methods directly on the
     * running instance.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    // binder handed to bound clients
    private final IBinder mBinder = new DownloadBinder();

    private NotificationManager mNotificationManager;

    /**
     * Last percentage sent to a progress notification. One value is shared by all tasks, so an
     * update is skipped whenever the new percentage equals the most recent one, whichever task
     * that came from.
     */
    private int mLastProgress = 0;

    private LocalBroadcastManager mBroadcastManager;

    // Download Queue
    // status codes: 1 pending, 2 connected, -1 error, -2 paused, -3 completed, -4 warn
    private FileDownloadListener mTaskDownloadListener = new FileDownloadSampleListener() {

        // First callback for a task. It registers the task in the tracker and posts the foreground
        // notification whose builder later progress and completion updates reuse. The task tag is
        // cast to String, so each task must carry a String tag or none.
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            Log.d(TAG, "pending TASK = " + task.getDownloadId());
            addToDownloadTracker(task);
            publishStatus(task.getDownloadId(), FileDownloadStatus.pending);
            showPendingNotification(task.getDownloadId(), (String) task.getTag());
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Log.d(TAG, "connected TASK = " + task.getDownloadId());
            // Adding the task again is harmless because addToDownloadTracker skips ids that are
            // already tracked.
            addToDownloadTracker(task);
            publishStatus(task.getDownloadId(), FileDownloadStatus.connected);
            // For example, 3,000,000 of 12,000,000 bytes gives 0.25, shown as 25. A zero or
            // unknown (negative) total shows 0.
            float percent = totalBytes > 0 ? (float) soFarBytes / (float) totalBytes : 0;
            showProgressNotification(task.getDownloadId(), (int) (percent * 100));
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // Listeners receive the raw byte counts, while the notification gets only the whole
            // percent, which showProgressNotification throttles further.
            publishProgress(task.getDownloadId(), soFarBytes, totalBytes);
            float percent = totalBytes > 0 ? (float) soFarBytes / (float) totalBytes : 0;
            showProgressNotification(task.getDownloadId(), (int) (percent * 100));
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            Log.d(TAG, "error TASK = " + task.getDownloadId());
            // Removing the last tracked task also stops the service, but the status broadcast
            // below still reports the error.
            removeFromDownloadTracker(task.getDownloadId());
            publishStatus(task.getDownloadId(), FileDownloadStatus.error);
            hideNotification(task.getDownloadId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Log.d(TAG, "paused TASK = " + task.getDownloadId());
            removeFromDownloadTracker(task.getDownloadId());
            publishStatus(task.getDownloadId(), FileDownloadStatus.paused);
            hideNotification(task.getDownloadId());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            Log.d(TAG, "complete TASK = " + task.getDownloadId());
            // Finds the record this download belongs to by its DownloadId. A download with no
            // matching record skips the file move and the database update, but the tracker,
            // broadcast and notification steps still run.
            Sokhanrani sokhanrani = new Select()
                    .from(Sokhanrani.class)
                    .where("DownloadId = ?", task.getDownloadId())
                    .executeSingle();
            if (sokhanrani != null) {
                String cache_path = FileManager.getCacheDownloadAbsolutePath(sokhanrani.getFile());
                String local_path = FileManager.getLocalDownloadAbsolutePath(sokhanrani.getFile());
                File cache_file = new File(cache_path);
                File local_file = new File(local_path);
                // Moves the finished file from the cache path to the local download path. renameTo
                // returns false instead of throwing on failure; in that case FileLocal keeps its
                // old value, while Playable is still set to true.
                boolean success = cache_file.renameTo(local_file);
                if (success) {
                    sokhanrani.setFile_local(local_path);
                }
                sokhanrani.setPlayable(true);
                sokhanrani.save();
            }
            removeFromDownloadTracker(task.getDownloadId());
            // Published after save, so a receiver that reloads the record on this broadcast sees
            // FileLocal and Playable already updated.
            publishStatus(task.getDownloadId(), FileDownloadStatus.completed);
            showCompleteNotification(task.getDownloadId(), (String) task.getTag());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            Log.d(TAG, "warn TASK = " + task.getDownloadId());
            removeFromDownloadTracker(task.getDownloadId());
            publishStatus(task.getDownloadId(), FileDownloadStatus.warn);
            hideNotification(task.getDownloadId());
        }
    };
    /**
     * Built with mTaskDownloadListener, which is declared above and so is already assigned when
     * this initializer runs. Tasks queued here report through that listener.
     */
    private FileDownloadQueueSet mDownloadQueue = new FileDownloadQueueSet(mTaskDownloadListener);
    /**
     * Tasks taken as active, with at most one entry per download id. The service stops itself when
     * this list becomes empty.
     */
    private List<BaseDownloadTask> mDownloadTracker = new ArrayList<>();

    // Notifications
    private SparseArray<NotificationCompat.Builder> mNotifications = new SparseArray<>();

    public DownloadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binds FileDownloader's download service when this service is created, before any queued
        // task is started.
        FileDownloader.getImpl().bindService();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        try {
            // Starts the tasks held by the queue. Exceptions are printed and swallowed, and
            // START_NOT_STICKY keeps the system from recreating the service after it is killed.
            mDownloadQueue.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pauses every FileDownloader task, not only the ones this service tracks, then empties
        // the tracker and removes any foreground notification.
        FileDownloader.getImpl().pauseAll();
        mDownloadTracker.clear();
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void showPendingNotification(int notificationId, String title) {
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_file_cloud_download))
                .setTicker(getString(R.string.notification_ticker))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("دانلود سخنرانی")
                .setContentText(title)
                .setContentIntent(pi)
                .setProgress(0, 0, true);
        // Stored by download id so that progress and completion updates change this same
        // notification instead of creating a new one. The indeterminate bar shows until the first
        // percentage arrives.
        mNotifications.put(notificationId, notificationBuilder);
        startForeground(notificationId, notificationBuilder.build());
    }

    private void showProgressNotification(int notificationId, int progress) {
        // For example, callbacks at 25, 25 and 26 percent post only two updates, for 25 and 26. A
        // task with no stored builder gets no update.
        if (progress != mLastProgress) {
            mLastProgress = progress;
            NotificationCompat.Builder notificationBuilder = mNotifications.get(notificationId);
            if (notificationBuilder != null) {
                notificationBuilder.setProgress(100, progress, false);
                mNotificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    private void showCompleteNotification(int notificationId, String title) {
        NotificationCompat.Builder notificationBuilder = mNotifications.get(notificationId);
        if (notificationBuilder != null) {
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_stat_file_download)
                    .setContentText(title + " با موفقیت دانلود شد")
                    .setProgress(0, 0, false)
                    .setAutoCancel(true);
            mNotificationManager.notify(notificationId, notificationBuilder.build());
        }
        // Leaves the foreground state but keeps the completed notification visible. The
        // auto-cancel flag removes it when the user taps it.
        stopForeground(false);
    }

    private void hideNotification(int notificationId) {
        mNotificationManager.cancel(notificationId);
    }

    /**
     * These broadcasts stay local to this app. The id and the byte counts travel as extras under
     * the DownloadManager keys.
     */
    private synchronized void publishProgress(int downloadId, long soFar, long total) {
        Intent i = new Intent();
        i.setAction(DownloadManager.DOWNLOAD_PROGRESS_ACTION);
        i.putExtra(DownloadManager.DOWNLOAD_ID_EXTRA, downloadId);
        i.putExtra(DownloadManager.DOWNLOAD_SOFAR_EXTRA, soFar);
        i.putExtra(DownloadManager.DOWNLOAD_TOTAL_EXTRA, total);
        mBroadcastManager.sendBroadcast(i);
    }

    /**
     * Receivers tell states apart only by the action, since the status code itself is not sent, so
     * pause, error and warn arrive looking the same.
     */
    private synchronized void publishStatus(int downloadId, int status) {
        Log.d(TAG, "publishStatus = " + LogHelper.getDownloadStatusString(status) + " / TASK = " + downloadId);
        Intent i = new Intent();

        // Pending and connected map to pending; paused, error and warn map to pause; completed maps
        // to complete. Any other status sends an intent with no action.
        switch (status) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
                i.setAction(DownloadManager.DOWNLOAD_PENDING_ACTION);
                break;
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.warn:
                i.setAction(DownloadManager.DOWNLOAD_PAUSE_ACTION);
                break;
            case FileDownloadStatus.completed:
                i.setAction(DownloadManager.DOWNLOAD_COMPLETE_ACTION);
                break;
        }
        i.putExtra(DownloadManager.DOWNLOAD_ID_EXTRA, downloadId);
        mBroadcastManager.sendBroadcast(i);
    }

    /**
     * Hands the task to the sequential queue and tracks it at once, so isInDownloadTracker reports
     * it before any callback fires. The Download analytics event carries properties built from the
     * task URL.
     */
    public synchronized void addToDownloadQueue(BaseDownloadTask task) {
        Log.d(TAG, "adding TASK = " + task.getDownloadId());
        mDownloadQueue.downloadSequentially(task);
        addToDownloadTracker(task);

        JSONObject eventProperties = LogHelper.getEventProperties(task.getUrl());
        Amplitude.getInstance().logEvent("Download", eventProperties);
    }

    /**
     * Skips a task whose download id is already tracked, so repeated pending and connected
     * callbacks leave a single entry.
     */
    public synchronized void addToDownloadTracker(BaseDownloadTask task) {
        if (!isInDownloadTracker(task.getDownloadId())) {
            mDownloadTracker.add(task);
        }
    }

    public synchronized void removeFromDownloadTracker(int downloadId) {
        // Removes through the iterator so the list can change during the loop, and every entry
        // with the id is removed.
        Iterator<BaseDownloadTask> iterator = mDownloadTracker.iterator();
        while (iterator.hasNext()) {
            BaseDownloadTask task = iterator.next();
            if (task.getDownloadId() == downloadId) {
                iterator.remove();
            }
        }
        // if all downloads have been paused/finished
        // stop service and remove foreground
        if (mDownloadTracker.isEmpty()) {
            // Runs after any removal that leaves the list empty, including a call with an id that
            // was never tracked.
            stopForeground(true);
            stopSelf();
        }
    }

    public synchronized boolean isInDownloadTracker(int downloadId) {
        for (BaseDownloadTask task : mDownloadTracker) {
            if (task.getDownloadId() == downloadId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same listener the queue was built with.
     */
    public synchronized FileDownloadListener getDownloadListener() {
        return mTaskDownloadListener;
    }

}
