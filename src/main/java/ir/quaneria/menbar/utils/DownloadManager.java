package ir.quaneria.menbar.utils;

import com.liulishuo.filedownloader.FileDownloader;

public class DownloadManager {

    public static final String DOWNLOAD_COMPLETE_ACTION = "menbar.downloadmanager.action.complete";
    public static final String DOWNLOAD_PROGRESS_ACTION = "menbar.downloadmanager.action.progress";
    public static final String DOWNLOAD_PAUSE_ACTION = "menbar.downloadmanager.action.pause";
    public static final String DOWNLOAD_PENDING_ACTION = "menbar.downloadmanager.action.pending";
    public static final String DOWNLOAD_ID_EXTRA = "menbar.downloadmanager.extra.download_id";
    public static final String DOWNLOAD_TOTAL_EXTRA = "menbar.downloadmanager.extra.download_total";
    public static final String DOWNLOAD_SOFAR_EXTRA = "menbar.downloadmanager.extra.download_sofar";

    /**
     * These codes match the names in LogHelper.getDownloadStatusString.
     */
    public static boolean isDownloaded(int status) {
        // completed
        return status == -3;
    }

    public static boolean isDownloading(int status) {
        switch (status) {
            // Connected (2) counts as downloading even before any bytes arrive.
            case 3: // progress
            case 2: // connected
                return true;
            default:
                return false;
        }
    }

    public static boolean isPaused(int status) {
        switch (status) {
            // An error (-1) is reported as paused, so callers treat it the same as a user pause.
            case -1: // error
            case -2: // paused
                return true;
            default:
                return false;
        }
    }

    public static boolean isPending(int status) {
        // pending
        return status == 1;
    }

    /**
     * Returns false until FileDownloader's service is connected.
     */
    public static boolean isConnectionReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

}
