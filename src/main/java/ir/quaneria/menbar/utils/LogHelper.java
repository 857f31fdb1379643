/*
 * Turns download data into readable log values. A status code becomes its label, and a download
 * URL becomes a JSON object naming its sokhanran, collection and sokhanrani.
 */
package ir.quaneria.menbar.utils;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogHelper {

    /**
     * Any code without a case here gives an empty string.
     */
    public static String getDownloadStatusString(int download_status) {
        String status = "";
        switch (download_status) {
            case FileDownloadStatus.error:
                status = "Error";
                break;
            case FileDownloadStatus.pending:
                status = "Pending";
                break;
            case FileDownloadStatus.paused:
                status = "Paused";
                break;
            case FileDownloadStatus.completed:
                status = "Completed";
                break;
            case FileDownloadStatus.connected:
                status = "Connected";
                break;
            case FileDownloadStatus.progress:
                status = "Progress";
                break;
            case FileDownloadStatus.warn:
                status = "Warn";
                break;
            case FileDownloadStatus.INVALID_STATUS:
                status = "Invalid_Status";
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Splits on slashes. For ".../files/a/b/c.mp3", the segments after "files" give sokhanran "a"
     * and collection "b", and the last segment up to its first dot gives sokhanrani "c". A null
     * URL yields an empty object.
     */
    public static JSONObject getEventProperties(String url) {
        JSONObject eventProperties = new JSONObject();
        if (url != null) {
            List<String> urlParts = Arrays.asList(url.split("/"));
            String sokhanran = urlParts.get(urlParts.indexOf("files") + 1);
            String collection = urlParts.get(urlParts.indexOf("files") + 2);
            String sokhanrani = urlParts.get(urlParts.size() - 1).split("\\.")[0];
            // put throws JSONException only for a null key or a non-finite number, and neither can
            // occur with these string values.
            try {
                eventProperties.put("sokhanrani", sokhanrani);
                eventProperties.put("sokhanran", sokhanran);
                eventProperties.put("collection", collection);
            } catch (JSONException ignored) {
            }
        }
        return eventProperties;
    }

}
