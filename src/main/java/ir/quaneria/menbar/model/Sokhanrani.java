/*
 * Maps one row of the Sokhanranis table through ActiveAndroid: a record's id, title, sokhanran and
 * collection fields, HTML content, file reference, size and duration, plus local playback and
 * download state. DownloadService finds a row by its DownloadId when a download completes, moves
 * the file, then sets FileLocal and Playable and saves the row. setFinished is the only setter
 * with a side effect, sending an analytics event. getAll returns rows with the most recently
 * played first.
 */
package ir.quaneria.menbar.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.amplitude.api.Amplitude;
import com.google.gson.annotations.Expose;

import ir.quaneria.menbar.utils.LogHelper;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@Table(name = "Sokhanranis")
public class Sokhanrani extends Model {

    /**
     * SokhanraniId is unique with replace on conflict, so saving a record whose id is already
     * stored replaces that row, including its local state columns.
     */
    @Column(name = "SokhanraniId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    private int id;
    @Column(name = "Title")
    @Expose
    private String title;
    @Column(name = "Sokhanran")
    @Expose
    private String sokhanran;
    @Column(name = "SokhanranId")
    @Expose
    private int sokhanran_id;
    @Column(name = "Collection")
    @Expose
    private String collection;
    @Column(name = "CollectionId")
    @Expose
    private int collection_id;
    @Column(name = "ContentHtml")
    @Expose
    private String content_html;
    /**
     * This value is passed to FileManager to build both the cache path and the final download
     * path, and it is also the input for the analytics event properties.
     */
    @Column(name = "File")
    @Expose
    private String file;
    @Column(name = "PerformedAt")
    @Expose
    private String performed_at;
    @Column(name = "FileSize")
    @Expose
    private int file_size;
    @Column(name = "Duration")
    @Expose
    private int duration;
    @Column(name = "Playable")
    @Expose
    private boolean playable;
    @Column(name = "Played")
    @Expose
    private boolean played;
    @Column(name = "PlayedOnce")
    @Expose
    private boolean played_once;
    /**
     * Set to the final absolute path only after the downloaded file has been renamed out of the
     * cache. It keeps its old value when that rename fails.
     */
    @Column(name = "FileLocal")
    @Expose
    private String file_local;
    /**
     * Holds the downloader's task id. DownloadService looks the record up by this column when a
     * download completes.
     */
    @Column(name = "DownloadId")
    @Expose
    private int download_id;
    @Column(name = "LastPlay")
    @Expose
    private Date last_play;
    @Column(name = "LastPosition")
    @Expose
    private int last_position;
    @Column(name = "Finished")
    @Expose
    private boolean finished;

    /**
     * ActiveAndroid needs this no-argument constructor to build objects for rows read from the
     * table.
     */
    public Sokhanrani() {

    }

    public Sokhanrani(int id, String title, String sokhanran, int sokhanran_id, String collection, int collection_id, String content_html, String file, String performed_at, int file_size, int duration, boolean playable, boolean played, boolean played_once, String file_local, int download_id, Date last_play, int last_position, boolean finished) {
        this.id = id;
        this.title = title;
        this.sokhanran = sokhanran;
        this.sokhanran_id = sokhanran_id;
        this.collection = collection;
        this.collection_id = collection_id;
        this.content_html = content_html;
        this.file = file;
        this.performed_at = performed_at;
        this.file_size = file_size;
        this.duration = duration;
        this.playable = playable;
        this.played = played;
        this.played_once = played_once;
        this.file_local = file_local;
        this.download_id = download_id;
        this.last_play = last_play;
        this.last_position = last_position;
        this.finished = finished;
    }

    /**
     * Returns the SokhanraniId column value, not the row id returned by the inherited Model getId.
     */
    public int getUniqueId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSokhanran() {
        return sokhanran;
    }

    public void setSokhanran(String sokhanran) {
        this.sokhanran = sokhanran;
    }

    public int getSokhanran_id() {
        return sokhanran_id;
    }

    public void setSokhanran_id(int sokhanran_id) {
        this.sokhanran_id = sokhanran_id;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public int getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(int collection_id) {
        this.collection_id = collection_id;
    }

    public String getContent_html() {
        return content_html;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPerformed_at() {
        return performed_at;
    }

    public void setPerformed_at(String performed_at) {
        this.performed_at = performed_at;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed_once() {
        return played_once;
    }

    public void setPlayed_once(boolean played_once) {
        this.played_once = played_once;
    }

    public String getFile_local() {
        return file_local;
    }

    public void setFile_local(String file_local) {
        this.file_local = file_local;
    }

    public int getDownload_id() {
        return download_id;
    }

    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }

    public Date getLast_play() {
        return last_play;
    }

    public void setLast_play(Date last_play) {
        this.last_play = last_play;
    }

    public int getLast_position() {
        return last_position;
    }

    public void setLast_position(int last_position) {
        this.last_position = last_position;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The event is sent only on a change from not finished to finished. Calling with true on an
     * unfinished record logs Finished once, a second call with true logs nothing, and a call with
     * false never logs. The check must run before the assignment, because afterwards isFinished
     * would already return true.
     */
    public void setFinished(boolean finished) {
        if (finished && !this.isFinished()) {
            JSONObject eventProperties = LogHelper.getEventProperties(file);
            Amplitude.getInstance().logEvent("Finished", eventProperties);
        }
        this.finished = finished;
    }

    /**
     * SQLite sorts NULL as the smallest value, so in this descending order records never played
     * (null LastPlay) come last. Ties on LastPlay fall back to the highest SokhanraniId first.
     */
    public static List<Sokhanrani> getAll() {
        return new Select()
                .from(Sokhanrani.class)
                .orderBy("LastPlay DESC, SokhanraniId DESC")
                .execute();
    }

}
