package ir.quaneria.menbar.utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogHelper {

    /**
     * Unknown codes give an empty string.
     */
    public static String getDownloadStatusString(int download_status) {
        String status = "";
        switch (download_status) {
            case -1:
                status = "Error";
                break;
            case 1:
                status = "Pending";
                break;
            case -2:
                status = "Paused";
                break;
            case -3:
                status = "Completed";
                break;
            case 2:
                status = "Connected";
                break;
            case 3:
                status = "Progress";
                break;
            case -4:
                status = "Warn";
                break;
            case 0:
                status = "Invalid_Status";
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Expects ".../files/<sokhanran>/<collection>/.../<name>.<ext>". For example,
     * ".../files/a/b/c.mp3" gives "a", "b" and "c". Without "files", indexOf is -1 and the first
     * two segments are used instead.
     */
    public static JSONObject getEventProperties(String url) {
        JSONObject eventProperties = new JSONObject();
        if (url != null) {
            List<String> urlParts = Arrays.asList(url.split("/"));
            String sokhanran = urlParts.get(urlParts.indexOf("files") + 1);
            String collection = urlParts.get(urlParts.indexOf("files") + 2);
            // Keeps only the text before the first dot, so "c.part.mp3" gives "c".
            String sokhanrani = urlParts.get(urlParts.size() - 1).split("\\.")[0];
            // Keys are non-null literals and values are strings, so put does not throw here.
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
