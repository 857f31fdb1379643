/*
 * Derives ids, names and local storage paths from download URLs by cutting them at slashes. The
 * two download-path methods join the folder after "files", the part after it and the file name
 * under the app or cache folder. They then check that the result stays inside that folder and
 * create the missing directories. Each parsing method returns -1 or an empty string for a null or
 * empty URL.
 */
package ir.quaneria.menbar.utils;

import ir.quaneria.menbar.Menbar;

import java.io.File;
import java.io.IOException;

public class FileManager {

    /**
     * Drops the last character, expected to be a trailing slash, and parses the segment before it,
     * so ".../sokhanrans/12/" gives 12. A non-numeric segment makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int getIntIdFromUrl(String url) {
        int fileId = -1;
        if (url != null && url.length() >= 1) {
            url = url.substring(0, url.length() - 1);
            String fileIdStr = url.substring(url.lastIndexOf("/") + 1, url.length());
            fileId = Integer.valueOf(fileIdStr);
        }
        return fileId;
    }

    /**
     * Same cut as getIntIdFromUrl, but returns the segment as text.
     */
    public static String getStrIdFromUrl(String url) {
        String fileTitle = "";
        if (url != null && url.length() >= 1) {
            url = url.substring(0, url.length() - 1);
            fileTitle = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return fileTitle;
    }

    /**
     * Everything after the last slash, e.g. "c.mp3" for ".../files/a/b/c.mp3"; a URL ending in a
     * slash gives an empty string.
     */
    public static String getFileNameFromUrl(String url) {
        if (url != null && url.length() >= 1) {
            return url.substring(url.lastIndexOf("/") + 1, url.length());
        } else
            return "";
    }

    /**
     * The segment right after "files/", so ".../files/a/b/c.mp3" gives "a".
     */
    public static String getSokhanranPathFromUrl(String url) {
        if (url != null && url.length() >= 1) {
            String from = "files";
            int indexFrom = url.indexOf(from) + from.length() + 1;
            int indexTo = url.indexOf("/", indexFrom);
            return url.substring(indexFrom, indexTo);
        } else
            return "";
    }

    /**
     * Skips the segment after "files/" and takes the rest up to the last slash, so
     * ".../files/a/b/c.mp3" gives "b"; deeper paths keep their inner slashes.
     */
    public static String getCollectionPathFromUrl(String url) {
        if (url != null && url.length() >= 1) {
            String from = "files";
            int indexFrom = url.indexOf(from) + from.length() + 1;
            indexFrom = url.indexOf("/", indexFrom) + 1;
            int indexTo = url.lastIndexOf("/");
            return url.substring(indexFrom, indexTo);
        } else
            return "";
    }

    public static String getLocalDownloadAbsolutePath(String url) {

        String sokhanranPath = getSokhanranPathFromUrl(url);
        String collectionPath = getCollectionPathFromUrl(url);
        String sokhanraniFileName = getFileNameFromUrl(url);

        String basePath = Menbar.getInstance().getApplicationFolder()
                + File.separator + "sokhanranis";
        String path = basePath
                + File.separator + sokhanranPath
                + File.separator + collectionPath;
        String filePath = path + File.separator + sokhanraniFileName;
        // Checked before mkdirs, so a URL whose parts contain ".." throws before any directory is
        // created.
        requireInsideFolder(basePath, filePath);

        File file = new File(path);
        file.mkdirs();
        return filePath;
    }

    public static String getCacheDownloadAbsolutePath(String url) {

        String sokhanranPath = getSokhanranPathFromUrl(url);
        String collectionPath = getCollectionPathFromUrl(url);
        String sokhanraniFileName = getFileNameFromUrl(url);

        String basePath = Menbar.getInstance().getApplicationCacheFolder()
                + File.separator + "sokhanranis";
        String path = basePath
                + File.separator + sokhanranPath
                + File.separator + collectionPath;
        String filePath = path + File.separator + sokhanraniFileName;
        requireInsideFolder(basePath, filePath);

        File file = new File(path);
        file.mkdirs();
        return filePath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so the prefix test compares real locations.
     * The added separator keeps a sibling such as "sokhanranis2" from passing. A path that cannot
     * be resolved also ends as IllegalArgumentException.
     */
    private static void requireInsideFolder(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            if (!target.startsWith(base + File.separator)) {
                throw new IllegalArgumentException("Path is outside of download folder: " + filePath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve path: " + filePath, e);
        }
    }

    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

}
