/*
 * Sorts FileDownloader status codes into the four states the app works with: downloaded,
 * downloading, paused and pending. It also reports whether FileDownloader's service is connected.
 * The string constants are action and extra names for download events. Warn, invalid and any other
 * code fit none of the four states, so every predicate returns false for them.
 */
package ir.quaneria.menbar.utils;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class DownloadManager {

    public static final String DOWNLOAD_COMPLETE_ACTION = "menbar.downloadmanager.action.complete";
    public static final String DOWNLOAD_PROGRESS_ACTION = "menbar.downloadmanager.action.progress";
    public static final String DOWNLOAD_PAUSE_ACTION = "menbar.downloadmanager.action.pause";
    public static final String DOWNLOAD_PENDING_ACTION = "menbar.downloadmanager.action.pending";
    public static final String DOWNLOAD_ID_EXTRA = "menbar.downloadmanager.extra.download_id";
    public static final String DOWNLOAD_TOTAL_EXTRA = "menbar.downloadmanager.extra.download_total";
    public static final String DOWNLOAD_SOFAR_EXTRA = "menbar.downloadmanager.extra.download_sofar";

    public static boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public static boolean isDownloading(int status) {
        switch (status) {
            // Connected counts as downloading even before any bytes arrive.
            case FileDownloadStatus.progress:
            case FileDownloadStatus.connected:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPaused(int status) {
        switch (status) {
            // An error is reported as paused, so callers treat it the same as a user pause.
            case FileDownloadStatus.error:
            case FileDownloadStatus.paused:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPending(int status) {
        return status == FileDownloadStatus.pending;
    }

    /**
     * Checks only the connection to FileDownloader's service, not network access.
     */
    public static boolean isConnectionReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

}
